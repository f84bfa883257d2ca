/*
 * Application subclass whose constructor only calls OVXLog.d, tagged with the class's canonical
 * name.
 */
package com.sydalia.ovx;

import android.app.Application;

/**
 * The ovx application instance.
 */
public class OVX extends Application
{
	private static final String TAG = OVX.class.getCanonicalName ();
    
    public OVX ()
    {
    	OVXLog.d (TAG, "OVX()");
		
    }
}
