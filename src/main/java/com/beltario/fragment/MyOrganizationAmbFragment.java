/*
 * Lists the signed-in user's organization members and lets a member be called or texted.
 * onCreateView builds the list with an adapter backed by myOrganizationObjectList and starts
 * OrganizationTask. The task posts the stored user id to the organization endpoint, fills the
 * shared list from the "organization" array and notifies the adapter. Tapping a row opens a dialog
 * whose buttons launch a phone call or an SMS to that member's phone number.
 */
package com.beltario.fragment;

import android.app.AlertDialog;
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
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.beltario.activity.R;
import com.beltario.adapter.MyOrganizationAmbAdapter;
import com.beltario.objects.MyOrganizationAmbObject;
import com.beltario.utils.JSONParser;
import com.beltario.utils.URLs;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrganizationAmbFragment extends Fragment {

	private ListView list;
	private MyOrganizationAmbAdapter adapter;
	private String user_id = "", api_key;
	private List<MyOrganizationAmbObject> myOrganizationObjectList = new ArrayList<MyOrganizationAmbObject>();
	JSONParser jsonParser = new JSONParser();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.downline, container, false);
		// Started before the adapter is set, which works because onPostExecute runs on the UI
		// thread only after onCreateView has returned.
		new OrganizationTask().execute();
		SharedPreferences sp = getActivity().getSharedPreferences(
				"CL?ZZ_user", Context.MODE_PRIVATE);
		user_id = sp.getString("user_id", "");
		api_key = sp.getString("api_key", "");

		list = (ListView) rootView.findViewById(R.id.list);
		// The adapter shares myOrganizationObjectList, so the task changes the list in place and
		// then calls notifyDataSetChanged.
		adapter = new MyOrganizationAmbAdapter(getActivity(),
				myOrganizationObjectList);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				MyOrganizationAmbObject item = (MyOrganizationAmbObject) parent
						.getItemAtPosition(position);
				final String phone = item.getPhone();
				final String username = item.getName();
				new AlertDialog.Builder(
						getActivity()).setTitle("Contact " + username)
						.setMessage("Please choose an option")
						.setPositiveButton("Call", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,	int which) {
										// ACTION_CALL dials at once instead of opening the dialer,
										// which needs the CALL_PHONE permission.
										Intent callIntent = new Intent(
												Intent.ACTION_CALL);
										callIntent.setData(Uri.parse("tel:"
												+ phone));
										startActivity(callIntent);
									}
								})
								.setNegativeButton(
										"SMS",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// An sms: URI with ACTION_VIEW opens a messaging app
												// with the member's number filled in.
												Intent sendIntent = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse("sms:"
																+ phone));
												startActivity(sendIntent);
											}
										}).setIcon(R.drawable.logo2).show();

			}
		});
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	class OrganizationTask extends AsyncTask<String, String, String> {
		ProgressDialog pDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading Organization...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			SharedPreferences prefs = getActivity().getSharedPreferences(
					"CL?ZZ_user", Context.MODE_PRIVATE);
			// Reads user_id from preferences again here, rather than using the field set in
			// onCreateView.
			String user_id = prefs.getString("user_id", "");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("user_id", user_id));
			// getting JSON string from URL
			JSONObject json = jsonParser.makeHttpRequest(
					URLs.url_organization_ambassador, "POST", params);
			Log.e("AmbassadorOrganization", json.toString());

			// The reply is handed to the UI thread as text and parsed again there.
			return json.toString();
		}

		@Override
		protected void onPostExecute(String jo) {
			if (getActivity() == null) return;
			try {
				// Shows the server's "message" as a toast when present; a missing key is silently
				// skipped.
				JSONObject jb = new JSONObject(jo);
				Toast.makeText(getActivity(), jb.getString("message"),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {

			}

			JSONArray jsonarrray;
			myOrganizationObjectList.clear();
			try {
				// Any missing field or bad image stops the loop. The members read so far stay in
				// the list and are still shown.
				jsonarrray = new JSONObject(jo).getJSONArray("organization");
				for (int i = 0; i < jsonarrray.length(); i++) {
					JSONObject obj = jsonarrray.getJSONObject(i);
					MyOrganizationAmbObject myOrganizationObject = new MyOrganizationAmbObject();
					myOrganizationObject.setUser_id(obj.getString("user_id"));
					myOrganizationObject.setName(obj.getString("name"));
					myOrganizationObject.setEmail(obj.getString("email"));
					myOrganizationObject.setCountry(obj.getString("country"));

					// profile_picture is Base64 image data. It is decoded to a Bitmap for display
					// and also kept as the raw string.
					byte[] image_pp = Base64.decode(obj.getString("profile_picture"), Base64.DEFAULT);
					Bitmap img_pp = BitmapFactory.decodeByteArray(image_pp, 0, image_pp.length);

					myOrganizationObject.setImage_pp(img_pp);
					myOrganizationObject.setProfile_picture(obj.getString("profile_picture"));
					myOrganizationObject.setDate_registered(obj.getString("date_registered"));
					myOrganizationObject.setLevel_in_matrix(obj.getString("level_in_matrix"));
					myOrganizationObject.setPhone(obj.getString("phone"));

					myOrganizationObjectList.add(myOrganizationObject);
				}
			} catch (Exception e) {

			}

			adapter.notifyDataSetChanged();

			pDialog.dismiss();

		}

	}

}
