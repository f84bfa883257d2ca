/*
 * Login screen. It checks that both fields are filled, runs the login request off the UI thread,
 * and on success saves the user's session fields and a role flag to preferences before opening the
 * tab holder on Home. Register hands the typed QR key to RegistrationActivity. Get paid opens the
 * QR scanner with a marker extra and closes this screen.
 */
package com.beltario.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.beltario.utils.JSONParser;
import com.beltario.utils.TabHistory;
import com.beltario.utils.URLs;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/*
 * The launcher: sign in, register (with the sponsor's QR key) or get paid with CliXzz.
 *
 * Login: POST to URLs.url_login with params "username", "password".
 * Reply: {"success":1, "message":..., "user_id":..., "name": <fname lname>, "api_key":..., "bonus_clixzz":...,
 *         "qr_code_image": <Base64 PNG, the Qr_code_image registration sent>,
 *         "user_type": <as registration sends it: "normal" for a shopper, "amb", "auction_master",
 *                       "country_manager", "owner">}
 * A refusal: {"success":0, "message":...}.
 */
public class MainActivity extends Activity {
	private ProgressDialog pDialog;
	private EditText editText_username, editText_password, editText_qrkey;
	JSONParser jsonParser = new JSONParser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		editText_username = (EditText) findViewById(R.id.editText_username);
		editText_password = (EditText) findViewById(R.id.editText_password);
		editText_qrkey = (EditText) findViewById(R.id.editText_qrkey);
	}

	public void onClickLogin(View v) {
		// Blank-only input counts as empty because of trim. Only the first missing field is
		// flagged per tap.
		if (editText_username.getText().toString().trim().length() == 0) {
			editText_username.setError("Username is required.");
		} else if (editText_password.getText().toString().trim().length() == 0) {
			editText_password.setError("Password is required.");
		} else {
			// A new task is needed on every tap because an AsyncTask instance can execute only
			// once.
			new LoginTask().execute();
		}
	}

	public void onClickRegister(View v) {
		Intent i = new Intent(MainActivity.this, RegistrationActivity.class);
		// The key is trimmed and may be empty; registration receives it either way.
		i.putExtra("qrkey", editText_qrkey.getText().toString().trim());
		startActivity(i);
	}

	public void onClickGetPaid(View v) {
		Intent i = new Intent(MainActivity.this, ScanQRtoGetPaidActivity.class);
		i.putExtra("getpaidbyclixzzz", "getpaidbyclixzzz");
		startActivity(i);
		finish();
	}

	/* Background login */
	class LoginTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is kept in the activity's field so that onPostExecute can close it.
			pDialog = new ProgressDialog(MainActivity.this);
			pDialog.setMessage("Logging in..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", editText_username.getText().toString().trim()));
			// The password is sent untrimmed, so its leading or trailing spaces count, although
			// the emptiness check above trims it.
			params.add(new BasicNameValuePair("password", editText_password.getText().toString()));

			JSONObject json = jsonParser.makeHttpRequest(URLs.url_login, "POST", params);
			// The reply goes back as a string, and onPostExecute parses it again on the UI thread.
			return json.toString();
		}

		@Override
		protected void onPostExecute(String json) {
			// The dialog is closed first, so it disappears on every outcome below.
			pDialog.cancel();
			try {
				JSONObject jObject = new JSONObject(json);
				// optInt logs 0 when "success" is missing. The getInt that follows then throws,
				// which lands in the catch.
				Log.e("JSONLOGIN", ":" + jObject.optInt("success"));
				if (jObject.getInt("success") == 1) {
					// getString throws if any field is missing. Nothing is committed in that case,
					// and the generic error toast appears instead.
					SharedPreferences.Editor editor = getSharedPreferences("CL?ZZ_user", MODE_PRIVATE).edit();
					editor.putString("user_id", jObject.getString("user_id"));
					editor.putString("name", jObject.getString("name"));
					editor.putString("api_key", jObject.getString("api_key"));
					editor.putString("bonus_clixzz", jObject.getString("bonus_clixzz"));
					editor.putString("qr_code_image", jObject.getString("qr_code_image"));
					editor.commit();

					String user_type = jObject.getString("user_type");
					// The role is matched case-insensitively: "owner" gives owner,
					// "auction_master" or "country_manager" gives manager, and anything else,
					// including "normal" and "amb", gives shopper. TabHolderActivity checks for
					// "owner" to choose the home fragment.
					String loginwhat = "shopper";
					if (user_type.equalsIgnoreCase("owner")) {
						loginwhat = "owner";
					} else if (user_type.equalsIgnoreCase("auction_master") || user_type.equalsIgnoreCase("country_manager")) {
						loginwhat = "manager";
					}
					getSharedPreferences("CheckWhoseLogin", Context.MODE_PRIVATE).edit().putString("loginwhat", loginwhat).commit();

					// The Home tab is set before launch so that TabHolderActivity builds the home
					// fragment instead of forwarding.
					TabHistory.setCurrentTab("TAG_HOME", MainActivity.this);
					Intent i = new Intent(MainActivity.this, TabHolderActivity.class);
					startActivity(i);
					finish();
				} else {
					// A refusal shows the server's message and leaves the screen open for another
					// try.
					Toast.makeText(MainActivity.this, "" + jObject.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// Unparseable replies and missing keys both end here.
				Toast.makeText(MainActivity.this, "Error while logging in. Please try again.", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}
}
