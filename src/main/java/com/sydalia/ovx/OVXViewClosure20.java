package com.sydalia.ovx;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

final class OVXViewClosure20 implements View.OnTouchListener
{

    final OVXView ovxView;
    @Override
	public final boolean onTouch(View v, MotionEvent event) 
    {
    	 OVXLog.d("INDUS","child touch");
    	if (v.getParent() != null)
    	{
    	((ViewGroup)v).getParent().requestDisallowInterceptTouchEvent(true);
    	}
	    return false;
    }
    
    OVXViewClosure20 (final OVXView param1)
    
    {
    	ovxView = param1;
    }
}
