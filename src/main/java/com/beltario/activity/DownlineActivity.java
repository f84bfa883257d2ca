/*
 * Loads the signed-in user's organization members from the server and lists them. Tapping a member
 * offers a call, an SMS or an email. OrganizationTask posts the user_id, appends the parsed
 * members to the list shared with the adapter, then calls notifyDataSetChanged. The task starts
 * before the adapter is created in onCreate. onPostExecute, however, runs on the main thread only
 * after onCreate returns, so the adapter is in place by then.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.beltario.adapter.MyOrganizationShopperAdapter;
import com.beltario.objects.MyOrganizationObject;
import com.beltario.utils.JSONParser;
import com.beltario.utils.TabHistory;
import com.beltario.utils.URLs;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DownlineActivity extends Activity {	
	
	private ListView list;
	/**
	 * Shared by the adapter and OrganizationTask; the task appends to it and the adapter shows it
	 * after notifyDataSetChanged.
	 */
	private List<MyOrganizationObject> myOrganizationObjectList = new ArrayList<MyOrganizationObject>();
	private MyOrganizationShopperAdapter adapter;
	private String api_key;
	private String user_id="";
	JSONParser jsonParser = new JSONParser();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.downline);
			
		// Started before the list view is bound; this is fine because its result is delivered on
		// the main thread after onCreate finishes.
		new OrganizationTask().execute();
		
		SharedPreferences prefs = getSharedPreferences("CL?ZZ_user", Context.MODE_PRIVATE);
		user_id= prefs.getString("user_id","");	
		api_key= prefs.getString("api_key","");
			
		
		list=(ListView)findViewById(R.id.list);
	   	 adapter=new MyOrganizationShopperAdapter(this, myOrganizationObjectList);
		list.setAdapter(adapter);
	    
	    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
				// The tapped member comes from the adapter's backing list.
				final MyOrganizationObject item = (MyOrganizationObject) parent.getItemAtPosition(position);
				
				final String phone = item.getPhone();
				final String username = item.getName();	    	
				
				new AlertDialog.Builder(DownlineActivity.this)
				.setTitle("Contact "+username)
				.setMessage("Please choose an option")
				.setPositiveButton("Call", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				
				// ACTION_CALL places the call directly and needs the CALL_PHONE permission.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
		        callIntent.setData(Uri.parse("tel:"+phone));
		        startActivity(callIntent);
				} })
				.setNegativeButton("SMS", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				
				// The sms: URI opens a messaging app addressed to the member's phone.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"+phone)));
				} })            
				.setNeutralButton("e-mail", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					// EXTRA_EMAIL expects an array of addresses, here only the member's.
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{item.getEmail()});
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Organization");
					emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\nshop.example");
					 
					// Title for Intent
					startActivity(Intent.createChooser(emailIntent, "Sending email..."));
					
				} })            
				.setIcon(R.drawable.logo2)
				.show();
				
				
				
			   
			}
	    });	    
	}		
	
/**
 * Fetches the organization in the background and fills the list on the UI thread.
 */
class OrganizationTask extends AsyncTask<String, String, String> 
	 {
	  
	  ProgressDialog pDialog = null;
	  
	  @Override
	  protected void onPreExecute() {
	   super.onPreExecute();
	   super.onPreExecute();
	   pDialog = new ProgressDialog(DownlineActivity.this);
	   pDialog.setMessage("Loading Organization...");
	   pDialog.setIndeterminate(false);
	   // The non-cancelable dialog blocks the screen until onPostExecute dismisses it.
	   pDialog.setCancelable(false);
	   pDialog.show();
	  }
	  
	  @Override
	  protected String doInBackground(String... args) {
		  
		SharedPreferences prefs = getSharedPreferences("CL?ZZ_user", Context.MODE_PRIVATE);
		// Reads user_id from preferences again on the background thread rather than using the
		// field.
		String user_id= prefs.getString("user_id","");   
	   
	   List<NameValuePair> params = new ArrayList<NameValuePair>();
	   params.add(new BasicNameValuePair("user_id", user_id));
	   JSONObject json = jsonParser.makeHttpRequest(URLs.url_organization, "POST", params);
	   
	   Log.e("Organization", json.toString());
	
	   return json.toString();
	  }
	  
	  @Override
	  protected void onPostExecute(String json) { 
				   
	   try{
	    // The optional "message" is toasted when present; a missing key is ignored silently.
	    JSONObject jb = new JSONObject(json);
	    Toast.makeText(DownlineActivity.this, jb.getString("message"), Toast.LENGTH_SHORT).show();
	   }
	   catch(Exception e){}    
	   try{
	    JSONObject obj = new JSONObject(json);
	    // A missing "organization" array or any missing field in an entry throws and shows the
	    // error toast. Entries added before the failure stay in the list.
	    JSONArray jsonarrray = obj.getJSONArray("organization");
	    
	    for (int i=0; i<jsonarrray.length(); i++)
	    {
	     JSONObject obj1 = jsonarrray.getJSONObject(i);
	     MyOrganizationObject myOrganizationObject = new MyOrganizationObject();     
	     myOrganizationObject.setUser_id(obj1.getString("user_id"));
	     myOrganizationObject.setName(obj1.getString("name"));
	     myOrganizationObject.setEmail(obj1.getString("email"));
	     myOrganizationObject.setCountry(obj1.getString("country"));
	     myOrganizationObject.setProfile_picture(obj1.getString("profile_picture"));
	     myOrganizationObject.setDate_registered(obj1.getString("date_registered"));  
	     myOrganizationObject.setLevel_in_matrix(obj1.getString("level_in_matrix"));  
	     myOrganizationObject.setPhone(obj1.getString("phone"));  
	          
	     myOrganizationObjectList.add(myOrganizationObject);
	    }
	          
	   }
	   catch(Exception e){
	    Toast.makeText(DownlineActivity.this, "Error while loading the organization. Please try again.", Toast.LENGTH_SHORT).show();
	   }
	   
	   // Runs after both outcomes, so the dialog always closes and any entries added so far are
	   // shown.
	   adapter.notifyDataSetChanged(); 
	   pDialog.dismiss();
	  }
	 }
	
	
	/********************************* GOTO BACKOFFICE ACTIVITY **************************/
	public void onCLickBackImageView(View v){
		Intent i = new Intent(this, TabHolderActivity.class); 
		// The backoffice tab is recorded before the tab holder starts.
		TabHistory.setCurrentTab("TAG_BACKOFFICE", this);			
		startActivity(i);
		finish();
	}
	
}
