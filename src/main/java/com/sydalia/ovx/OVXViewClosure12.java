package com.sydalia.ovx;

import java.util.TimerTask;

final class OVXViewClosure12 extends TimerTask
{
    @Override
    public final void run ()
    {    	
    	OVXView.parentActivity.runOnUiThread (new Runnable ()
        {  		 
            @Override
            public final void run ()
            {
	        OVXView.ovx_instance.loadInCallView ();
            }
        });
    
    }
}
