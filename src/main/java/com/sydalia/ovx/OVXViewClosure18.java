package com.sydalia.ovx;

import android.content.DialogInterface;

final class OVXViewClosure18 implements DialogInterface.OnClickListener
{
    final OVXView ovxView;
    @Override
    public final void onClick (final DialogInterface dialog, final int id)
    {
    	ovxView.errorDialog.dismiss ();
    }

    OVXViewClosure18 (final OVXView param1)
    {
    	ovxView = param1;
    }
}
