/*
 * Runs a shop page where the user picks one of six fixed loyalty-point packs (25, 50, 100, 250,
 * 500 or 1000). Each pick adds the pack size to a running total in the "ClixzzCart" preferences,
 * records that pack size, shows a toast and then a confirmation dialog. From the dialog or the
 * footer button the user goes to CartActivity, and the host activity is finished. When the view is
 * built, a background task POSTs the stored user id with bidpack type "A" and parses the JSON
 * reply on the main thread, printing any parse failure.
 */
package com.beltario.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.beltario.activity.CartActivity;
import com.beltario.activity.R;
import com.beltario.utils.JSONParser;
import com.beltario.utils.URLs;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoyaltyCliXzzFragment extends Fragment {

	/**
	 * Id passed to onCreateDialog by every pack tap; it is the only id the switch there handles.
	 */
	private final int DIALOG_ID = 1;
	String inappid = "loyaltyclixzz_25";
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	JSONParser jsonParser = new JSONParser();

	/**
	 * Size of the pack tapped last; the same number is added to the stored total.
	 */
	private int valueClixzz = 0;
	/**
	 * New cart total, computed as the stored total plus the pack size, then written back.
	 */
	private int totalValue = 0;

	/**
	 * Copies of the stored preference values, read again on each tap so they never rely on the
	 * values seen at view creation.
	 */
	private int prefstotalValue;
	private int prefsValueClixzz;

	private TextView textView_emptycart;

	IInAppBillingService mservice;
	ServiceConnection connection;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.shopclixzz, container, false);
		// The editor and the reader use the same "ClixzzCart" file, so values committed by a tap
		// are seen by the next read.
		editor = (getActivity()).getSharedPreferences("ClixzzCart",
				Context.MODE_PRIVATE).edit();
		prefs = getActivity().getSharedPreferences("ClixzzCart",
				Context.MODE_PRIVATE);

		// Both keys default to 0 when absent, as on first use or after the cart is emptied.
		prefstotalValue = prefs.getInt("totalValue", 0);
		prefsValueClixzz = prefs.getInt("valueClixzz", 0);

		textView_emptycart = (TextView) rootView
				.findViewById(R.id.textView_emptycart);
		// Removing the totalValue key resets the total: the next tap reads the default 0. For
		// example, a total of 300, then empty, then a 50 tap stores 50.
		textView_emptycart.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				SharedPreferences cartPrefs = getActivity()
						.getSharedPreferences("ClixzzCart", Context.MODE_PRIVATE);
				cartPrefs.edit().remove("totalValue").commit();
				
				Toast.makeText(getActivity(), "Your cart is now empty.",
						Toast.LENGTH_SHORT).show();
			}
		});

		// ############################################################//
		// Shopping page /CliXzz Bidpack
		
			new BidPackTask().execute();
		

		ImageView ImageView06 = (ImageView) rootView
				.findViewById(R.id.ImageView06);
		ImageView ImageView05 = (ImageView) rootView
				.findViewById(R.id.ImageView05);
		ImageView ImageView04 = (ImageView) rootView
				.findViewById(R.id.ImageView04);
		ImageView ImageView03 = (ImageView) rootView
				.findViewById(R.id.ImageView03);
		ImageView ImageView02 = (ImageView) rootView
				.findViewById(R.id.ImageView02);
		ImageView ImageView01 = (ImageView) rootView
				.findViewById(R.id.ImageView01);

		// Footer Buy now functionality
		ImageView imageView3 = (ImageView) rootView
				.findViewById(R.id.imageView3);
		// Finishing the host activity after starting the cart means Back does not return to this
		// shop page.
		imageView3.setOnClickListener(new OnClickListener() {
			

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), CartActivity.class);
				startActivity(intent);
				getActivity().finish();

			}
		});

		// #################################//
		// 25 Loyalty Clixxz
		ImageView06.setOnClickListener(new OnClickListener() {
			

			// The stored total is read just before adding, so earlier taps and emptying are
			// counted. From empty, 25 stores 25; a second tap stores 50. commit() writes
			// synchronously, before the dialog opens.
			public void onClick(View arg0) {

				valueClixzz = 25;
				prefstotalValue = prefs.getInt("totalValue", 0);
				prefsValueClixzz = prefs.getInt("valueClixzz", 0);

				totalValue = prefstotalValue + valueClixzz;

				editor.putInt("totalValue", totalValue);
				editor.putInt("valueClixzz", 25);
				editor.commit();

				Toast.makeText(getActivity(),
						"You added 25 Loyalty CliXzz to your Cart.",
						Toast.LENGTH_SHORT).show();
				onCreateDialog(DIALOG_ID).show();
			}
		});

		// #################################//
		// 50 Loyalty Clixxz
		ImageView05.setOnClickListener(new OnClickListener() {
			

			// Same steps as the 25 pack with 50; a stored total of 25 becomes 75.
			public void onClick(View arg0) {

				valueClixzz = 50;
				prefstotalValue = prefs.getInt("totalValue", 0);
				prefsValueClixzz = prefs.getInt("valueClixzz", 0);

				totalValue = prefstotalValue + valueClixzz;

				editor.putInt("totalValue", totalValue);
				editor.putInt("valueClixzz", 50);
				editor.commit();

				Toast.makeText(getActivity(),
						"You added 50 Loyalty CliXzz to your Cart.",
						Toast.LENGTH_SHORT).show();
				onCreateDialog(DIALOG_ID).show();
			}
		});

		// #################################//
		// 100 Loyalty Clixxz
		ImageView04.setOnClickListener(new OnClickListener() {
			

			// Same steps with 100; a stored total of 75 becomes 175.
			public void onClick(View arg0) {

				valueClixzz = 100;
				prefstotalValue = prefs.getInt("totalValue", 0);
				prefsValueClixzz = prefs.getInt("valueClixzz", 0);

				totalValue = prefstotalValue + valueClixzz;

				editor.putInt("totalValue", totalValue);
				editor.putInt("valueClixzz", 100);
				editor.commit();

				Toast.makeText(getActivity(),
						"You added 100 Loyalty CliXzz to your Cart.",
						Toast.LENGTH_SHORT).show();
				onCreateDialog(DIALOG_ID).show();
			}
		});

		// #################################//
		// 250 Loyalty Clixxz
		ImageView03.setOnClickListener(new OnClickListener() {
			

			// Same steps with 250; a stored total of 175 becomes 425.
			public void onClick(View arg0) {

				valueClixzz = 250;
				prefstotalValue = prefs.getInt("totalValue", 0);
				prefsValueClixzz = prefs.getInt("valueClixzz", 0);

				totalValue = prefstotalValue + valueClixzz;

				editor.putInt("totalValue", totalValue);
				editor.putInt("valueClixzz", 250);
				editor.commit();

				Toast.makeText(getActivity(),
						"You added 250 Loyalty CliXzz to your Cart.",
						Toast.LENGTH_SHORT).show();
				onCreateDialog(DIALOG_ID).show();
			}
		});

		// #################################//
		// 500 Loyalty Clixxz
		ImageView02.setOnClickListener(new OnClickListener() {
			

			// Same steps with 500; a stored total of 425 becomes 925.
			public void onClick(View arg0) {

				valueClixzz = 500;
				prefstotalValue = prefs.getInt("totalValue", 0);
				prefsValueClixzz = prefs.getInt("valueClixzz", 0);

				totalValue = prefstotalValue + valueClixzz;

				editor.putInt("totalValue", totalValue);
				editor.putInt("valueClixzz", 500);
				editor.commit();

				Toast.makeText(getActivity(),
						"You added 500 Loyalty CliXzz to your Cart.",
						Toast.LENGTH_SHORT).show();
				onCreateDialog(DIALOG_ID).show();
			}
		});

		// #################################//
		// 1000 Loyalty Clixxz
		ImageView01.setOnClickListener(new OnClickListener() {
			

			// Same steps with 1000; a stored total of 925 becomes 1925.
			public void onClick(View arg0) {

				valueClixzz = 1000;
				prefstotalValue = prefs.getInt("totalValue", 0);
				prefsValueClixzz = prefs.getInt("valueClixzz", 0);

				totalValue = prefstotalValue + valueClixzz;

				editor.putInt("totalValue", totalValue);
				editor.putInt("valueClixzz", 1000);
				editor.commit();

				Toast.makeText(getActivity(),
						"You added 1000 Loyalty CliXzz to your Cart.",
						Toast.LENGTH_SHORT).show();
				onCreateDialog(DIALOG_ID).show();
			}
		});

		return rootView;
	}

	/**
	 * Network request for the bid packs, started once from onCreateView. The ProgressDialog field
	 * calls getActivity() when the task is built, so the task must be created while the fragment
	 * is attached.
	 */
	class BidPackTask extends AsyncTask<String, String, String> {

		ProgressDialog pDialog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {

			// The user id comes from a separate preferences file; if it was never stored, an empty
			// string is sent.
			SharedPreferences sharedpreferences = getActivity()
					.getSharedPreferences("CL?ZZ_user", getActivity().MODE_PRIVATE);
			String user_id = sharedpreferences.getString("user_id", "");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("user_id", user_id));
			params.add(new BasicNameValuePair("bidpack_type", "A"));

			// Runs on the worker thread because it does network I/O; the body carries user_id and
			// bidpack_type "A".
			JSONObject json = jsonParser.makeHttpRequest(
					URLs.url_shopping_bidpacks, "POST", params);

			Log.e("JSON", "" + json.toString());

			// Only the string crosses to the main thread; onPostExecute parses it again there.
			return json.toString();
		}

		protected void onPostExecute(String json) {

			try {

				// getString throws if "error" or "message" is missing; the catch below prints that
				// instead of crashing.
				JSONObject jObject = new JSONObject(json);
				
				String error = jObject.getString("error");

				jObject.getString("message");

				error.equalsIgnoreCase("false");

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * onDestroy and onStart only call through to Fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	

	/**
	 * Builds a new AlertDialog on each call rather than reusing one. Any id other than DIALOG_ID
	 * returns null.
	 */
	protected final Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
	    prefsValueClixzz = prefs.getInt("valueClixzz", 0);

		switch (id) {
		case DIALOG_ID:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Your Cart");
			// setCancelable(false) stops Back or an outside touch from closing the dialog, so the
			// user has to pick one of the two buttons.
			builder.setMessage(
					"loyalty clixzz was added to shopping cart")
					.setCancelable(false)
					.setPositiveButton("Go to Cart",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Closes the dialog, opens the cart and finishes the host
									// activity, the same as the footer button.
									dialog.cancel();
									Intent intent = new Intent(getActivity(),
											CartActivity.class);
									startActivity(intent);
									getActivity().finish();
								}
							})
					.setNegativeButton("Continue Shopping",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Only closes the dialog; the cart stays as it was just
									// committed.
									dialog.dismiss();
								}
							});

			dialog = builder.create();
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

}
