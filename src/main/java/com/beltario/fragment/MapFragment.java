/*
 * Shows the user's position and nearby users as colored pins on a Google map. When the view is
 * created, it reads one GPS fix, shows a progress dialog and starts DownloadDataTask, which posts
 * the user id and coordinates to the map endpoint. On the UI thread the JSON reply fills userList,
 * and StringToLatLng turns each entry into a marker, centers the camera and adds the user's own
 * red pin before closing the dialog. lati and longi are read once when the view is created and
 * feed the request, the camera and the first own marker; later GPS updates only move that own
 * marker.
 */
package com.beltario.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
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
 * Registers itself as the map's location-change listener in setUpMap, so location updates arrive
 * in onMyLocationChange.
 */
public class MapFragment extends Fragment implements
		GoogleMap.OnMyLocationChangeListener,
		GoogleMap.OnCameraChangeListener {
	GoogleMap map;
	private double lati, longi;
	private String data;
	ArrayList<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();
	/**
	 * Maps a marker id to the user entry it was built from, so a marker can be traced back to its
	 * server data.
	 */
	HashMap<String, HashMap> extraMarkerInfo = new HashMap<String, HashMap>();
	private ProgressDialog progress_dialog;
	MapView mapView;

	private ArrayList<Marker> myMarker = new ArrayList<Marker>();
	private String currentLocation = "";
	/**
	 * Stays null until the first download has been drawn, which is what gates onMyLocationChange.
	 */
	private Marker myLocationMarker = null;
	private BitmapDescriptor youIcon;

	public interface ResultsListener {

	}

	ResultsListener mCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host activity does not implement ResultsListener, the ClassCastException is
			// swallowed and mCallback stays null.
			mCallback = (ResultsListener) activity;
		} catch (ClassCastException e) {

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootview = inflater.inflate(R.layout.fragment_map, container,
				false);
		mapView = (MapView) rootview.findViewById(R.id.map);
		// MapView needs onCreate before getMap, and it needs the lifecycle calls forwarded below
		// (resume, pause, destroy, low memory, save state).
		mapView.onCreate(savedInstanceState);

		// Gets to GoogleMap from the MapView and does initialization stuff
		MapsInitializer.initialize(getActivity());
		map = mapView.getMap();
		setUpMap();

		GPSTracker gpsTracker = new GPSTracker(getActivity());
		// The GPS fix is sampled once here; the download and the first camera position use these
		// values, not later fixes.
		lati = gpsTracker.latitude;
		longi = gpsTracker.longitude;
		// Left showing until StringToLatLng finishes drawing markers.
		progress_dialog = ProgressDialog.show(getActivity(), "Scanning",
				"Scanning for Users", true);
		// Screen density, which adjustImage uses as the scaling target.
		mDpi = getResources().getDisplayMetrics().densityDpi;
		RadioGroup rgViews = (RadioGroup) rootview.findViewById(R.id.rg_views);
		rgViews.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_normal) {
					map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				} else if (checkedId == R.id.rb_satellite) {
					// The "satellite" option selects the hybrid type, which shows satellite
					// imagery with road labels.
					map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				} else if (checkedId == R.id.rb_terrain) {
					map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				}
			}
		});

		youIcon = BitmapDescriptorFactory.fromResource(R.drawable.pinred);

		Log.e("latitude", String.valueOf(lati));
		Log.e("long", String.valueOf(longi));
		// Started after lati and longi are set, because doInBackground reads them to build the
		// request.
		new DownloadDataTask().execute(URLs.url_map);

		return rootview;
	}

	private void setUpMap() {
		map.getUiSettings().setMyLocationButtonEnabled(true);
		map.setMyLocationEnabled(true);
		map.setOnMyLocationChangeListener(this);
	}

	@Override
	public void onResume() {
		mapView.onResume();
		super.onResume();
		// Re-applies the my-location settings and listener each time the fragment comes back to
		// the foreground.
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

	class DownloadDataTask extends AsyncTask<String, Void, String> {

		ProgressDialog dialog = null;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... urls) {
			HttpClient httpClient = new DefaultHttpClient();
			String responseText = "";
			// Kept as "lat,long" text from the single fix taken in onCreateView.
			currentLocation = String.valueOf(lati) + "," + String.valueOf(longi);

			try {

				HttpPost httpPost = new HttpPost(new URI(urls[0]));

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The user id comes from the app's private user preferences; when absent, an empty
				// id is sent.
				String user_id = getActivity().getSharedPreferences(
						"CL?ZZ_user", Context.MODE_PRIVATE).getString("user_id", "");
				nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
				nameValuePairs.add(new BasicNameValuePair("longitude", String
						.valueOf(longi)));
				nameValuePairs.add(new BasicNameValuePair("latitude", String
						.valueOf(lati)));

				// Sent as a UTF-8 form body with fields user_id, longitude and latitude.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));

				HttpResponse response = httpClient.execute(httpPost);
				if (response != null) {
					responseText = EntityUtils.toString(
							response.getEntity(), "UTF-8");
				} else {
					Log.i("login", "got a null response");

				}
			} catch (IOException e) {
				// On a network or URI error, responseText stays "", so convertJSON fails to parse
				// and no user markers are drawn. The own marker and camera move still happen.
				Log.e("error", e.getMessage());
			} catch (URISyntaxException e) {
				Log.e("error1", e.getMessage());
			}
			// Frees the client's connections on both the success path and the error path.
			httpClient.getConnectionManager().shutdown();

			return responseText;

		}

		protected void onPostExecute(String result) {
			// Skips all map work once the fragment is detached, because StringToLatLng needs the
			// activity for preferences.
			if (getActivity() == null) return;
			data = result;
			Log.e("data", "data:" + data);
			convertJSON();
		}

		private void convertJSON() {
			// Clears old entries so each download replaces the list rather than adding to it.
			userList.clear();
			try {
				JSONObject jobj = new JSONObject(data);
				// Expects {"people":[{"latitude","longitude","user_type"},...]}. A missing key or
				// bad element ends the loop, but entries already added are kept and still drawn.
				JSONArray jsonarray = jobj.getJSONArray("people");

				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject obj = jsonarray.getJSONObject(i);
					String latitude_ = obj.getString("latitude");
					String longhitude_ = obj.getString("longitude");

					// Each user is kept as text under the keys "lat", "long" and "user_type". The
					// coordinates are parsed to doubles only when the marker is built.
					HashMap<String, String> listOfJoggersInfo = new HashMap<String, String>();
					listOfJoggersInfo.put("lat",
							latitude_);
					listOfJoggersInfo.put("long",
							longhitude_);
					listOfJoggersInfo
							.put("user_type", obj.getString("user_type"));

					userList.add(listOfJoggersInfo);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Always runs, even after a parse failure, so the camera still centers on the user.
			StringToLatLng();
		}
	}

	/**
	 * Draws one marker per user whose "lat" is non-empty. The pin color and title come from
	 * user_type: "normal" gets a blue pin, "amb" green, and "auction_master" or "country_manager"
	 * yellow. Any other type gets no marker.
	 */
	private void StringToLatLng() {

		LatLng UserCurLoc = new LatLng(lati, longi);

		// One try wraps the whole loop, so a bad number or a missing field stops the remaining
		// users. Camera centering and the own marker below still run.
		try {

			BitmapDescriptor asmIcon = BitmapDescriptorFactory
					.fromResource(R.drawable.pinblue);
			BitmapDescriptor ambIcon = BitmapDescriptorFactory
					.fromResource(R.drawable.pingreen);
			BitmapDescriptor managerIcon = BitmapDescriptorFactory
					.fromResource(R.drawable.pinyellow);
			Log.e("USERLISTCOUNT", "" + String.valueOf(userList.size()));
			for (HashMap<String, String> user : userList) {
				if(!user.get("lat").equalsIgnoreCase("")){
				String user_type = user.get("user_type");
				Log.e("user_type", user.get("user_type"));
				if (user_type.equalsIgnoreCase("normal")) {
					Marker marker = map.addMarker(new MarkerOptions()
							.title("Shopper")
							.icon(asmIcon)
							.position(
									new LatLng(Double.parseDouble(user
											.get("lat")),
											Double.parseDouble(user
													.get("long")))));
					myMarker.add(marker);
					// Records the marker id so the marker can be traced back to its source map.
					extraMarkerInfo.put(marker.getId(), user);
				}

				if (user_type.equalsIgnoreCase("amb")) {
					Marker marker = map.addMarker(new MarkerOptions()
							.title("Ambassador")
							.icon(ambIcon)
							.position(
									new LatLng(Double.parseDouble(user
											.get(FindAJoggingPartnerObject.lat)),
											Double.parseDouble(user
													.get(FindAJoggingPartnerObject.longg)))));
					myMarker.add(marker);
					extraMarkerInfo.put(marker.getId(), user);
				}

				if (user_type.equalsIgnoreCase("auction_master")) {
					Marker marker = map.addMarker(new MarkerOptions()
							.title("Area Manager")
							.icon(managerIcon)
							.position(
									new LatLng(Double.parseDouble(user
											.get(FindAJoggingPartnerObject.lat)),
											Double.parseDouble(user
													.get(FindAJoggingPartnerObject.longg)))));
					myMarker.add(marker);
					extraMarkerInfo.put(marker.getId(), user);
				}
                if(user_type.equalsIgnoreCase("country_manager")){
                    Marker marker = map.addMarker(new MarkerOptions()
                            .title("Country Manager")
                            .icon(managerIcon)
                            .position(
                                    new LatLng(Double.parseDouble(user
                                            .get(FindAJoggingPartnerObject.lat)),
                                            Double.parseDouble(user
                                                    .get(FindAJoggingPartnerObject.longg)))));
                    myMarker.add(marker);
                    extraMarkerInfo.put(marker.getId(), user);
                }
				}else{
					Log.e("WALANG LOCATION","NO LOCATION");
				}
			}
		} catch (Exception e) {
			Log.d("StringToLatLng-Exception", ":" + e.getMessage());
		}
		// Zoom 15 centers on the single GPS fix, not on the users' markers.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(UserCurLoc, 15));

		String name = getActivity().getSharedPreferences(
				"CL?ZZ_user", getActivity().MODE_PRIVATE)
				.getString("name", "");

		// The own marker is titled with the stored user name, and its info window is opened so the
		// name shows at once.
		myLocationMarker = map.addMarker(new MarkerOptions().title(name)
				.icon(youIcon).position(new LatLng(lati, longi)));
		myLocationMarker.showInfoWindow();
		
		// Closes the scanning dialog opened in onCreateView once drawing has finished.
		if(progress_dialog.isShowing()){
			progress_dialog.cancel();
		}
	}

	/**
	 * Computes haversine distance on a 6371 km sphere and returns whole miles. The kilometers are
	 * rounded first (DecimalFormat uses half-even rounding) and then multiplied by 0.621. Example:
	 * (0,0) to (0,1) gives c ≈ 0.017453 and about 111.19 km, which rounds to 111; 111 × 0.621 =
	 * 68.931, which rounds to 69.
	 */
	public int CalculationByDistance(LatLng StartP, LatLng EndP) {
		int Radius = 6371;// radius of earth in Km
		double lat1 = StartP.latitude;
		double lat2 = EndP.latitude;
		double lon1 = StartP.longitude;
		double lon2 = EndP.longitude;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2)
				* Math.sin(dLon / 2);
		double c = 2 * Math.asin(Math.sqrt(a));
		double valueResult = Radius * c;
		double km = valueResult / 1;
		DecimalFormat newFormat = new DecimalFormat("####");
		// Integer.valueOf parses the formatted text; "####" has no grouping separator, so the text
		// stays parseable.
		int kmInDec = Integer.valueOf(newFormat.format(km));
		double meter = valueResult * 1000;
		int meterInDec = Integer.valueOf(newFormat.format(meter));
		double miles = kmInDec * 0.621;
		int finalMiles = Integer.valueOf(newFormat.format(miles));
		Log.i("Radius Value", "" + valueResult + "   Miles  " + finalMiles
				+ " Meter   " + meterInDec);

		return finalMiles;
	}

	@Override
	public void onMyLocationChange(Location location) {
		// Before the first download is drawn there is no own marker, so location updates are
		// ignored until then.
		if (myLocationMarker != null) {
			// The old pin is removed before the new one is added, so only one own marker exists at
			// a time.
			myLocationMarker.remove();
			String name = getActivity().getSharedPreferences(
					"CL?ZZ_user", getActivity().MODE_PRIVATE)
					.getString("name", "");
			myLocationMarker = map.addMarker(new MarkerOptions().title(name)
					.icon(youIcon)
					.position(new LatLng(location.getLatitude(), location.getLongitude())));
			myLocationMarker.showInfoWindow();
		}
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		float currentZoom = -1;
		if (position.zoom != currentZoom) {
			currentZoom = position.zoom;
			Toast.makeText(getActivity(), "Current Zoom:"+"equals",
					Toast.LENGTH_LONG).show();
		}
		Toast.makeText(getActivity(), "Current Zoom:"+currentZoom,
				Toast.LENGTH_SHORT).show();
	}

	protected int mDpi = 0;

	/**
	 * Rescales a bitmap from its own density to the screen density, rounding to the nearest pixel.
	 * Example: 48 px at 160 dpi on a 480 dpi screen gives (48×480 + 80) / 160 = 144. A bitmap
	 * already at mDpi is returned unchanged.
	 */
	protected Bitmap adjustImage(Bitmap bitmap) {
		final int dpi = bitmap.getDensity();
		if (dpi != mDpi) {
			final int scaledWidth = ((bitmap.getWidth() * mDpi) + (dpi / 2))
					/ dpi;
			final int scaledHeight = ((bitmap.getHeight() * mDpi) + (dpi / 2))
					/ dpi;

			final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
					scaledWidth, scaledHeight, true);
			scaledBitmap.setDensity(mDpi);
			bitmap = scaledBitmap;
		}
		return bitmap;
	}

}
