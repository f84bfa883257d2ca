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
    
    static public String replaceTag (String tag, String search_string, String replace_string)  
	{
		String str;
		
		int in;
		String sub1,sub2,sub3;
		
		try
		{
			in =tag.indexOf(search_string);
			if( in != -1)	
			{
				sub1 = tag.substring(0, in); 
				sub2 = sub1 + replace_string; 
				sub3 =  tag.substring(in + search_string.length());
				str =  sub2 + sub3;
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
