/*
 * Shows a cart summary and offers two ways to check out. The summary comes from shared
 * preferences: the user's name, today's date, a generated transaction number and the stored cart
 * total. The server path runs BuyBidsTask, which posts the purchase, opens the returned URL in a
 * browser and then returns to the tab holder. The PayPal path needs initLibrary to have created
 * the PayPal instance and set _paypalLibraryInit. checkForPayPalLibraryInit polls that flag and
 * then adds the checkout button on the UI thread; its result arrives in onActivityResult.
 * prefstotalValue feeds the label, the PayPal subtotal and the server request.
 */
package com.beltario.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltario.utils.JSONParser;
import com.beltario.utils.TabHistory;
import com.beltario.utils.URLs;
import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CartActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnDismissListener {
	
	/**
	 * Null until showPayPalButton first runs, which is why removePayPalButton checks it before
	 * removing.
	 */
	private CheckoutButton launchPayPalButton;
	
	/**
	 * Assigned to the generated checkout button so that onClick can find it again with
	 * findViewById.
	 */
	public static final int PAYPAL_BUTTON_ID = 10001;
	/**
	 * Request code that onActivityResult matches to tell a PayPal checkout result from other
	 * results.
	 */
	private static final int REQUEST_PAYPAL_CHECKOUT = 2;
	private TextView textView_cartclixzz_totalclixzz, textView_name, textView_transactionNumber, textView_Date;
	/**
	 * Set only inside initLibrary when it creates the PayPal instance; checkForPayPalLibraryInit
	 * waits on it.
	 */
	private boolean _paypalLibraryInit = false;
	private ProgressDialog _progressDialog;
	private boolean _progressDialogRunning = false;	
	/**
	 * Cart total read in onCreate with a default of 0; reused as the PayPal subtotal and as
	 * amount_id in the server request.
	 */
	private int prefstotalValue;
	private JSONParser jsonParser = new JSONParser();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cartclixzz);
		
		textView_cartclixzz_totalclixzz = (TextView) findViewById(R.id.textView_cartclixzz_totalclixzz);
		textView_name = (TextView) findViewById(R.id.textView2);
		textView_transactionNumber = (TextView) findViewById(R.id.textView4);
		textView_Date = (TextView) findViewById(R.id.textView3);
		
		// Time.month is zero-based, so the date label adds 1 while the transaction number below
		// uses the raw month.
		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();
		
		// The same user preferences file is read again by BuyBidsTask for the user_id.
		SharedPreferences prefs = getSharedPreferences("CL?ZZ_user", Context.MODE_PRIVATE);
		String name= prefs.getString("name","");	
		String user_id= prefs.getString("user_id","");
		textView_name.setText(name);
		textView_Date.setText((today.month+1)+"/"+today.monthDay+"/"+today.year);
		// Month, day, year, hour, minute and second are joined without separators or padding, then
		// the user_id is appended after the "LC-" prefix.
		textView_transactionNumber.setText("LC-"+today.month+today.monthDay+today.year+today.hour+today.minute+today.second+user_id);
		
		// prefs is reused for the separate cart preferences file that holds the total.
		prefs = getSharedPreferences("ClixzzCart", Context.MODE_PRIVATE);
		prefstotalValue= prefs.getInt("totalValue", 0);
		
		textView_cartclixzz_totalclixzz.setText(String.valueOf(prefstotalValue)+ " Loyalty Clixzz");
		
	}

	/**
	 * Takes a View so it can be bound as a click handler; the task it starts ends by leaving this
	 * activity whatever the server answers.
	 */
	public void onClickProceedToCheckOut(View v) {
		new BuyBidsTask().execute();		
	}
	
	/**
	 * Removes PayPal button from screen
	 */
	private void removePayPalButton() {
		if (launchPayPalButton != null) {
			
			LinearLayout container = (LinearLayout) findViewById(R.id.linearlayout_1);
			container.removeView(launchPayPalButton);
		}
	}	
	
	/*
	 * SHOW PAYPAL BUTTON
	 * */
	public void showPayPalButton() {
		
		// Removing first keeps repeated calls from stacking a second button in the container.
		this.removePayPalButton();
		// Generate standard Pay with PayPal button
		launchPayPalButton = PayPal.getInstance().getCheckoutButton(this, 1, 0);			
		launchPayPalButton.setId(PAYPAL_BUTTON_ID);		
		launchPayPalButton.setOnClickListener(this);		

		LinearLayout container = (LinearLayout) findViewById(R.id.linearlayout_1);
		container.addView(launchPayPalButton);
		
	}
	
	public void PayPalButtonClick(View v) {
		PayPalPayment newPayment = new PayPalPayment();
		// The integer total becomes the subtotal exactly, so a total of 25 is charged as 25 in the
		// currency set below.
		newPayment.setSubtotal(new BigDecimal(prefstotalValue));
		newPayment.setCurrencyType("EUR"); 
		newPayment.setRecipient("merchant@shop.example");
		newPayment.setMerchantName("Example Merchant Inc.");
		Intent checkoutIntent = PayPal.getInstance().checkout(newPayment, this);
		// The outcome comes back through onActivityResult under REQUEST_PAYPAL_CHECKOUT.
		startActivityForResult(checkoutIntent, REQUEST_PAYPAL_CHECKOUT);
		

	}
	

	
	/**
	 * Finishing here keeps this cart off the back stack once the products screen opens.
	 */
	public void onCLickBackButton(View v) {
		
		// Goto Products Activity
		Intent i = new Intent(CartActivity.this, GoShoppingNewActivity.class);
		startActivity(i);
		finish();
	}	
	
	public void initLibrary() 
	{
		PayPal pp = PayPal.getInstance(); 
		// Work happens only when no PayPal instance exists yet; a second call changes nothing,
		// including the init flag.
		if (pp == null)
		{ 
			pp = PayPal.initWithAppID(this, "YOUR_PAYPAL_APP_ID", 0);
			pp.setLanguage("en_US"); // Sets the language for the library.   
			pp.setFeesPayer(0); // Sets the fees payer.
			pp.setShippingEnabled(true); // true will enable PayPal support for shipping addresses. 
			pp.setDynamicAmountCalculationEnabled(false); // disables dynamic amount calculation
			_paypalLibraryInit = true;//assuming no exception occurred, we tell the rest of the app
			
			//the paypal lib is setup, so our calls to pp won't fail (it would be null otherwise)
			if (_progressDialog != null && _progressDialog.isShowing())
			{
				_progressDialog.dismiss();
				_progressDialogRunning = false;//track this so we don't try multiple dismiss calls
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The dialog is built for every result but shown only for a successful PayPal checkout.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();        
		
		if (requestCode == REQUEST_PAYPAL_CHECKOUT) {
			// A cancelled or failed checkout returns without any message.
			if (resultCode != Activity.RESULT_OK) return;
			alertDialog.setTitle("Success");           
			// The label text is embedded as shown, for example "25 Loyalty Clixzz".
			alertDialog.setMessage("Thank you for Buying "+ textView_cartclixzz_totalclixzz.getText().toString()+"\n If you have concerns about your purchase.\nEmail us support@shop.example.\nThank you.");           
			alertDialog.show();      
		} else {
		super.onActivityResult(requestCode, resultCode, data);
		}
		
	}
		public void PayPalActivityResult(int requestCode, int resultCode, Intent data) {        
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Test...");
			alertDialog.setMessage("This is your ID "+resultCode);           
			alertDialog.show();
	}	
		
	/**
	 * Checks that pay pal lib is ready.
	 */
	private void checkForPayPalLibraryInit()
	{
		// The loop sleeps in half-second steps until initLibrary sets the flag, so it must run off
		// the UI thread, as through checkforPayPalInitRunnable. An interrupt shows an error dialog
		// and polling continues.
		while ( !_paypalLibraryInit )
		{
			try{
				Thread.sleep(500);//check every half second
			}catch(InterruptedException e){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Error initializing PayPal Library")
						     .setCancelable(false)
				       .setPositiveButton("OK", new DialogInterface.OnClickListener()
				       {
				           public void onClick(DialogInterface dialog, int id) {
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
		
		//we've made it this far, so the pay pal lib is ready, show the button!
		this.runOnUiThread(showPayPalButtonRunnable);
	}
	
	/**
	 * Wraps showPayPalButton so it can be handed to runOnUiThread.
	 */
	final Runnable showPayPalButtonRunnable = new Runnable()
	{
	public void run()
	{
		showPayPalButton();
	}
	};
	
	/**
	 * Wraps the blocking poll so it can run on a background thread.
	 */
	final Runnable checkforPayPalInitRunnable = new Runnable()
	{
	public void run()
	{
		checkForPayPalLibraryInit();
	}
	};
	
	/**
	 * Wraps initLibrary so the library setup can be started from a Runnable.
	 */
	final Runnable initLibraryRunnable = new Runnable()
	{
	public void run()
	{
		initLibrary();
	}
	};
	
	//stubbed out interfaces
			public void onDismiss(DialogInterface dialog) {	}
			public void onClick(DialogInterface dialog, int which, boolean isChecked) { }
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) { 		}
			public void onNothingSelected(AdapterView<?> parent1) { }
			/**
			 * Matches the clicked view by identity against the button found under
			 * PAYPAL_BUTTON_ID; other views are ignored.
			 */
			public void onClick(View v) {
				if (v == (CheckoutButton)findViewById(PAYPAL_BUTTON_ID)) { 
					PayPalButtonClick(v);
				}	
			}
			
			/**
			 * Sends the purchase to the server in the background, then acts on the JSON reply on
			 * the UI thread.
			 */
			class BuyBidsTask extends AsyncTask<String, String, String> 
			 {
			  
			  ProgressDialog pDialog = new ProgressDialog(CartActivity.this);
			  
			  @Override
			  protected void onPreExecute() {
			   super.onPreExecute();			   
			  }
	  
	
			  
			  @Override
			  protected String doInBackground(String... args) {
				  
			   SharedPreferences prefs = getSharedPreferences("CL?ZZ_user", Context.MODE_PRIVATE);
			   // Missing user data yields an empty user_id, which is still sent.
			   String user_id= prefs.getString("user_id","");
			   
			   List<NameValuePair> params = new ArrayList<NameValuePair>();
			   params.add(new BasicNameValuePair("user_id", user_id));
			   // The pack type is always "A", and the cart total goes out as amount_id.
			   params.add(new BasicNameValuePair("bidpack_type", "A"));
			   params.add(new BasicNameValuePair("amount_id", String.valueOf(prefstotalValue)));
			   
			   JSONObject json = jsonParser.makeHttpRequest(URLs.url_shopping_buy_bids, "POST", params);
						   
			   Log.e("JSON", "" + json.toString());		   
			   // The reply is passed on as text and parsed again in onPostExecute.
			   return json.toString();
			  }
			  
			  @Override
			  protected void onPostExecute(String json) { 			   		 
			   JSONObject jObject;
			   
				try {
					jObject = new JSONObject(json);
					// getString throws when "error" or "msg" is absent, which falls into the catch
					// and shows the generic checkout error.
					String error = jObject.getString("error");	
					String msg = jObject.getString("msg");	
					
					 // Compared as text, so a JSON boolean false also matches, because getString
					 // turns it into "false".
					 if (error.equalsIgnoreCase("false")) {
						 
						 String Apiurl = jObject.getString("Apiurl");		
						 
						 // On success the server-supplied Apiurl is opened in whatever app handles
						 // a VIEW intent for it.
						 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Apiurl));
						 startActivity(browserIntent);
						 
					
					 }
					 else{
						 Toast.makeText(CartActivity.this, ""+msg, Toast.LENGTH_SHORT).show();
					 }
			
				} catch (Exception e) {					
					e.printStackTrace();
					Toast.makeText(CartActivity.this, "Error while checking out. Please try again.", Toast.LENGTH_SHORT).show();
				}						 
				 
				// Reached after success, a server error or an exception alike: the backoffice tab
				// is selected, the stack above the tab holder is cleared and this cart finishes.
				Intent i = new Intent(CartActivity.this, TabHolderActivity.class);
				TabHistory.setCurrentTab("TAG_BACKOFFICE", CartActivity.this);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			  
		  }
	  
	 }		
		
}
