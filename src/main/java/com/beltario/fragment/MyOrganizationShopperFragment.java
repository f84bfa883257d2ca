/*
 * Lists the signed-in user's organization members. A background task posts the stored user_id and
 * fills a list that the adapter already holds. Tapping a member offers to call or text their
 * phone. The list object is only cleared and refilled, never replaced, so the adapter built in
 * onCreateView sees every load.
 */
package com.beltario.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.beltario.activity.R;
import com.beltario.adapter.MyOrganizationShopperAdapter;
import com.beltario.objects.MyOrganizationObject;
import com.beltario.utils.JSONParser;
import com.beltario.utils.URLs;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrganizationShopperFragment extends Fragment {

	private MyOrganizationShopperAdapter adapter;
	private List<MyOrganizationObject> myOrganizationObjectList = new ArrayList<MyOrganizationObject>();
	JSONParser jsonParser = new JSONParser();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.downline, container, false);
		// Starting the task before the adapter exists works because onPostExecute runs later on
		// the UI thread, after onCreateView has returned.
		new OrganizationTask().execute();

		ListView list = (ListView) rootView.findViewById(R.id.list);
		// The adapter keeps this same list instance, which is why onPostExecute refills it in
		// place.
		adapter = new MyOrganizationShopperAdapter(getActivity(), myOrganizationObjectList);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyOrganizationObject item = (MyOrganizationObject) parent.getItemAtPosition(position);
				// The phone number is copied to a final local so the dialog's button listeners can
				// capture it.
				final String phone = item.getPhone();
				new AlertDialog.Builder(getActivity()).setTitle("Contact " + item.getName())
						.setMessage("Please choose an option")
						.setPositiveButton("Call", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// ACTION_CALL dials immediately without the dialer screen, which
								// the platform permits only with the call-phone permission.
								Intent callIntent = new Intent(Intent.ACTION_CALL);
								callIntent.setData(Uri.parse("tel:" + phone));
								startActivity(callIntent);
							}
						})
						.setNegativeButton("SMS", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// An sms: URI opens a messaging app addressed to the number.
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phone)));
							}
						}).setIcon(R.drawable.logo2).show();
			}
		});
		return rootView;
	}

	class OrganizationTask extends AsyncTask<String, String, String> {
		ProgressDialog pDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading Organization...");
			pDialog.setIndeterminate(false);
			// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// Reads the id saved at login from the user preferences. It is an empty string if none
			// was saved.
			String user_id = getActivity().getSharedPreferences("CL?ZZ_user", Context.MODE_PRIVATE).getString("user_id", "");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("user_id", user_id));
			JSONObject json = jsonParser.makeHttpRequest(URLs.url_organization_shopper, "POST", params);
			Log.e("ShopperOrganization", json.toString());
			return json.toString();
		}

		@Override
		protected void onPostExecute(String jo) {
			// Once the fragment is detached there is no context for toasts or the list, so the
			// reply is dropped.
			if (getActivity() == null) return;
			try {
				// The server's message is shown for success and failure alike. A missing message
				// is skipped silently.
				Toast.makeText(getActivity(), new JSONObject(jo).getString("message"), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
			// The list is cleared before parsing, so a failed reply leaves it empty rather than
			// showing stale members.
			myOrganizationObjectList.clear();
			try {
				// Any missing key aborts the loop and keeps only the members parsed before it.
				// With three entries and the second lacking "phone", only the first is listed.
				JSONArray jsonarrray = new JSONObject(jo).getJSONArray("organization");
				for (int i = 0; i < jsonarrray.length(); i++) {
					JSONObject obj = jsonarrray.getJSONObject(i);
					MyOrganizationObject myOrganizationObject = new MyOrganizationObject();
					myOrganizationObject.setUser_id(obj.getString("user_id"));
					myOrganizationObject.setName(obj.getString("name"));
					myOrganizationObject.setEmail(obj.getString("email"));
					myOrganizationObject.setCountry(obj.getString("country"));
					myOrganizationObject.setProfile_picture(obj.getString("profile_picture"));
					myOrganizationObject.setDate_registered(obj.getString("date_registered"));
					myOrganizationObject.setLevel_in_matrix(obj.getString("level_in_matrix"));
					myOrganizationObject.setPhone(obj.getString("phone"));
					myOrganizationObjectList.add(myOrganizationObject);
				}
			} catch (Exception e) {
			}
			// The list is redrawn before the dialog closes, even when parsing failed.
			adapter.notifyDataSetChanged();
			pDialog.dismiss();
		}
	}
}
