/*
 * Wraps android.util.Log: debug output depends on the static debug flag, info, verbose and warning
 * calls do nothing, and errors are always logged under a rewritten tag.
 */
package com.sydalia.ovx;

import android.util.Log;

/**
 * Logger class for logging.
 */
public class OVXLog
{
    protected static boolean debug = false;
    
    static public void d (final String tag, final String logMessage)
    {
    	
        if (debug)
        {
            Log.d (tag, logMessage);
        }
    }
    
    static public void i (final String tag, final String logMessage)
    {
    }
    
    static public void e (final String tag, final String logMessage)
    {
    	// Three substitutions run in order, each on the previous result.
    	String new_tag =  replaceTag(tag,"com.sydalia.stack","com.sydalia.liveboard");
    	  new_tag =  replaceTag(new_tag,"com.sydalia","com.sydalia.liveboard");
	    new_tag = replaceTag(new_tag,"Ngn","OVX");
	    Log.e (new_tag, logMessage);   
    }
    
    static public void v (final String tag, final String logMessage)
    {
    }
    
    static public void w (final String tag, final String logMessage)
    {
    }
    
    /**
     * Replaces the first match only; e.g. "NgnCore" with "Ngn" and "OVX" gives "OVXCore". A null
     * tag falls into the catch and becomes "OVX".
     */
    static public String replaceTag (String tag, String search_string, String replace_string)  
	{
		String str;
		
		int in;
		
		try
		{
			in =tag.indexOf(search_string);
			if( in != -1)	
			{
				str = tag.substring(0, in) + replace_string + tag.substring(in + search_string.length());
			}
			else
				str = tag;
		}
		catch (Exception e)
		{
			str="OVX";
		}
	
		return str;
	}
}
