/*
 * Hosts a WebView that renders a server page and turns certain in-page link navigations into app
 * messages. The WebViewClient each constructor installs is chosen by API level. It intercepts URLs
 * aimed at message hosts while a call is active and passes their encoded query to handleMessage.
 * handleMessage reads type and data from that query, then either updates the shared
 * OVXView.ovx_instance or forwards the raw query to its call listener. Only the one-argument
 * constructor publishes the view in data_connect_webview and installs the JavaScript alert
 * handler.
 */
package com.sydalia.ovx;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;

/**
 * The NodeWeb renderer provides the rendering Engine to display the
 * OVX/pxServer Web page onn the android device.
 */
public class NodeWeb extends WebView
{    
    /**
     * Set only by the one-argument constructor, so it refers to the latest NodeWeb built that way;
     * the other constructors leave it unchanged.
     */
    public static WebView data_connect_webview;
    @SuppressWarnings({ "deprecation" })
	public NodeWeb (Context context)
    {
        // The WebView is built on the application context, but the original context is still cast
        // to Activity below, so a non-Activity context throws ClassCastException.
        super (context.getApplicationContext ());
        data_connect_webview = this;
		
		
	     
        // Below Honeycomb the legacy client also matches URLs starting with "message" and the
        // live.example host; newer levels match only the messages.example host.
        if (Build.VERSION.SDK_INT <Build.VERSION_CODES.HONEYCOMB)
        	{      setWebViewClient (new LegacyWebViewClient((Activity)context));	      
		   setWebChromeClient(new JsAlertChromeClient());
		 
        	} 
        else
        	{      setWebViewClient (new ModernWebViewClient((Activity)context));
        	setWebChromeClient(new JsAlertChromeClient());
        	} 
    }
  
    /**
     * Layout-inflation constructor: installs a WebViewClient the same way but sets neither
     * data_connect_webview nor a WebChromeClient.
     */
    public NodeWeb (Context context, AttributeSet ats)
    {
	super (context.getApplicationContext(), ats);
        if (Build.VERSION.SDK_INT <Build.VERSION_CODES.HONEYCOMB)
        setWebViewClient (new LegacyWebViewClient((Activity)context));
        else
        setWebViewClient (new ModernWebViewClient((Activity)context));
    }
    
    public NodeWeb (Context context, AttributeSet ats, int defaultStyle)
    {
        super (context.getApplicationContext(), ats, defaultStyle);                
        if (Build.VERSION.SDK_INT <Build.VERSION_CODES.HONEYCOMB)
        setWebViewClient (new LegacyWebViewClient((Activity)context));
        else
        setWebViewClient (new ModernWebViewClient((Activity)context));        
    }

    
    
//---inspects the content of the message-------------------------------------- 
    static void handleMessage (final String message)
    {   
        String decodedMessage;        
       	// The message is only the encoded query, so a placeholder URL is prefixed to let Uri parse
       	// its parameters; e.g. "type=chat&data=hi" yields key "chat" and msgData "hi".
       	Uri temp_uri = Uri.parse("http://dummyserver.com?" + message);        
        String key =  temp_uri.getQueryParameter("type");
        String msgData =  temp_uri.getQueryParameter("data");		
        String sender = temp_uri.getQueryParameter("sender");	
        OVXLog.d("INDUS","Received message from ac_server:" + message);			
	    decodedMessage = URLDecoder.decode(message);
        
try     {			 
				// Control messages update the view status with the data parameter unless a voice
				// profile is active. Chat messages reach the listener only when chat_cond is
				// "enable", and any other type is forwarded as is. The listener always receives
				// the raw encoded query, not the decoded data.
				if (key.equals("control"))				
				{
					 if(!OVXView.ovx_instance.voiceProfile)
						 OVXView.ovx_instance.updateViewOnStatus(msgData);
					 
				}
				else
				if (key.equals("chat"))				
				{//chat messages are only forwarded when chat is enabled.
					if((OVXView.ovx_instance.chat_cond != null)&&(OVXView.ovx_instance.chat_cond.equals("enable")))
					{	if(OVXView.ovx_instance.callListener != null)
									OVXView.ovx_instance.callListener.ovxReceivedData(message);
					}
				}
				else
				{
					if(OVXView.ovx_instance.callListener != null)
						OVXView.ovx_instance.callListener.ovxReceivedData(message);
				}
			 }
			catch(OVXException ex)
			{
				// An OVXException from dispatch is printed and dropped, so the calling client
				// still reports the URL as handled.
				ex.printStackTrace();
			}
 }
 
    
    static final class JsAlertChromeClient extends WebChromeClient
    {
        @Override
        public final boolean onJsAlert (final WebView view,
                                        final String url,
                                        final String message,
                                        final JsResult result)
        {
            OVXLog.d ("LogTag", message);
            // Confirming at once and returning true means no alert dialog appears and the page
            // script resumes; the text reaches only the debug log.
            result.confirm ();
            
            return true;
        }
    }
    
    static final class ModernWebViewClient extends WebViewClient
    {
        protected WeakReference <Activity> activityRef;
        	
        public ModernWebViewClient (final Activity activity)
        {
        	// Only a weak reference is kept, so this client does not keep the Activity reachable.
        	this.activityRef = new WeakReference <Activity> (activity);	
        }
        
        @Override
        public final boolean shouldOverrideUrlLoading (final WebView view, final String url)
        {         
            boolean shouldOverrideUrlLoading = false;
           
	     try
	     {			
			Uri uri = Uri.parse (url);
			OVXLog.d("INDUS","data_connect_webview-shouldOverrideUrlLoading:" + url);
			// On a host mismatch or with no active call this returns false, and the WebView loads
			// the URL normally. A URL without a host makes getHost() null; the exception is logged
			// and the result is also false.
			if ((uri.getHost ().equals ("messages.example")) && (OVXView.ovx_instance.isCallOn()))
			{
                            handleMessage(uri.getEncodedQuery ());
                            shouldOverrideUrlLoading = true;
			}
                    
	    }
	   catch (Exception e)
	   {
		 OVXLog.e("INDUS","node web error:"+e);
                 e.printStackTrace ();
	   }
      
            return shouldOverrideUrlLoading;
      
        }
        
        @Override
        public final void onPageFinished (final WebView view, final String url)
        {
            if (url != null)
            {
		 OVXLog.d("INDUS","data_connect_webview-onpage finished :" + url);
            }
        }
    }

    static final class LegacyWebViewClient extends WebViewClient
    {
        protected WeakReference <Activity> activityRef;
        	
        public LegacyWebViewClient (final Activity activity)
        {
            OVXLog.d("INDUS","api level:"+Build.VERSION.SDK_INT);

            this.activityRef = new WeakReference <Activity> (activity);
        	
        }
        
        @Override
        public final boolean shouldOverrideUrlLoading (final WebView view, final String url)
        {
            boolean shouldOverrideUrlLoading = false;
           
		try
			{  
                            Uri uri = Uri.parse (url);
                            OVXLog.d ("INDUS", "data_connect_webview-shouldOverrideUrlLoading: " + url);                            
                            // url.startsWith is tested first, so a "message..." URL matches by
                            // short-circuit before getHost() is dereferenced.
                            if (((url.startsWith ("message")) || (uri.getHost ().equals ("messages.example")) || (uri.getHost ().equals ("live.example"))) && (OVXView.ovx_instance.isCallOn()))
                            {								
                                OVXLog.d ("INDUS", "URL Host:" + uri.getEncodedQuery ());
                                handleMessage(uri.getEncodedQuery ());
                                shouldOverrideUrlLoading = true;
                            }                   
                            
	    }
	   catch (Exception e)
	   {
		 OVXLog.e("INDUS","node web error:"+e);
	   }
     
            return shouldOverrideUrlLoading;
      
        }
        
        @Override
        public final void onPageFinished (final WebView view, final String url)
        {
            if (url != null)
            {
               OVXLog.d ("INDUS", "data_connect_webview-onpage finished :" + url);
            }
        
        } 
     
        
        @Override
         public final void onPageStarted (final WebView view, final String url, final Bitmap facIcon)
        {
        try
            {
                final Uri uri = Uri.parse(url);
                OVXLog.d("INDUS", "data_connect_webview-onPageStarted:" + url);
                if(uri.getHost() != null){
                    if ((url.startsWith("message"))||(uri.getHost().equals("messages.example"))){
                        // The isCallOn() result is not used; nothing here alters the page load.
                        OVXView.ovx_instance.isCallOn();
                    }
                }
            }
           catch (Exception e)
           {
                OVXLog.e("INDUS", "node web error:" + e);
           }

	}
                
        @Override
        public final void onReceivedError (WebView view, int errorCode, String description, String failingUrl)
        {
            // The default handling runs before the failing URL is logged.
            super.onReceivedError (view, errorCode, description, failingUrl);
            
            OVXLog.e ("INDUS", "onReceivedError url: " + failingUrl);
        }
        
    }
       
}
