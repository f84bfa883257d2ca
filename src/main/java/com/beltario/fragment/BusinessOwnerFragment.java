/*
 * Shows a Google map of nearby people fetched from a server, and lets the user open a profile
 * dialog from a marker to call or text that person. When the view is created, the fragment reads
 * the stored user details, starts the map, takes one position fix from GPSTracker, shows a
 * progress dialog and launches DownloadDataTask. The task posts the position and the stored user
 * id, then parses the reply into userList. StringToLatLng turns each located entry into a marker
 * and records its data in extraMarkerInfo under the marker id, which the marker click listener
 * reads back. StringToLatLng then centers the camera, adds the user's own marker and closes the
 * progress dialog.
 */
package com.beltario.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltario.activity.R;
import com.beltario.utils.FindAJoggingPartnerObject;
import com.beltario.utils.GPSTracker;
import com.beltario.utils.URLs;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the location and camera listener interfaces; setUpMap registers this fragment as the
 * location listener.
 */
public class BusinessOwnerFragment extends Fragment implements 
GoogleMap.OnMyLocationChangeListener,
GoogleMap.OnCameraChangeListener{
	/**
	 * Position taken once from GPSTracker in onCreateView. It is sent to the server, centers the
	 * camera and places the user's first marker; later location changes do not update it.
	 */
	private  double lati, longi;
	/**
	 * Raw server reply, set in onPostExecute and parsed by convertJSON.
	 */
	private String data;
    GoogleMap map;
    MapView mapView;
	/**
	 * One map per person with keys fullname, email, username, country, lat, long, user_type,
	 * mobile and profile_picture; the list is rebuilt from scratch on each parse.
	 */
	ArrayList<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();
	/**
	 * Maps a marker id to the person map it was built from, so the click listener can find the
	 * profile data.
	 */
	HashMap<String, HashMap> extraMarkerInfo = new HashMap<String, HashMap>();
	/**
	 * Markers created for people; the click listener opens a dialog only for markers in this list,
	 * so the user's own marker opens none.
	 */
	private ArrayList<Marker> myMarker = new ArrayList<Marker>();
	/**
	 * Number of the last clicked person, read by the call and sms buttons and by Action when they
	 * run, not when the dialog is built.
	 */
	private String phoneNumber ="";
	private ProgressDialog progress_dialog;
	private String userID, username,useremail,userbday;
	private SharedPreferences sharedPref;
	private int agevalue;
	private BitmapDescriptor youIcon; 
	private String currentLocation = "";
	/**
	 * Null until StringToLatLng runs; onMyLocationChange does nothing while it is null.
	 */
	private Marker myLocationMarker = null;
	/**
	 * Screen density, used as the target density in adjustImage.
	 */
	protected int mDpi = 0;
	/**
	 * Declares no methods; onAttach keeps the activity as this type only when it implements it.
	 */
	public interface ResultsListener {
		
	}
	
	ResultsListener mCallback;
	
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        
    	// Both reads below use the same preferences file; missing string keys give null and a
    	// missing age gives 0.
    	sharedPref = getActivity().getSharedPreferences("Facebook",
				Context.MODE_PRIVATE);

		username = sharedPref.getString("fbName", null);
		userID = sharedPref.getString("fbId", null);
		useremail = sharedPref.getString("fbEmail", null);
		userbday = sharedPref.getString("fbBirthday", null);
		
		sharedPref = getActivity().getSharedPreferences("Facebook", Context.MODE_PRIVATE);
		agevalue = sharedPref.getInt("age", 0);
		
		mapView =(MapView) rootView.findViewById(R.id.map);
        // MapView needs its lifecycle forwarded, and onCreate must run before getMap; the
        // initializer must run before any BitmapDescriptorFactory call, such as the icons built
        // later.
        mapView.onCreate(savedInstanceState);
        MapsInitializer.initialize(getActivity());
        
        map =mapView.getMap();
        
        setUpMap();
      
      // Takes a single fix at creation time; whatever coordinates the tracker holds now are what
      // get sent and shown.
      GPSTracker gpsTracker = new GPSTracker(
				getActivity());
		lati = gpsTracker.latitude;
		longi = gpsTracker.longitude;
        // Indeterminate dialog that stays up until StringToLatLng cancels it after the download
        // finishes, including when parsing fails.
        progress_dialog = ProgressDialog.show(getActivity(), "Scanning",
                "Scanning for Users", true);
		
		mDpi = getResources().getDisplayMetrics().densityDpi;

        
        RadioGroup rgViews = (RadioGroup) rootView.findViewById(R.id.rg_views);
        rgViews.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The satellite choice uses the hybrid type, so roads and labels are drawn over
				// the imagery.
				if (checkedId == R.id.rb_normal) {	
					map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				} else if (checkedId == R.id.rb_satellite) {
					map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				} else if (checkedId == R.id.rb_terrain) {
					map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				}
			}
        });
    	
     
    	map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Only markers created for people match; on a match, the profile map stored for
				// that marker id drives the dialog.
				for (Marker t: myMarker) {
		               if (marker.equals(t)) {
		            	  HashMap<String, String> marker_data =  extraMarkerInfo.get(marker.getId().toString());
		            	  String profilePicture = marker_data.get("profile_picture");
		            	  // The profile picture arrives as Base64 text; if the bytes do not decode
		            	  // to an image, decodeByteArray gives null and the image view keeps its
		            	  // layout default.
		            	  byte[] decodedString = Base64.decode(profilePicture, Base64.DEFAULT);
							Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0,
									decodedString.length);
							
		            	  // Stored in the field so the button listeners below dial the number of
		            	  // the person opened most recently.
		            	  phoneNumber =  marker_data.get("mobile");
		            	    final Dialog dialog = new Dialog(getActivity());
	            			// Not cancelable by back; tapping the profile layout closes it.
	            			dialog.setCancelable(false);
	            			
	            			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            			
	            			dialog.setContentView(R.layout.findajoggingpartner_profile);
	            			ImageView userImage = (ImageView) dialog.findViewById(R.id.find_userImage);
	            			TextView textView_findname = (TextView) dialog.findViewById(R.id.textView_findname);
		            		TextView textView_country= (TextView) dialog.findViewById(R.id.textView_country);
		            		TextView textview_emailmap= (TextView) dialog.findViewById(R.id.textview_emailmap);
		            		TextView textView_usertypemap= (TextView) dialog.findViewById(R.id.textView_usertypemap);
		            		TextView textview_phonemap= (TextView) dialog.findViewById(R.id.textview_phonemap);
		            		
			            		if(bitmap !=null){
			            			userImage.setImageBitmap(bitmap);
			            		}
			            		
			            		String usertype = marker_data.get("user_type");
			            		String finalusertype;
			            		// Any user type other than normal or amb is shown as Area Manager.
			            		if(usertype.equalsIgnoreCase("normal")){
			            			finalusertype = "Shopper";
			            		}else if(usertype.equalsIgnoreCase("amb")){
			            			finalusertype = "Ambassador";
			            		}else{
			            			finalusertype = "Area Manager";
			            		}
			            		
			            		
			            		textView_findname.setText(marker_data.get("fullname"));
			            		textView_country.setText(marker_data.get("country"));
			            		textview_emailmap.setText(marker_data.get("email"));
			            		textView_usertypemap.setText(finalusertype);
			            		textview_phonemap.setText(marker_data.get("mobile"));
			            		
			            		RelativeLayout RelativeLayout_mapprofile = (RelativeLayout) dialog.findViewById(R.id.RelativeLayout_mapprofile);
			            		RelativeLayout_mapprofile.setOnClickListener(new android.view.View.OnClickListener(){

									@Override
									public void onClick(View v) {
										dialog.cancel();
									}
			            			
			            		});
	            			
	            			Button call = (Button) dialog.findViewById(R.id.button_findcall);
	            			call.setOnClickListener( new android.view.View.OnClickListener(){

								@Override
								public void onClick(View v) {
									// ACTION_CALL places the call directly rather than opening the
									// dialer, so the app needs the CALL_PHONE permission.
									Intent callIntent = new Intent(Intent.ACTION_CALL);
									  callIntent.setData(Uri.parse("tel:" + phoneNumber));
									  startActivity(callIntent);
								}
	            				
	            			});
	            			
	            			Button sms = (Button) dialog.findViewById(R.id.button_findsms);
	            			sms.setOnClickListener( new android.view.View.OnClickListener(){

								@Override
								public void onClick(View v) {
									startActivity(new Intent(Intent.ACTION_VIEW,  
											Uri.parse("sms:" + phoneNumber))); 
								}
	            				
	            			});
	            			
	            			TextView name = (TextView) dialog.findViewById(R.id.textView_findname);
	            			name.setText(marker_data.get("fullname"));
	            			dialog.show();
		               }
		           }
				
				// Returning false keeps the map's default marker handling, so the info window
				// still opens and the camera moves to the marker alongside the dialog.
				return false;
			}
    		
    	});
    	   
        youIcon = BitmapDescriptorFactory.fromResource(R.drawable.pinred);
        
        Log.e("latitude", String.valueOf(lati));
        Log.e("long", String.valueOf(longi));
        // Started last so the listeners and the own-location icon are ready when the results come
        // back on the UI thread.
        new DownloadDataTask().execute(URLs.url_map);
    	return rootView;
    }
	
    /**
     * Called from onCreateView and again on every resume; it enables the my-location layer and its
     * button, and makes this fragment the location listener.
     */
    private void setUpMap() {
        // For showing a move to my loction button
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.setMyLocationEnabled(true);
        
        map.setOnMyLocationChangeListener(this);
    }
    
	@Override
	public void onResume() {
		// Each lifecycle callback must be passed on to the MapView for the map to render, pause
		// and release its resources.
		mapView.onResume();
		super.onResume();
		setUpMap();
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	
	@Override
	public void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		 mapView.onSaveInstanceState(outState);
	}
    
    
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		try{
			// If the activity does not implement ResultsListener, the cast failure is swallowed
			// and mCallback stays null.
			mCallback = (ResultsListener) activity;
		}catch (ClassCastException e){
			
		}
	}
	
	
	/**
	 * Builds markers from userList: entries with an empty lat are logged and skipped, normal users
	 * get the blue pin, amb users get the green one, and other types get no marker. Each marker
	 * goes into myMarker and is recorded in extraMarkerInfo under its id.
	 */
	private void StringToLatLng(){
		LatLng UserCurLoc = new LatLng(lati, longi);

		try{
    		BitmapDescriptor shopperpin = BitmapDescriptorFactory.fromResource(R.drawable.pinblue);
    		BitmapDescriptor ambassadorpin = BitmapDescriptorFactory.fromResource(R.drawable.pingreen);
    		BitmapDescriptorFactory.fromResource(R.drawable.pinyellow);
    		
    		// Any exception inside the loop, such as a lat that is not a number, ends the loop
    		// there; markers already drawn stay, and the camera move, own marker and dialog
    		// dismissal below still run.
    		for (HashMap<String, String> people : userList) {
    			if(!(people.get("lat").equalsIgnoreCase("")))
    			{
    			String user_type = people.get("user_type");
    				Log.e("user_type", people.get("user_type"));
                if (user_type.equalsIgnoreCase("normal")) {
                		Marker m = map.addMarker(new MarkerOptions()
		                .title(people.get("fullname"))
		                .snippet(people.get(FindAJoggingPartnerObject.email) + "  "
		                		+"  "+people.get(FindAJoggingPartnerObject.age)+ " yrs old")
	                    .icon(shopperpin)
	                    .position(
	                            new LatLng(Double.parseDouble(people
	                                    .get("lat")), Double
	                                    .parseDouble(people.get("long")))
	                                    ));
              		myMarker.add(m);
              		extraMarkerInfo.put(m.getId(), people);
                }
                if (user_type.equalsIgnoreCase("amb")) {
            		Marker m = map.addMarker(new MarkerOptions()
                    .title(people.get(FindAJoggingPartnerObject.fullname))
                    .snippet(people.get(FindAJoggingPartnerObject.email) + "  "
                    		+"  "+people.get(FindAJoggingPartnerObject.age)+ " yrs old")
                    .icon(ambassadorpin)
                    .position(
                            new LatLng(Double.parseDouble(people
                                    .get(FindAJoggingPartnerObject.lat)), Double
                                    .parseDouble(people.get(FindAJoggingPartnerObject.longg)))
                                    ));
            		myMarker.add(m);
            		
            		extraMarkerInfo.put(m.getId(), people);
    			}
    			}else{
    				Log.e("WALANG LOCATION","NO LOCATION");
    				
    			}
            }
    	}catch (Exception e){
    		Log.d("StringToLatLng-Exception", ":"+e.getMessage());
    	}
    		// Centers on the creation-time fix at zoom 15, not on the people.
    		map.moveCamera(CameraUpdateFactory.newLatLngZoom(UserCurLoc, 15));
    		
    		SharedPreferences prefs =   getActivity().getSharedPreferences("CL?ZZ_user", Context.MODE_PRIVATE);
			String name = prefs.getString("name", "");
    		
    		 // The title is the name from the user preferences file, or empty if none is stored.
    		 myLocationMarker = map
    			    .addMarker(new MarkerOptions()
    				    .title(name)
    				    .icon(youIcon)
    				    .position(new LatLng(lati, longi))
    			    );    		   
    		 myLocationMarker .showInfoWindow();
    		
    		// Closes the scanning dialog opened in onCreateView.
    		if (progress_dialog.isShowing()) {
				progress_dialog.cancel();
	    	} 
		
	}
	
	    /**
	     * Choice 1 calls and choice 2 texts the stored phoneNumber; any other value does nothing,
	     * and the argument is returned unchanged. If the activity fails to start, a toast is shown
	     * instead.
	     */
	    public int Action(int choice){
	    	
			switch (choice) {
			// call
			case 1:
				try {
					if (phoneNumber == null) {
						Toast.makeText(getActivity(),
								"This person dont have number!", Toast.LENGTH_SHORT).show();
					} else {
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:" + phoneNumber));
						startActivity(callIntent);
					}
				} catch (Exception e) {
					Toast.makeText(getActivity(),
							"This person dont have number!",Toast.LENGTH_SHORT).show();
				}
				break;

			// sms
			case 2:
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("sms:" + phoneNumber)));
				} catch (Exception e) {
					Toast.makeText(getActivity(),
							"This person dont have number!", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}

			return choice;
		}
	    
	    /**
	     * Computes great-circle distance with the haversine formula on a 6371 km sphere and
	     * returns it in whole miles. Each conversion rounds through the "####" pattern and parses
	     * the result back, and miles are derived from the already rounded kilometres. Example: 2.6
	     * km rounds to 3, and 3 × 0.621 = 1.863 rounds to 2, which is returned.
	     */
	    public int CalculationByDistance(LatLng StartP, LatLng EndP) {
			int Radius = 6371;// radius of earth in Km
			double lat1 = StartP.latitude;
			double lat2 = EndP.latitude;
			double lon1 = StartP.longitude;
			double lon2 = EndP.longitude;
			double dLat = Math.toRadians(lat2 - lat1);
			double dLon = Math.toRadians(lon2 - lon1);
			// a is the haversine of the central angle; c = 2·asin(√a) turns it into the angle in
			// radians, so Radius × c gives kilometres.
			double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
					+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
					* Math.sin(dLon / 2) * Math.sin(dLon / 2);
			double c = 2 * Math.asin(Math.sqrt(a));
			double valueResult = Radius * c;
			double km = valueResult / 1;
			// The pattern has no fraction digits and no grouping, so each value formats as a plain
			// integer string (half-even rounding) that Integer.valueOf can parse.
			DecimalFormat newFormat = new DecimalFormat("####");
			int kmInDec = Integer.valueOf(newFormat.format(km));
			// Metres are only logged; the result depends on kilometres alone, through the rounded
			// km value.
			double meter = valueResult * 1000;
			int meterInDec = Integer.valueOf(newFormat.format(meter));
			double miles = kmInDec * 0.621;
			int finalMiles = Integer.valueOf(newFormat.format(miles));
			Log.i("Radius Value", valueResult + "   Miles  " + finalMiles
					+ " Meter   " + meterInDec);
			return finalMiles;
		}
	    
    	/**
    	 * Replaces the own-location marker with a new one at the reported position instead of
    	 * moving it, and reads the name again each time; lati and longi are left unchanged.
    	 */
    	public void onMyLocationChange(Location location) {
			 if(myLocationMarker != null) {
				 myLocationMarker.remove();
			     
			    SharedPreferences prefs =   getActivity().getSharedPreferences("CL?ZZ_user", Context.MODE_PRIVATE);
				String name = prefs.getString("name", "");
		    	  myLocationMarker = map.addMarker(new MarkerOptions()
				    .title(name)
				    .icon(youIcon)
				    .position(new LatLng(
                    		location.getLatitude(),
                    		location.getLongitude())));
	           myLocationMarker .showInfoWindow();
			 }
            }
	    
    	
    		/**
    		 * Reports the camera zoom in toasts; currentZoom starts at -1 on every call, so any
    		 * real zoom passes the check and both toasts show.
    		 */
    		public void onCameraChange(CameraPosition pos){
    			float currentZoom = -1;
    			if (pos.zoom!=currentZoom)
    				{
    					currentZoom= pos.zoom;
    					Toast.makeText(getActivity(), "Current Zoom:"+"equals", Toast.LENGTH_LONG).show();
    			}
    			Toast.makeText(getActivity(), "Current Zoom:"+currentZoom, Toast.LENGTH_SHORT).show();
    		}
    	
    	 /**
    	  * Runs the request off the UI thread and hands the reply to convertJSON on the UI thread.
    	  */
    	 class DownloadDataTask extends AsyncTask<String, Void, String> {
			
			ProgressDialog dialog = null;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... urls) {
				String responseText = "";
				
	            HttpClient httpClient = new DefaultHttpClient();
	            currentLocation = String.valueOf(lati)+","+String.valueOf(longi);

	    		try {
					// Sends a form-encoded UTF-8 POST of user_id (empty if not stored), longitude
					// and latitude to the given URL.
					HttpPost httpPost = new HttpPost(new URI(urls[0]));
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					SharedPreferences prefs =   getActivity().getSharedPreferences("CL?ZZ_user", Context.MODE_PRIVATE);
					String user_id = prefs.getString("user_id", "");
					nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
					nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(longi)));
					nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(lati)));
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpResponse response = httpClient.execute(httpPost);
					if (response != null) {
						responseText = EntityUtils.toString(response.getEntity(),"UTF-8");
					} 
					else {
						Log.i("login", "got a null response");
					}
				} catch (IOException e) {
					Log.e("error", e.getMessage());
				} 
	    		catch (URISyntaxException e) {
	    			Log.e("error1", e.getMessage());
				}
				// Releases the client's connections after the request, whether it succeeded or hit
				// one of the errors caught above.
				httpClient.getConnectionManager().shutdown();
				return responseText;
			}
			
			@Override
			protected void onPostExecute(String result) {
				// The fragment may have been detached while the request ran; the toasts and
				// preference reads that follow need an activity, so the reply is dropped.
				if (getActivity() == null) return;
				data = result;
				Log.e("data", "data:"+ data);
				convertJSON();
			}
			
			@SuppressWarnings({"rawtypes", "unchecked"})
			private void convertJSON() {
				// Starts from an empty list so a repeated download does not duplicate people.
				userList.clear();
				try {
					JSONObject jsonobj = new JSONObject(data);
					// Expects an object holding a people array; a missing array or a malformed
					// reply jumps to the catch, keeping the entries added so far.
					JSONArray jsonarray = jsonobj.getJSONArray("people");
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject obj = jsonarray.getJSONObject(i);
						//get the details
						if (!obj.isNull("fullname")) {
							String name = obj.getString("fullname");
							String email = obj.getString("email");
							String latitude_ = obj.getString("latitude");
							String longhitude_ = obj.getString("longitude");
							// Raw type, hence the suppressed warnings; every value stored is a
							// string from getString.
							HashMap listOfJoggersInfo = new HashMap();
							listOfJoggersInfo.put("fullname",name);
							listOfJoggersInfo.put("email",email);
							listOfJoggersInfo.put("username",obj.getString("username"));
							listOfJoggersInfo.put("country",obj.getString("country"));
							listOfJoggersInfo.put("lat",latitude_);
							listOfJoggersInfo.put("long",longhitude_);
							listOfJoggersInfo.put("user_type",obj.getString("user_type"));
							listOfJoggersInfo.put("mobile",obj.getString("mobile"));
							listOfJoggersInfo.put("profile_picture",obj.getString("profile_picture"));
							userList.add(listOfJoggersInfo);
						}
					}				
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "Error while loading the members. Please try again.", Toast.LENGTH_SHORT).show();
				}
				// Runs even after a parse error, so the own marker is placed and the progress
				// dialog closed in every case that reaches here.
				StringToLatLng();
			}
		}
 		/**
 		 * Rescales a bitmap from its own density to the screen density, rounding each side to the
 		 * nearest pixel by adding half the source density before the integer division. Example: a
 		 * 100 px wide bitmap at 160 dpi on a 480 dpi screen gives (100×480 + 80) / 160 = 300 px.
 		 */
 		protected Bitmap adjustImage(Bitmap a)
		{
			int density = a.getDensity();
			// A bitmap already at the screen density is returned as it is.
			if (density != mDpi)
			{
				int width = (a.getWidth() * mDpi + (density / 2)) / density;
				int height = (a.getHeight() * mDpi + (density / 2)) / density;
				a = Bitmap.createScaledBitmap(a, width, height, true);
				a.setDensity(mDpi);
			}
			return a;
		} 	    	
}
