/*
 * Shows a web page in one WebView chosen from the "video" extra of the launching intent: some
 * substrings select fixed pages, one asks for a room number and loads a video-call page for it,
 * and anything else loads the extra itself as the address. If anything in that choice throws, for
 * example a missing extras bundle, a fixed help page loads instead. A progress dialog shown on
 * create comes back when a link is followed inside the view and is dismissed when a page finishes.
 * The layout's back button returns to a tab picked by a string kept in the "CheckWeb" preferences.
 */
package com.beltario.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import com.beltario.utils.TabHistory;

public class WebViewActivity extends Activity {
	private WebView webView_;
	private String url;
private ProgressDialog pd;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);

		// Shown before any page loads and dismissed only by onPageFinished, so in the room-number
		// branch it stays up until a page has loaded after OK.
		pd = new ProgressDialog(WebViewActivity.this);

		pd.setMessage("Please wait Loading...");
		pd.show();
		try {
		
		url= getIntent().getExtras().getString("video");
		// Checks run in order with contains, so an extra holding both "privacy" and "auctionss"
		// takes this first branch.
		if(url.contains("privacy"))
		{
		 // The extra only selects this branch; the page loaded is always this fixed address.
		 String url1 = "https://partner-site.example/appapi/app_privacy_policy.html";
		 webView_ = (WebView) findViewById(R.id.webView1);
		 webView_.setWebViewClient(new MyWebViewClient());
		 webView_.getSettings().setJavaScriptEnabled(true);
		 webView_.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		 webView_.getSettings().setLoadWithOverviewMode(true);
		 webView_.getSettings().setUseWideViewPort(true);
		 webView_.loadUrl(url1);
		}
		else if(url.contains("auctionss"))
		{
			
			String url1 = "http://auction.app-vendor.example/seat_auction.html";
			 webView_ = (WebView) findViewById(R.id.webView1);
			 webView_.setWebViewClient(new MyWebViewClient());
			 webView_.getSettings().setJavaScriptEnabled(true);
			 webView_.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			 webView_.getSettings().setLoadWithOverviewMode(true);
			 webView_.getSettings().setUseWideViewPort(true);
			 webView_.loadUrl(url1);
		
			
		}
		else if (url.contains("apprtc"))
		{ 
			 // Assigned before the dialog opens so the OK handler and the back handlers can use
			 // the view.
			 webView_ = (WebView) findViewById(R.id.webView1);
			 final AlertDialog.Builder alert = new AlertDialog.Builder(WebViewActivity.this);


		       alert.setTitle("Video System"); 
		       alert.setMessage("Please enter the room number to join a video call:");

		       // Set an EditText view to get user input 
		       final EditText input = new EditText(WebViewActivity.this);
		    
		       alert.setView(input);

		       alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int whichButton) {
		       // The typed text is appended directly to the call address, so an empty entry loads
		       // the base path ending in a slash.
		       Editable value = input.getText();
		String room_number = value.toString();
		
		// Settings are applied only after OK and before loadUrl, so they take effect for the call
		// page.
		final WebSettings settings = webView_.getSettings();
		// Enable JavaScript.
		settings.setJavaScriptEnabled(true);
		// setUseWideViewPort's argument must be true for zooming to work.
		    settings.setUseWideViewPort(true);

		    settings.setLoadWithOverviewMode(true);

		    // Enables the on-screen zoom control.
		    settings.setBuiltInZoomControls(true);

		    // Enable DOM storage.
		    settings.setDomStorageEnabled(true);

		    // Hide the on-screen zoom buttons on newer devices
		    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
		      settings.setDisplayZoomControls(false);
		    }

		    // Enable remote debugging via chrome://inspect
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		      // This is a static switch, so it applies to every WebView in the process and not
		      // only this one.
		      WebView.setWebContentsDebuggingEnabled(true);
		    }
		
		 webView_.setWebViewClient(new MyWebViewClient());
		 webView_.loadUrl("https://apprtc-m.appspot.com/r/" + room_number);
		
		
		  }
		   });
		       
		   alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int whichButton) {
		            	  // Cancel marks the back-office tab as current, finishes this screen and
		            	  // opens the tab holder.
		            	  Intent i = new Intent(WebViewActivity.this, TabHolderActivity.class);
		            		 TabHistory.setCurrentTab("TAG_BACKOFFICE", WebViewActivity.this);
		            		 finish();
		            		WebViewActivity.this.startActivity(i);
		                  // Canceled.
		                  Toast.makeText(WebViewActivity.this, "Cancelled",Toast.LENGTH_SHORT).show();
		              } });
		       alert.show();
	}
		else {
			

			// Default branch: the extra is used as the address itself.
			webView_ = (WebView) findViewById(R.id.webView1);
			webView_.setWebViewClient(new MyWebViewClient());
			webView_.getSettings().setJavaScriptEnabled(true);
			webView_.loadUrl(url);
		}
		}
		
		catch (Exception e) {
			
			// Fallback page after any exception in the branches above.
			url = "http://faq.app-vendor.example";
			webView_ = (WebView) findViewById(R.id.webView1);
			webView_.setWebViewClient(new MyWebViewClient());
			webView_.getSettings().setJavaScriptEnabled(true);
			webView_.loadUrl(url);
		}
		
		
		
	}

	@Override
	public void onBackPressed() 
	{  
		// Loads a blank page before finishing, so the current page is cleared from the view before
		// the activity closes.
		webView_.loadUrl("about:blank");
		finish();
		super.onBackPressed();
		

	}

	public void onCLickBackButton(View v) 
	{
	 
		// getPreference returns "" when the key is unset, so neither branch matches and the screen
		// just finishes without opening a tab holder.
		if(getPreference(WebViewActivity.this, "webwhat").equalsIgnoreCase("settingsactivity"))
		{
 	   Intent i = new Intent(WebViewActivity.this, TabHolderActivity.class);
 		 TabHistory.setCurrentTab("TAG_SETTINGS", WebViewActivity.this);

  	startActivity(i);
 	
		}
		if(getPreference(WebViewActivity.this, "webwhat").equalsIgnoreCase("backoffice"))
		{
 	   Intent i = new Intent(WebViewActivity.this, TabHolderActivity.class);
 		 TabHistory.setCurrentTab("TAG_BACKOFFICE", WebViewActivity.this);

  	startActivity(i);
 	
		}
		webView_.loadUrl("about:blank");
		finish();

		
	}
	
	
	 /**
	  * Reads a string from the "CheckWeb" preferences file, returning "" when the key is absent.
	  */
	 public static String getPreference(Context c, String key){ 
		 c.getSharedPreferences("CheckWeb",Context.MODE_PRIVATE); 
		 SharedPreferences prefs = c.getSharedPreferences("CheckWeb",Context.MODE_PRIVATE);
	  
	  	  String value = prefs.getString(key,""); 
	  	 
	  	 
	  return value; 
	 } 

	/**
	 * Keeps link navigation inside this view and drives the shared progress dialog.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{

			// Loads the link in this view and returns true, so the platform does not pass it on to
			// another app; the progress dialog is shown again for the new page.
			view.loadUrl(url);

			if (!pd.isShowing()) {
				pd.show();
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) 
		{

			// The isShowing check skips the dismiss when the dialog is already gone, for example
			// after a second page finishes.
			if (pd.isShowing()) 
			{
				pd.dismiss();
			}
		}
	}
	

}
