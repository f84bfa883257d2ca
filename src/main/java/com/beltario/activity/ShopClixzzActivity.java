/*
 * Shows a store screen where each add-to-cart button adds a fixed amount to a running cart total
 * kept in the "ClixzzCart" shared preferences, then shows a confirmation dialog that offers to
 * open the cart. Each add handler reads the stored total, adds its own amount, and writes back the
 * new total and the amount just added. On start it also posts the user id, read from a separate
 * preferences file, to a bid-pack endpoint in the background. The cart screen and the tab holder
 * are reached from here, and each of these navigations finishes this activity.
 */
package com.beltario.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.beltario.utils.JSONParser;
import com.beltario.utils.TabHistory;
import com.beltario.utils.URLs;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopClixzzActivity extends Activity {
	/**
	 * Id passed to showDialog by every add-to-cart handler and matched in onCreateDialog to build
	 * the cart confirmation.
	 */
	private final int DIALOG_ID = 1;
	IInAppBillingService mservice;
	ServiceConnection connection;

	/**
	 * Amount of the item most recently added, set by whichever add handler ran last.
	 */
	private int valueClixzz = 0;
	private int totalValue = 0;
	/**
	 * Cached copies of the stored values, refreshed from prefs at the start of each add rather
	 * than trusted from onCreate.
	 */
	private int prefstotalValue;
	private int prefsValueClixzz;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	private TextView textView_emptycart;
	String inappid = "loyaltyclixzz_25";
	 JSONParser jsonParser = new JSONParser();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shopclixzz);

	
		 // The editor and prefs point at the same file, so values committed through editor are
		 // read back through prefs.
		 editor = getSharedPreferences("ClixzzCart", MODE_PRIVATE).edit();
		prefs = getSharedPreferences("ClixzzCart", MODE_PRIVATE);
		// A missing key defaults to 0, so a first visit or an emptied cart starts from a total of
		// 0.
		prefstotalValue= prefs.getInt("totalValue", 0);
		prefsValueClixzz= prefs.getInt("valueClixzz", 0);
		
		textView_emptycart = (TextView) findViewById(R.id.textView_emptycart);
		textView_emptycart.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Only totalValue is removed and valueClixzz is kept; the next add then starts
				// from 0, e.g. tapping 50 afterwards stores 50 and not the old total plus 50.
				SharedPreferences prefs = getSharedPreferences("ClixzzCart", MODE_PRIVATE);
			  prefs.edit().remove("totalValue").commit();
			  Toast.makeText(ShopClixzzActivity.this,"Your cart is now empty." ,Toast.LENGTH_SHORT).show();
			}
		});

// Starts the bid-pack request once the layout is ready; its response is only parsed and does not
// change the screen.
new BidPackTask().execute();
		
	}

	/**
	 * Re-reads the total from prefs instead of using the field, so an empty-cart tap since the
	 * last add is honoured; e.g. a stored total of 50 becomes 75, and commit writes it
	 * synchronously before the dialog appears.
	 */
	public void onClickAddtoCart25(View v) {
		 valueClixzz=25;
		 prefstotalValue= prefs.getInt("totalValue", 0);
			prefsValueClixzz= prefs.getInt("valueClixzz", 0);
		totalValue = prefstotalValue+valueClixzz;
		
		editor.putInt("totalValue", totalValue);
		
		editor.putInt("valueClixzz",25);
		editor.commit();
		 showDialog(DIALOG_ID);
	}

	public void onClickAddtoCart50(View v) {
		
		valueClixzz = 50;
		 prefstotalValue= prefs.getInt("totalValue", 0);
			prefsValueClixzz= prefs.getInt("valueClixzz", 0);
		totalValue = prefstotalValue+valueClixzz;
		
		editor.putInt("totalValue", totalValue);
		
		editor.putInt("valueClixzz",50);
		editor.commit();
		 showDialog(DIALOG_ID);

	}

	public void onClickAddtoCart100(View v) {
		
		valueClixzz = 100;
		 prefstotalValue= prefs.getInt("totalValue", 0);
			prefsValueClixzz= prefs.getInt("valueClixzz", 0);
		totalValue = prefstotalValue+valueClixzz;
		
		editor.putInt("totalValue", totalValue);
		
		editor.putInt("valueClixzz",100);
		editor.commit();
		 showDialog(DIALOG_ID);
	}

	public void onClickAddtoCart250(View v) {
		
		valueClixzz = 250;
		 prefstotalValue= prefs.getInt("totalValue", 0);
			prefsValueClixzz= prefs.getInt("valueClixzz", 0);
		totalValue = prefstotalValue+valueClixzz;
		
		editor.putInt("totalValue", totalValue);
		
		editor.putInt("valueClixzz",250);
		editor.commit();
		 showDialog(DIALOG_ID);
	}

	public void onClickAddtoCart500(View v) {
		
		valueClixzz = 500;
		 prefstotalValue= prefs.getInt("totalValue", 0);
			prefsValueClixzz= prefs.getInt("valueClixzz", 0);
		totalValue = prefstotalValue+valueClixzz;
		
		editor.putInt("totalValue", totalValue);
		
		editor.putInt("valueClixzz",500);
		editor.commit();
		 showDialog(DIALOG_ID);
	}

	/**
	 * Same flow as the 25 handler with an amount of 1000; a stored total of 250 is committed as
	 * 1250.
	 */
	public void onClickAddtoCart1000(View v) {
	
		
		valueClixzz = 1000;
		 prefstotalValue= prefs.getInt("totalValue", 0);
			prefsValueClixzz= prefs.getInt("valueClixzz", 0);
		totalValue = prefstotalValue+valueClixzz;
		
		editor.putInt("totalValue", totalValue);
		
		editor.putInt("valueClixzz",1000);
		editor.commit();
		 showDialog(DIALOG_ID);
	}

	/**
	 * Opens the cart and finishes this screen, so going back from the cart does not return here.
	 */
	public void onClickCart(View v) {
		Intent intent = new Intent(ShopClixzzActivity.this, CartActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Marks the back-office tab as current before opening the tab holder, and the clear-top flag
	 * reuses an existing tab holder instead of stacking a new one.
	 */
	public void onCLickBackButton(View v) 
	{
		Intent i = new Intent(ShopClixzzActivity.this, TabHolderActivity.class);
		
		TabHistory.setCurrentTab("TAG_BACKOFFICE",ShopClixzzActivity.this);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1001 is handled; on RESULT_OK the productId from the purchase JSON is
		// shown in a toast, and a parse failure is only printed.
		if (requestCode == 1001) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			if (resultCode == RESULT_OK) {
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					Toast.makeText(
							this,
							"You have bought the " + sku
									+ ". Excellent choice,adventurer!",
							Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					System.out.println("Failed to parse purchase data.");
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds only when a connection has been set; with none, destroy does nothing more.
		if (connection != null) {
			unbindService(connection);
		}
	}
	@Override
	protected final Dialog onCreateDialog(final int id) {
	    Dialog dialog = null;

		 prefsValueClixzz= prefs.getInt("valueClixzz", 0);

	    switch (id) {

	    case DIALOG_ID:
	        // Not cancelable, so the user must pick one of the two buttons; Go to Cart opens the
	        // cart and finishes this screen, while Continue Shopping only closes the dialog.
	        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
	      builder1.setTitle("Your Cart");
		        builder1.setMessage( "loyalty clixzz was added to shopping cart")
	    	
	        .setCancelable(false)
	        .setPositiveButton("Go to Cart", new DialogInterface.OnClickListener() {
	   	     public void onClick(DialogInterface dialog, int id) {
	   	     dialog.cancel();
	   	    Intent intent = new Intent(ShopClixzzActivity.this, CartActivity.class);
			startActivity(intent);
			finish();
	   	     }
	   	  })
	     
	   	  .setNegativeButton("Continue Shopping", new DialogInterface.OnClickListener() {
	   	     public void onClick(DialogInterface dialog, int id) {
	   	        dialog.dismiss();
	   	     }
	   	  });
	        dialog = builder1.create();
	        break;
	     
	    // Any id other than DIALOG_ID yields null, and no dialog is shown.
	    default:
	        dialog = null;
	    }
	    return dialog;
	}
	
	
	
	
	/**
	 * Posts the stored user id with bid-pack type "A" on a worker thread and hands the response
	 * text to onPostExecute on the UI thread.
	 */
	class BidPackTask extends AsyncTask<String, String, String> {
		ProgressDialog pDialog = new ProgressDialog(ShopClixzzActivity.this);

		protected void onPreExecute() {
			super.onPreExecute();

					}

		@Override
		protected String doInBackground(String... args) {
			
			// The user id comes from its own preferences file; a missing id is sent as an empty
			// string.
			SharedPreferences userPrefs = getSharedPreferences("CL?ZZ_user",
					MODE_PRIVATE);
			String user_id = userPrefs.getString("user_id", "");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("user_id",user_id));
			params.add(new BasicNameValuePair("bidpack_type","A"));

			// Runs the POST synchronously, which is allowed here because doInBackground runs off
			// the UI thread.
			JSONObject json = jsonParser.makeHttpRequest(URLs.url_shopping_bidpacks, "POST", params);
			Log.e("JSON", "" + json.toString());
			return json.toString();
		}

		@Override
		protected void onPostExecute(String json) {

			try {

				// The response is only checked for being well-formed; its contents are not used.
				JSONObject jObject = new JSONObject(json);
				// getString throws when a key is absent, which is caught below and only printed.
				jObject.getString("error");
				jObject.getString("message");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	

}
