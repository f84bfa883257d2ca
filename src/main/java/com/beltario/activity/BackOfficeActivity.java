/*
 * Presents the back-office menu as a grid of thirteen labelled icons and routes each tap to
 * another screen, a dialog or a server call. Grid positions map by index onto prgmNameList and
 * prgmImages, so both arrays must stay in the same order. The contact-based transfer runs in
 * stages: OrganizationTask loads the user's organization from the server into
 * MyOrganizationObjectCombineList, showOrganizationDialog lists it and commits the chosen friend
 * and amount to shared preferences, and TrasferCreditTask reads those preferences back to post the
 * transfer. Many navigation paths start the target screen and then finish this one.
 */
package com.beltario.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltario.adapter.BackOfficePageAdapter;
import com.beltario.adapter.MyOrganizationComAdapter;
import com.beltario.objects.MyOrganizationObjectCombine;
import com.beltario.utils.JSONParser;
import com.beltario.utils.TabHistory;
import com.beltario.utils.URLs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.opencamera.OpenCameraMainActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BackOfficeActivity extends Activity{

        /**
         * Icons for the grid, one for each entry of prgmNameList at the same index; the click
         * listener in onCreate dispatches on that index, so adding or reordering an entry means
         * changing both arrays and the listener together.
         */
        public static int [] prgmImages={
        	R.drawable.d_pay_getpaid,
        	R.drawable.d_my_organizationchart,
        	R.drawable.d_trasferclixzztofriend,
        	R.drawable.d_faq,
        	R.drawable.d_downloads,
        	R.drawable.d_how_to_do_it,
        	R.drawable.d_moneybackguarantee, 
        	R.drawable.d_go_shopping,
        	R.drawable.d_clixzz_photo,
        	R.drawable.d_promotionfilter,
        	R.drawable.d_video_systems,
        	R.drawable.d_auctions,
        	R.drawable.newuser
        		};
        /**
         * Header image that onClickAddKeyWords swaps according to the login role just before
         * leaving the screen.
         */
        ImageView ImageView11;
        TextView TextView09;
       
        /**
         * Static access to the application context; the label fields below need it because
         * instance field initializers run while the activity is being constructed, before this
         * activity has a usable context of its own.
         */
        protected static Context getContext() {
    		return MyApplication.getContext();
    	}
        String paygetpaidn=getContext().getString(R.string.paygetpaid);
    	String organizationn=getContext().getString(R.string.organization);
    	String transfern=getContext().getString(R.string.transfer);
    	String faqn=getContext().getString(R.string.faq);
    	String downloadn=getContext().getString(R.string.download);
    	String howton=getContext().getString(R.string.howto);
    	String moneybackn=getContext().getString(R.string.moneyback);
    	String shoppingn=getContext().getString(R.string.shopping);
    	String clixzzphoton=getContext().getString(R.string.clixzzphoto);
    	String promotionfiltern=getContext().getString(R.string.promotionfilter);
    	
    	
        String auctions="Auctions";
        String addAFriend="Add a Friend";
    	/**
    	 * Labels in grid order: ten come from string resources and three are fixed English text,
    	 * so position 10 is the video call, 11 is auctions and 12 is add a friend.
    	 */
    	public String[] prgmNameList ={paygetpaidn,organizationn,transfern,faqn,downloadn,howton,moneybackn,shoppingn,clixzzphoton,promotionfiltern,"Video System",auctions,addAFriend};
    	/**
    	 * Contacts filled by OrganizationTask, cleared and refilled on each load, and displayed
    	 * through the adapter built in showOrganizationDialog.
    	 */
    	private List<MyOrganizationObjectCombine> MyOrganizationObjectCombineList=new ArrayList<MyOrganizationObjectCombine>();

    	/**
    	 * Shared by both background tasks to post form parameters and get back a JSON object.
    	 */
    	JSONParser jsonParser =new JSONParser();
    	GridView gv;
    	Context context;
    	
        
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.back_office);
        ImageView11 = (ImageView) findViewById(R.id.ImageView11);
        
        gv= (GridView) findViewById(R.id.gridView1);
        // The adapter receives both arrays, and their indexes are exactly the positions tested by
        // the click listener below.
        gv.setAdapter(new BackOfficePageAdapter(BackOfficeActivity.this, prgmNameList, prgmImages));
         
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id) {
            
                // Each position is tested separately, and since the values differ only one branch
                // matches a tap. Position 0 opens the QR scanner with a pay extra, while the scan
                // option at position 2 opens the same screen with a transfer extra.
                if(position == 0){//pay with clixzz
                	Intent i =new Intent(BackOfficeActivity.this, ScanQRtoGetPaidActivity.class);
                	i.putExtra("paywithclixzz", "paywithclixzz");
        			startActivity(i);
        			finish();
                }
                if(position ==1){
                	Intent i=new Intent(BackOfficeActivity.this, MyOrganizationActivity.class);
                	startActivity(i);
        			finish();
                }
                if(position==2){//TRANFER CLIXXZZ
                	AlertDialog.Builder alert = new AlertDialog.Builder(BackOfficeActivity.this); 

                	alert.setTitle("Transfer CliXzz to Friend"); 
                	alert.setMessage("Choose Option to Transfer CliXzz:"); 

                	 alert.setPositiveButton("Scan QR Code", new DialogInterface.OnClickListener() { 
                	 public void onClick(DialogInterface dialog, int whichButton) {
                		 Intent i =new Intent(BackOfficeActivity.this, ScanQRtoGetPaidActivity.class);
                 		 i.putExtra("transfer", "transfer");
                 		 startActivity(i);
 		                 finish();
                		 dialog.cancel();
                	 }
                	 });

                	 alert.setNegativeButton("Select Contacts",
                	 new DialogInterface.OnClickListener() { 
                	 public void onClick(DialogInterface dialog, int whichButton) { 
                		 // Unlike the scan option, this path loads contacts from the server first,
                		 // so the contact list appears only once OrganizationTask has finished.
                		 new OrganizationTask().execute();
                		 dialog.cancel();
                	 }
                	 }); 

                	 alert.show();
                }
                
                if(position==3){
                	Intent i =new Intent(BackOfficeActivity.this, WebViewActivity.class);
					startActivity(i);
					finish();
					// Stores the value backoffice under the key webwhat in the CheckWeb
					// preferences; setPreference takes the value first and the key second.
					setPreference(BackOfficeActivity.this, "backoffice", "webwhat");
                }
                if(position==4){
                	Intent i =new Intent(BackOfficeActivity.this, DownloadNewActivity.class);
					startActivity(i);
					finish();
                }
                if(position ==5){
                	Intent i =new Intent(BackOfficeActivity.this, WebViewActivity.class);
					startActivity(i);
					finish();
					setPreference(BackOfficeActivity.this, "backoffice","webwhat");
                }
                if(position==6){
                	Intent i =new Intent(BackOfficeActivity.this, MoneyBackGuaranteeActivity.class);
					startActivity(i);
					finish();
                }
                if(position==7){
                	Intent i =new Intent(BackOfficeActivity.this, GoShoppingNewActivity.class);
					startActivity(i);
					finish();
                }
                if(position==8){
                	Intent i =new Intent(BackOfficeActivity.this, OpenCameraMainActivity.class);
					startActivity(i);
					finish();
                }
                if(position ==9){
                	Intent i =new Intent(BackOfficeActivity.this, KeywordActivity.class);
					startActivity(i);
					finish();
                }
                if(position ==10){//video system
                	AlertDialog.Builder alert = new AlertDialog.Builder(BackOfficeActivity.this); 
                	alert.setTitle("Video System"); 
                	alert.setMessage("Please enter the room number to join a video call:");

                	// Set an EditText view to get user input 
                	final EditText input = new EditText(BackOfficeActivity.this); 
                	alert.setView(input);

                	alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
                	public void onClick(DialogInterface dialog, int whichButton) {
                	Editable value = input.getText();
                	String thisValue =value.toString();
                	
                	// The typed room number is appended to a fixed web address and opened with
                	// ACTION_VIEW, so a browser or other handler takes over while this screen
                	// stays open; an empty entry opens the address with nothing appended.
                	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apprtc.appspot.com/r/"+thisValue));
                	startActivity(browserIntent);
                	
                	 }
                	});

                	alert.setNegativeButton("Cancel", 
                	 new DialogInterface.OnClickListener() { 
                	 public void onClick(DialogInterface dialog, int whichButton) { 
                	 dialog.cancel(); 
                	 }
                	 });

                	alert.show();
                	}
                if(position ==11){
                	Intent i =new Intent(BackOfficeActivity.this, AuctionActivity.class);
					startActivity(i);
					finish();
					setPreference(BackOfficeActivity.this, "backoffice","webwhat");
                }
                else if(position ==12){
                	// Position 12 only shows a notice and leaves the user on this screen.
                	Toast.makeText(BackOfficeActivity.this, "This functionality is currently under development and will be available soon.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
	/**
	 * Click handlers taking a View mirror several grid positions; note that onClickGoShopping
	 * opens ShopClixzzActivity while grid position 7 opens GoShoppingNewActivity.
	 */
	public void onClickPayWithClixzz(View v){
		Intent i =new Intent(BackOfficeActivity.this, ScanQRtoGetPaidActivity.class);
		i.putExtra("paywithclixzz", "paywithclixzz");
		startActivity(i);
		finish();
	}
	public void onClickTransferClixzz(View v){
		AlertDialog.Builder alert = new AlertDialog.Builder(BackOfficeActivity.this); 

    	alert.setTitle("Transfer CliXzz to Friend"); 
    	alert.setMessage("Choose Option to Transfer CliXzz:"); 

    	 alert.setPositiveButton("Scan QR Code", new DialogInterface.OnClickListener() { 
    	 public void onClick(DialogInterface dialog, int whichButton) {
    		 Intent i =new Intent(BackOfficeActivity.this, ScanQRtoGetPaidActivity.class);
     		 i.putExtra("transfer", "transfer");
     		 startActivity(i);
		                 finish();
    		 dialog.cancel();
    	 }
    	 });

    	 alert.setNegativeButton("Select Contacts",
    	 new DialogInterface.OnClickListener() { 
    	 public void onClick(DialogInterface dialog, int whichButton) { 
    		 // This option skips the server contact list and goes through the QR code dialog
    		 // instead.
    		 showSendQrCodeDialog();
    		 dialog.cancel();
    	 }
    	 }); 

    	 alert.show();
	}

		public void onClickMyOrganization(View v){
					
					Intent i=new Intent(BackOfficeActivity.this,TabHolderActivity.class);
		        
					// Records the back-office tab through TabHistory before starting the tab
					// holder.
					TabHistory.setCurrentTab("TAG_BACKOFFICE",this);
					startActivity(i);
					finish();	
					
	}
		public void onCLickFAQ(View v){
			Intent i =new Intent(BackOfficeActivity.this, WebViewActivity.class);
			startActivity(i);
			finish();
			setPreference(BackOfficeActivity.this, "backoffice", "webwhat");
		}
		public void onClickDownloads(View v){
			Intent i =new Intent(BackOfficeActivity.this, DownloadNewActivity.class);
			startActivity(i);
			finish();
		}
		public void onCLickHowToDoIt(View v){
			Intent i =new Intent(BackOfficeActivity.this, WebViewActivity.class);
			startActivity(i);
			finish();
			setPreference(BackOfficeActivity.this, "backoffice","webwhat");
		}
		public void onClickMoneyBack(View v){
			Intent i =new Intent(BackOfficeActivity.this, MoneyBackGuaranteeActivity.class);
			startActivity(i);
			finish();
		}
		public void onClickClixzzPhoto(View v){
			Intent i =new Intent(BackOfficeActivity.this, OpenCameraMainActivity.class);
			startActivity(i);
			finish();
		}
		public void onClickGoShopping(View v){
			Intent i =new Intent(BackOfficeActivity.this, ShopClixzzActivity.class);
			startActivity(i);
			finish();
		}
		public void onClickAddKeyWords(View v){
			// The role comes from the CheckWhoseLogin preferences: owner opens keywords, shopper
			// or manager opens the alphabetical list, and any other value, including the empty
			// default when nothing is stored, leaves the user here with no change.
			if(getPreference(BackOfficeActivity.this,"loginwhat").equalsIgnoreCase("owner")){
				ImageView11.setImageResource(R.drawable.mykeywordsforclientsearch);
				Intent i =new Intent(BackOfficeActivity.this, KeywordActivity.class);
				startActivity(i);
				finish();
				}
				if(getPreference(BackOfficeActivity.this,"loginwhat").equalsIgnoreCase("shopper")||getPreference(BackOfficeActivity.this,"loginwhat").equalsIgnoreCase("manager")){
					ImageView11.setImageResource(R.drawable.promotionfilter);
				Intent i =new Intent(BackOfficeActivity.this, AlphabeticalListActivity.class);
				startActivity(i);
				finish();
				}
		}
		/**
		 * Writes value under vKey in the CheckWeb preference file and returns whether commit
		 * succeeded; commit writes synchronously, so the value is stored by the time this returns.
		 */
		public static boolean setPreference(Context c, String value, String vKey){
			c.getSharedPreferences("CheckWeb", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = c.getSharedPreferences ("CheckWeb", Context.MODE_PRIVATE).edit();
			editor.putString(vKey, value);
			return editor.commit();
		}
	    /**
	     * Reads vKey from the CheckWhoseLogin file, which setPreference does not write; a missing
	     * key yields the empty string, so callers can compare the result without a null check.
	     */
	    public static String getPreference(Context c, String vKey){
			c.getSharedPreferences("CheckWhoseLogin", Context.MODE_PRIVATE);
			final String value = c.getSharedPreferences("CheckWhoseLogin", Context.MODE_PRIVATE).getString(vKey, "");
			return value;
		}
	    /**
	     * Asks for an amount and passes it only as display text to SuccessActivity, so typing 25
	     * sends the amount 25 Clixzz; no network call is made here. Cancel returns to the tab
	     * holder on the back-office tab.
	     */
	    private void showDialogToTransfer(){
	    	 AlertDialog.Builder alert = new AlertDialog.Builder(this); 

	    	 alert.setTitle("Transfer Clixzz"); 
	    	 alert.setMessage("Please enter amount to transfer:");

	    	 // Set an EditText view to get user input 
	    	 final EditText input = new EditText(this); 
	    	 alert.setView(input);    	  

	    	 alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
	    	 public void onClick(DialogInterface dialog, int whichButton) {
	    	 Editable value = input.getText();
	    	 String thisValue =value.toString();
	    	 
	    	 Intent i =new Intent(BackOfficeActivity.this,SuccessActivity.class);
	    	 i.putExtra("title", getResources().getString(R.string.successtransfer));
	    	 i.putExtra("amount",thisValue+" Clixzz");
	    	 finish();
	    	 startActivity(i);
	    	 }
	    	}); 

	    	alert.setNegativeButton("Cancel", 
	    	 new DialogInterface.OnClickListener() { 
	    	 public void onClick(DialogInterface dialog, int whichButton) { 
	    		 Intent i =new Intent(BackOfficeActivity.this, TabHolderActivity.class);
	    		 TabHistory.setCurrentTab("TAG_BACKOFFICE",BackOfficeActivity.this);
	    		 finish();
	    		 startActivity(i);
	    		 Toast.makeText(BackOfficeActivity.this, "Cancelled", Toast.LENGTH_SHORT).show();
	    	 }
	    	 }); 

	    	 alert.show(); 
	    }
	    /**
	     * Must run after MyOrganizationObjectCombineList is filled; OrganizationTask calls it at
	     * the end of a successful parse. It also creates the adapter field that OrganizationTask
	     * notifies afterwards.
	     */
	    private void showOrganizationDialog() {
			
			Dialog dialog = new Dialog(BackOfficeActivity.this);
			dialog.setContentView(R.layout.downline);
			dialog.setTitle("Select Contact: ");

			ListView list = (ListView) dialog.findViewById(R.id.list);

			adapter = new MyOrganizationComAdapter(BackOfficeActivity.this, MyOrganizationObjectCombineList);
			list.setAdapter(adapter);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {

					MyOrganizationObjectCombine item = (MyOrganizationObjectCombine)parent.getItemAtPosition(position);
					String user_id= item.getUser_id();
					
			    	// The friend id, with a fixed prefix, is committed before the amount dialog
			    	// opens so that TrasferCreditTask can read it later from the same preference
			    	// file.
			    	SharedPreferences.Editor editor1 = getSharedPreferences("CL?ZZ_ALREADYAMBASSADOR", Context.MODE_PRIVATE).edit();	
			    	editor1.putString("friend_id","CL?XZZ"+user_id);
			    	editor1.commit();
			    	
			    	 AlertDialog.Builder alert = new AlertDialog.Builder(BackOfficeActivity.this); 

				    	alert.setTitle("Transfer Clixzz"); 
				    	alert.setMessage("Please enter amount to transfer:");

				    	// Set an EditText view to get user input 
				    	final EditText input = new EditText(BackOfficeActivity.this); 
				    	alert.setView(input);    	  

				    	 alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
				    	 public void onClick(DialogInterface dialog, int whichButton) {
				    	 Editable value = input.getText();
				    	 String thisValue =value.toString();
				    		
				    	// Commit is synchronous, so the amount is stored before TrasferCreditTask
				    	// starts and reads it in doInBackground.
				    	SharedPreferences.Editor editor = getSharedPreferences("CL?ZZ_ALREADYAMBASSADOR", Context.MODE_PRIVATE).edit();	
			     	 	editor.putString("transfer_value",thisValue);
			     	 	editor.commit();
			     	 	
						int i_transfer_value, i_bonus_clixzz_from_device;
						try{
							i_transfer_value=Integer.parseInt(thisValue);
						
							// The balance is the bonus_clixzz string from the user preference
							// file; the empty default when nothing is stored also fails parsing
							// and lands in the catch.
							String bonus_clixzz_from_device= getSharedPreferences("CL?ZZ_user", Context.MODE_PRIVATE).getString("bonus_clixzz","");
							i_bonus_clixzz_from_device = Integer.parseInt(bonus_clixzz_from_device);
						}catch(NumberFormatException e){
							// an amount or a stored balance that is no number is refused as insufficient below
							i_transfer_value=1;
							i_bonus_clixzz_from_device=0;
						}
				    	 		
						// Example: a balance of 50 with an amount of 20 or 50 starts the transfer,
						// while an amount of 80 shows the toast and returns to the tab holder.
						if(i_bonus_clixzz_from_device>=i_transfer_value){
				    		new  TrasferCreditTask().execute();	    	
						}
				    	 	
				    	else {
			    	 			Toast.makeText(BackOfficeActivity.this, "Insufficient CliXzz.", Toast.LENGTH_SHORT).show();
					    		Intent i =new Intent(BackOfficeActivity.this, TabHolderActivity.class);
					    		TabHistory.setCurrentTab("TAG_BACKOFFICE",BackOfficeActivity.this);
					    		finish();
					    		startActivity(i);
					    	}
				    	 }
				    	}); 

				    	alert.setNegativeButton("Cancel", 
				    	 new DialogInterface.OnClickListener() { 
				    	 public void onClick(DialogInterface dialog, int whichButton) { 
				    		 Intent i =new Intent(BackOfficeActivity.this, TabHolderActivity.class);
				    		 TabHistory.setCurrentTab("TAG_BACKOFFICE",BackOfficeActivity.this);
				    		 finish();
				    		 startActivity(i);
				    		 Toast.makeText(BackOfficeActivity.this, "Cancelled", Toast.LENGTH_SHORT).show();
				    	 }
				    	 }); 

				    	 alert.show();
			    	
				}
			});
			
			dialog.show();
		}
	    /**
	     * Tapping the contact row copies the QR image from raw resources to myqrcode.png on
	     * external storage and then opens the amount dialog; any failure shows an error toast
	     * instead and the amount dialog is not opened. The picker closes either way.
	     */
	    private void showSendQrCodeDialog() {
	    	Dialog dialog = new Dialog(BackOfficeActivity.this);
			dialog.setContentView(R.layout.contacts_adapter);
			dialog.setTitle("Send QR code to:");

			LinearLayout contactRow = (LinearLayout) dialog.findViewById(R.id.LinearLayout1);
				contactRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					try {
						 in = getResources().openRawResource(R.raw.sampleclixzzqrcode);				      
					     out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "myqrcode.png"));
					     copyFile(in, out);
					     in.close();
					     in = null;
					     out.flush();
					     out.close();
					     out = null; 
						showDialogToTransfer();
						dialog.cancel();
					} catch (Exception e) {
						Log.e("tag", ""+e.getMessage());
						e.printStackTrace();
						Toast.makeText(BackOfficeActivity.this, "Error while Saving QR Code", Toast.LENGTH_LONG).show();
					} finally {
						// Closes whichever stream is still open after a failure; on success both
						// are already null, so nothing is closed twice. Errors while closing are
						// ignored here.
						try {
							if (in != null) in.close();
							if (out != null) out.close();
						} catch (IOException e) {
						}
						in = null;
						out = null;
					}
					
					dialog.cancel();
				}
			});
			
			dialog.show();
		
		}
	    /**
	     * Stream fields used only by the QR copy in showSendQrCodeDialog, which resets both to
	     * null after each attempt.
	     */
	    InputStream in = null;
	    OutputStream out = null;
	    /**
	     * Null until showOrganizationDialog first runs, then replaced each time the contact picker
	     * is built.
	     */
	    private MyOrganizationComAdapter adapter;
	    /**
	     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read;
	     * a 2500-byte file goes as 1024, 1024 and 452. Closing both streams is left to the caller.
	     */
	    private void copyFile(InputStream in, OutputStream out) throws IOException {
		    byte[] buffer = new byte[1024];
		    int read;
		    while((read = in.read(buffer)) != -1) {
		      out.write(buffer, 0, read);
		    }
		  }

		/**
		 * Posts the transfer using user_id from the user preferences plus friend_id and
		 * transfer_value that showOrganizationDialog committed, so both must be written before
		 * execute is called.
		 */
		class TrasferCreditTask extends AsyncTask<String, String, String>{
			@Override
			protected void onPreExecute() {
			    super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... args) {
				
			    SharedPreferences prefs1 =getSharedPreferences("CL?ZZ_ALREADYAMBASSADOR", Context.MODE_PRIVATE);    	 
			    final String transfer_value=	 	prefs1.getString("transfer_value","");
			    final String friend_id=	 	prefs1.getString("friend_id","");
				String user_id= getSharedPreferences("CL?ZZ_user", Context.MODE_PRIVATE).getString("user_id","");
				
			    List<NameValuePair> params = new ArrayList<NameValuePair>();	    
			    params.add(new BasicNameValuePair("user_id", user_id));
			    params.add(new BasicNameValuePair("friend_id", friend_id));	   
			    params.add(new BasicNameValuePair("amount", transfer_value));

			    // Runs on the background thread; the JSON text it returns is handed to
			    // onPostExecute on the main thread.
			    JSONObject json = jsonParser.makeHttpRequest(URLs.url_transfer_credits, "POST", params);

			    return json.toString();
	      }
			/**
			 * The server's message is shown whether error is false or not, and a reply missing
			 * either field falls into the catch. In every case the screen then returns to the tab
			 * holder on the back-office tab.
			 */
			protected void onPostExecute(String json) {
				try{
					JSONObject jObject = new JSONObject(json);
				    String error = jObject.getString("error");
				    String message= jObject.getString("message");
					if (error.equalsIgnoreCase("false")){
						Toast.makeText(BackOfficeActivity.this, ""+message, Toast.LENGTH_LONG).show();
					}else 
						Toast.makeText(BackOfficeActivity.this, ""+message, Toast.LENGTH_LONG).show();
							}
					 catch (Exception e) {
							Toast.makeText(BackOfficeActivity.this, "Error while Transffering", Toast.LENGTH_LONG).show();
							e.printStackTrace();
				    	}
				Intent i =new Intent(BackOfficeActivity.this, TabHolderActivity.class);
			 	TabHistory.setCurrentTab("TAG_BACKOFFICE",BackOfficeActivity.this);
		        finish();
			 	startActivity(i);				  
			  }
		}
/**
 * Loads the user's organization from the server while a non-cancelable progress dialog blocks
 * input, then fills the contact list and opens the contact picker.
 */
class OrganizationTask extends AsyncTask<String, String, String>{
			
			ProgressDialog pDialog = null;

			@Override
			protected void onPreExecute() {
			    super.onPreExecute();
			    super.onPreExecute();
			    
		        pDialog = new ProgressDialog(BackOfficeActivity.this);
		        pDialog.setMessage("Loading Contacts...");
		        pDialog.setIndeterminate(false);
		        pDialog.setCancelable(false);
		        pDialog.show();
			}

			@Override
			protected String doInBackground(String... args) {
				
				String user_id= getSharedPreferences("CL?ZZ_user", Context.MODE_PRIVATE).getString("user_id","");

				List<NameValuePair> params = new ArrayList<NameValuePair>();
			    params.add(new BasicNameValuePair("user_id",user_id));
				
			    // If no user_id is stored, the empty string is sent as it is.
			    JSONObject json = jsonParser.makeHttpRequest(URLs.url_organization_shopper, "POST", params);

		        Log.e("Organization", json.toString());

		        return json.toString();
			}

			protected void onPostExecute(String json) {
				
				try{
					JSONObject jb = new JSONObject(json);
					// Shows the reply's message when there is one; a missing message field is
					// ignored quietly so that parsing continues below.
					Toast.makeText(BackOfficeActivity.this, jb.getString("message"), Toast.LENGTH_SHORT).show();
				}catch(Exception e){
					
				}
				
				try{
					JSONObject object= new JSONObject(json);
					 JSONArray jsonarrray=object.getJSONArray("organization");
					  
					 // Cleared before refilling so repeated loads don't duplicate contacts; if
					 // parsing fails midway, the list keeps only the entries added so far and the
					 // picker is not shown.
					 MyOrganizationObjectCombineList.clear();
					 for(int i = 0; i < jsonarrray.length(); i++){
						 JSONObject obj=jsonarrray.getJSONObject(i);
						 MyOrganizationObjectCombine MyOrganizationObjectCombine=new MyOrganizationObjectCombine();
						 
						 MyOrganizationObjectCombine.setUser_id(obj.getString("user_id"));
						 MyOrganizationObjectCombine.setName(obj.getString("name"));
						 MyOrganizationObjectCombine.setEmail(obj.getString("email"));
						 MyOrganizationObjectCombine.setCountry(obj.getString("country"));
						 // profile_picture arrives as Base64 text; the decoded bytes become a
						 // Bitmap, and the raw string is kept as well. decodeByteArray returns
						 // null when the bytes are not an image.
						 byte[] bytes= Base64.decode(obj.getString("profile_picture"), Base64.DEFAULT);
						 Bitmap bitmap=BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
						 
						 MyOrganizationObjectCombine.setImage_pp(bitmap);
						 MyOrganizationObjectCombine.setProfile_picture(obj.getString("profile_picture"));
						 MyOrganizationObjectCombine.setDate_registered(obj.getString("date_registered"));
						 MyOrganizationObjectCombine.setLevel_in_matrix(obj.getString("level_in_matrix"));
						 MyOrganizationObjectCombine.setPhone(obj.getString("phone"));
						 MyOrganizationObjectCombineList.add(MyOrganizationObjectCombine);
					 }
					 showOrganizationDialog();

				}catch(Exception e){
					Toast.makeText(BackOfficeActivity.this, "Error while Loading Contacts", Toast.LENGTH_LONG).show();
				}
				
				// the adapter only exists once the contact dialog has been shown
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				// Dismissed last so the progress dialog stays up through parsing, whether or not
				// loading succeeded.
				pDialog.cancel();

			}
		}
@Override
public void onBackPressed() {
      
      // Pressing back records the home tab, brings up the device home screen, finishes, and then
      // System.exit ends the whole process.
      TabHistory.setCurrentTab("TAG_HOME",this);
  		Intent intent = new Intent(Intent.ACTION_MAIN);
  		intent.addCategory(Intent.CATEGORY_HOME);
  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		startActivity(intent);
  		finish();
      System.exit(0);
 }
}
