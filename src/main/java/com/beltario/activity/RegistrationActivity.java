/*
 * Collects sign-up details for a new account, checks them on the device, and posts them with a
 * generated QR code and an optional profile picture to a remote endpoint. onCreate starts
 * GetUserIDTask, which asks the server for a temporary user id and stores it in the private
 * preferences file; the date picker stores the chosen birth year, month and day in the same file.
 * onClickRegister checks the fields in a fixed order and, when a connection is reported, starts
 * RegistrationTask, which reads those stored values, draws the QR image from the temporary id, and
 * posts everything. The path of the picked picture travels from onActivityResult to
 * RegistrationTask as the text of textView_imagestring. The server's reply decides whether the
 * user goes back to MainActivity with a message or to a browser that opens the reply text as an
 * address.
 */
package com.beltario.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.beltario.utils.ConnectionDetector;
import com.beltario.utils.JSONParser;
import com.beltario.utils.QRCodeEncoder;
import com.beltario.utils.URLs;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegistrationActivity extends Activity {
	/**
	 * Shared by all three tasks: each task's onPreExecute replaces it with a new dialog, and its
	 * onPostExecute cancels whichever dialog is current at that moment.
	 */
	private ProgressDialog pDialog;
	private Spinner spinner_country;
	private Spinner spinner_usertype;
	/**
	 * Form fields bound in onCreate; RegistrationTask reads their text directly when it builds the
	 * request, so the values sent are those present when the task runs.
	 */
	private EditText editText_fname, editText_lname, editText_username, editText_email, editText4_phone, editText_address, editText_city, editText_state, editText_postcode,editText_password,EditText01_confirmpass;
	private TextView textView_imagestring;
	/**
	 * Request code for the gallery pick; onActivityResult acts only on results that carry this
	 * code.
	 */
	private static final int RESULT_LOAD_IMAGE = 0;
	private ImageView imageView_ppregistration;
	private CheckBox checkBox;
	/**
	 * Sponsor key taken from the launching intent in onCreate and sent unchanged as Sponsor_QRKEY.
	 */
	String qrkey = "";
	private EditText editText_date;

	/**
	 * Set by RegistrationTask to the QR image it draws, and reset to null before each attempt.
	 */
	Bitmap bitmap_qrcode = null;
	/**
	 * One parser instance used by every background request in this activity.
	 */
	JSONParser jsonParser = new JSONParser();

	/**
	 * Most recently opened picker; the focus listener creates it on focus and cancels it when
	 * focus leaves the date field.
	 */
	DatePickerDialog _date;
	private DatePickerDialog.OnDateSetListener dateCallback = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// DatePicker months are zero-based, so one is added before storing and display;
			// picking 5 March 1990 gives monthOfYear 2, stores "3", and shows "5/3/1990".
			int finalMonthOfYear = monthOfYear+1;
			// The three parts go into preferences because RegistrationTask reads the birth date
			// from there, not from the text field; the text field only serves the non-empty check
			// in onClickRegister.
			SharedPreferences pre = getSharedPreferences("CL?ZZ_user", MODE_PRIVATE);
			SharedPreferences.Editor editor = pre.edit();
			editor.putString("Date_Year", String.valueOf(year));
			editor.putString("Date_Month", String.valueOf(finalMonthOfYear));
			editor.putString("Date_Day", String.valueOf(dayOfMonth));
			editor.commit();

			editText_date.setText(String.valueOf(dayOfMonth) + "/" + String.valueOf(finalMonthOfYear) + "/" + String.valueOf(year));

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registration);
		
		// execute() runs onPreExecute at once on this thread, so the loading dialog appears before
		// the views below are bound; the result arrives later on the UI thread.
		new GetUserIDTask().execute();

		imageView_ppregistration = (ImageView) findViewById(R.id.imageView_ppregistration);
		editText_username = (EditText) findViewById(R.id.editText_username);
		editText_email = (EditText) findViewById(R.id.editText_email);
		editText_fname = (EditText) findViewById(R.id.editText_fname);
		editText_lname = (EditText) findViewById(R.id.editText_lname);
		editText_address = (EditText) findViewById(R.id.editText_address);
		editText_city = (EditText) findViewById(R.id.editText_city);
		editText_state = (EditText) findViewById(R.id.editText_state);
		editText_postcode = (EditText) findViewById(R.id.editText_postcode);
		editText_password = (EditText) findViewById(R.id.editText_password);
		EditText01_confirmpass = (EditText) findViewById(R.id.EditText01_confirmpass);
		editText4_phone = (EditText) findViewById(R.id.editText4_phone);
		textView_imagestring = (TextView) findViewById(R.id.textView_imagestring);
		checkBox = (CheckBox) findViewById(R.id.checkBox1);
		editText_date = (EditText) findViewById(R.id.editText_date);

		// The activity must be started with an extras bundle; without one getExtras() returns null
		// and this line throws.
		qrkey = getIntent().getExtras().getString("qrkey");
		TextView textView1 = (TextView) findViewById(R.id.textView_privacy_policy);
		TextView textView2 = (TextView) findViewById(R.id.textView2);
		
		// Html.fromHtml turns the anchor into a clickable span, and LinkMovementMethod is what
		// makes the span respond to taps.
		textView1.setText(Html.fromHtml("<a href=\"https://portal.example/clixzzapi/clixzz_privacy_policy.html\">Privacy Policy</a>"));
		textView1.setMovementMethod(LinkMovementMethod.getInstance());

		textView2.setText(Html.fromHtml("<a href=\"https://www.portal.example/index.php?show=static_page&id=20\">Terms and Conditions</a>"));     
		textView2.setMovementMethod(LinkMovementMethod.getInstance());

		// These two calls assign spinner_country and spinner_usertype, so they have to run before
		// the listener below is attached and before any code reads the spinners.
		addItemsOnSpinnerCountry();
		addItemsOnSpinnerUserType();

		spinner_usertype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The shopper entry hides the street address fields, which matches onClickRegister
				// not requiring them for that entry; the country spinner stays visible in both
				// branches because country is always checked.
				if (parent.getItemAtPosition(position).toString().equalsIgnoreCase("Shopper: FREE & get 5 BonusCliXzz.")) {
					editText_address.setVisibility(View.GONE);
					editText_city.setVisibility(View.GONE);
					editText_state.setVisibility(View.GONE);
					editText_postcode.setVisibility(View.GONE);
					spinner_country.setVisibility(View.VISIBLE);
				}
				else {
					editText_address.setVisibility(View.VISIBLE);
					editText_city.setVisibility(View.VISIBLE);
					editText_state.setVisibility(View.VISIBLE);
					editText_postcode.setVisibility(View.VISIBLE);
					spinner_country.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		editText_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Opening on focus rather than on click makes the picker appear as soon as the
				// field is entered; the initial date passed is the year 1901, zero-based month 1
				// (February), day 1.
				if (hasFocus) {
					_date = new DatePickerDialog(RegistrationActivity.this, dateCallback, 1901, 1, 1);
					_date.show();
				}
				else {
					_date.cancel();
				}

			}
		});
	}

	/**
	 * Builds the country list from every installed locale; many locales share one country, so the
	 * contains check keeps each display name once, and locales without a country give an empty
	 * name that is skipped.
	 */
	public void addItemsOnSpinnerCountry() {
		Locale[] locale = Locale.getAvailableLocales();
		ArrayList<String> countries = new ArrayList<String>();
		// The placeholder starts with a space, which sorts ahead of letters under case-insensitive
		// ordering, so it normally stays at the top; onClickRegister treats it as no selection.
		countries.add(" Select Country");
		for (Locale loc : locale) {
			String country = loc.getDisplayCountry();
			if (country.length() > 0 && !countries.contains(country)) {
				countries.add(country);
			}
		}
		Collections.sort(countries, String.CASE_INSENSITIVE_ORDER);

		spinner_country = (Spinner) findViewById(R.id.spinner_country);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countries);
		spinner_country.setAdapter(adapter);
	}

	/**
	 * The list holds only the shopper entry, so that entry is the selected item and the shopper
	 * branches elsewhere are the ones taken.
	 */
	public void addItemsOnSpinnerUserType() {

		spinner_usertype = (Spinner) findViewById(R.id.spinner_usertype);
		List<String> list = new ArrayList<String>();
		list.add("Shopper: FREE & get 5 BonusCliXzz.");
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_usertype.setAdapter(dataAdapter);
	}

	public void onCLickBackButton(View v) {
		Intent i = new Intent(RegistrationActivity.this, MainActivity.class);
		// CLEAR_TOP removes any activities above an existing MainActivity in the task, so the user
		// lands on it instead of a new copy stacked on top.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
		Toast.makeText(RegistrationActivity.this, "You cancelled the registration", Toast.LENGTH_SHORT).show();

	}

	public void onClickImage(View v) {
		// Opens the gallery; the chosen image comes back through onActivityResult with
		// RESULT_LOAD_IMAGE as the request code.
		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, RESULT_LOAD_IMAGE);
	}

	/**
	 * Checks fields one at a time and stops at the first failure, so a single tap marks at most
	 * one problem; the registration request is sent only when every check passes and a connection
	 * is reported.
	 */
	public void onClickRegister(View v) {

		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		boolean isInternetPresent = cd.isConnectingToInternet();
		String country = spinner_country.getSelectedItem().toString();
		
		// The non-shopper branch below repeats these checks and also requires address, city, state
		// and post code before the password.
		if (spinner_usertype.getSelectedItem().toString().equalsIgnoreCase("Shopper: FREE & get 5 BonusCliXzz.")) {
			
			if (editText_username.getText().toString().trim().length() == 0) {
				editText_username.setError("Username is required.");
			} else if (editText_email.getText().toString().trim().length() == 0) {
				editText_email.setError("Email Address is required.");
			} else if (editText_fname.getText().toString().trim().length() == 0) {
				editText_fname.setError("First Name is required.");
			} else if (editText_lname.getText().toString().trim().length() == 0) {
				editText_lname.setError("Last Name is required.");			
			} else if (editText_password.getText().toString().trim().length() < 7) {
                editText_password.setError("Please put a minimum password of 7 characters.");
            }  else if (!EditText01_confirmpass.getText().toString().trim().equals(editText_password.getText().toString().trim())) {
                EditText01_confirmpass.setError("Confirm Password doesn't match with the password.");
            }  else if (editText4_phone.getText().toString().trim().length() == 0) {
				editText4_phone.setError("Phone number is required.");
			} else if (editText_date.getText().toString().trim().length() == 0) {
				editText_date.setError("Birthdate is required.");
			}else if (country.equalsIgnoreCase(" Select Country")) {
                Toast.makeText(RegistrationActivity.this, "Country is required. Please Select Country.", Toast.LENGTH_SHORT).show();
            } else if (!checkBox.isChecked()){
				
			
				Toast.makeText(RegistrationActivity.this,"You need to accept our terms and privacy policies before clicking submit.", Toast.LENGTH_SHORT).show();	
		
		}	 else {	
				
				if (isInternetPresent) {
					new RegistrationTask().execute();
				}
				else {
					Toast.makeText(RegistrationActivity.this, "No Internet Connection.", Toast.LENGTH_LONG).show();
				}
			}
		} 
		else {		
			if (editText_username.getText().toString().trim().length() == 0) {
				editText_username.setError("Username is required.");
			} else if (editText_email.getText().toString().trim().length() == 0) {
				editText_email.setError("Email Address is required.");
			} else if (editText_fname.getText().toString().trim().length() == 0) {
				editText_fname.setError("First Name is required.");
			} else if (editText_lname.getText().toString().trim().length() == 0) {
				editText_lname.setError("Last Name is required.");
			} else if (editText_address.getText().toString().trim().length() == 0) {
				editText_address.setError("Address is required.");
			} else if (editText_city.getText().toString().trim().length() == 0) {
				editText_city.setError("City is required.");
			} else if (editText_state.getText().toString().trim().length() == 0) {
				editText_state.setError("State is required.");
			} else if (editText_postcode.getText().toString().trim().length() == 0) {
				editText_postcode.setError("Post Code is required.");			
			}			
			 else if (editText_password.getText().toString().trim().length() < 7) {
                editText_password.setError("Please put a minimum password of 7 characters.");
            }  else if (!EditText01_confirmpass.getText().toString().trim().equals(editText_password.getText().toString().trim())) {
                EditText01_confirmpass.setError("Confirm Password doesn't match with the password.");
            } 
			  else if (editText4_phone.getText().toString().trim().length() == 0) {
				editText4_phone.setError("Phone number is required.");
			} else if (editText_date.getText().toString().trim().length() == 0) {
				editText_date.setError("Birthdate is required.");
			}else if (country.equalsIgnoreCase(" Select Country")) {
                Toast.makeText(RegistrationActivity.this, "Country is required. Please Select Country.", Toast.LENGTH_SHORT).show();
            } else if (!checkBox.isChecked()){		
				Toast.makeText(RegistrationActivity.this,"You need to accept our terms and privacy policies before clicking submit.", Toast.LENGTH_SHORT).show();
		} else {		
				
				if (isInternetPresent) {
					new RegistrationTask().execute();
				}
				else {
					Toast.makeText(RegistrationActivity.this, "No Internet Connection.", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
   /**
    * Decodes in two passes: the first reads only the image dimensions without allocating pixels,
    * the second decodes at the reduced sample size worked out from them.
    */
   private Bitmap getScaledBitmap(String picturePath, int width, int height) {
		BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
		sizeOptions.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call fills outWidth and outHeight and returns no
		// bitmap.
		BitmapFactory.decodeFile(picturePath, sizeOptions);

		int inSampleSize = calculateInSampleSize(sizeOptions, width, height);

		sizeOptions.inJustDecodeBounds = false;
		sizeOptions.inSampleSize = inSampleSize;

		// Returns null when the file cannot be decoded; RegistrationTask relies on the resulting
		// exception to fall back to registering without a picture.
		return BitmapFactory.decodeFile(picturePath, sizeOptions);
	}

	/**
	 * Returns 1 when the image already fits inside the requested box; otherwise it returns the
	 * rounded size ratio, so the decoder keeps roughly one pixel in every n along each side.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// For a 3200x2400 image and an 800x800 request, heightRatio = round(3.0) = 3 and
			// widthRatio = round(4.0) = 4.
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Use the smaller ratio so the decoded image stays close to the
			// requested size in both dimensions.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		// In the example above this returns 3, giving a decoded image of about 1066x800.
		return inSampleSize;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick returns a result code other than RESULT_OK and leaves the previous
		// picture and path in place.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();

			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// Asks the media store for the file path of the chosen image, because both the preview
			// and the later upload decode from a path.
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();

			ImageView imageView = (ImageView) findViewById(R.id.imageView_ppregistration);

			imageView.setImageBitmap(getScaledBitmap(picturePath, 800, 800));
			// The path is kept as the text of this view; RegistrationTask reads it back from here
			// to decode the picture again for the upload.
			textView_imagestring.setText(picturePath);

		}
	}



	 /* Fetches a temporary user id in the background */
     class GetUserIDTask extends AsyncTask<String, String, String> {

         /**
          * before starting background thread Show Progress Dialog
          * */
         @Override
         protected void onPreExecute() {
             // Shows a cancelable loading dialog while the temporary id is fetched.
             super.onPreExecute();
             pDialog = new ProgressDialog(RegistrationActivity.this);
             pDialog.setMessage("Loading...");
             pDialog.setIndeterminate(false);
             pDialog.setCancelable(true);
             pDialog.show();
         }

         /**
          * Posts the single flag get_user=YES and hands the response back as text, so parsing
          * happens in onPostExecute on the UI thread.
          */
         @Override
         protected String doInBackground(String... args) {

             List<NameValuePair> params = new ArrayList<NameValuePair>();
             // Building Parameters
             params.add(new BasicNameValuePair("get_user", "YES"));
             // getting JSON string from URL

             JSONObject json = jsonParser.makeHttpRequest(URLs.url_get_user_id, "POST", params);
             return json.toString();
         }

         /**
          * Keeps the msg value from the reply as temp_user_id in preferences, where
          * RegistrationTask and Step2Task read it; a reply that cannot be parsed, or that has no
          * msg key, ends in the catch, which returns to MainActivity.
          */
         @Override
         protected void onPostExecute(String json) {
             JSONObject jObject;
             try {
                 jObject = new JSONObject(json);

                 // JSONObject.getString throws when the key is missing, which routes such replies
                 // to the catch below.
                 String temp_user_id = jObject.getString("msg");
                 if (temp_user_id != null) {
                     SharedPreferences pre = getSharedPreferences("CL?ZZ_user", MODE_PRIVATE);
                     SharedPreferences.Editor editor = pre.edit();
                     editor.putString("temp_user_id", temp_user_id); // Storing
                     editor.commit(); // commit changes
                 }
                 else {
                     pDialog.cancel();
                 }

             }
             catch (Exception e) {

                 Intent i = new Intent(RegistrationActivity.this, MainActivity.class);
                 startActivity(i);
                 finish();
                 Toast.makeText(RegistrationActivity.this, "Please try again.", Toast.LENGTH_SHORT).show();
                 e.printStackTrace();
             }

             // Runs on both the success and the failure path, so the loading dialog closes either
             // way.
             pDialog.cancel();
         }
     }

     /* Background Registration */
     class RegistrationTask extends AsyncTask<String, String, String> {

         /**
          * before starting background thread Show Progress Dialog
          * */
         @Override
         protected void onPreExecute() {
             // Replaces the shared dialog with a registration progress dialog.
             super.onPreExecute();
             pDialog = new ProgressDialog(RegistrationActivity.this);
             pDialog.setMessage("Registering..");
             pDialog.setIndeterminate(false);
             pDialog.setCancelable(true);
             pDialog.show();
         }

         /**
          * Runs off the UI thread: reads the temporary id and birth date from preferences, draws
          * the QR image, stores it, encodes the optional picture, and posts the whole form in one
          * request.
          */
         @Override
         protected String doInBackground(String... args) {

             List<NameValuePair> params = new ArrayList<NameValuePair>();
             SharedPreferences my_prefs;
             my_prefs = getSharedPreferences("CL?ZZ_user", MODE_PRIVATE);

             // Each value falls back to an empty string when it has not been stored yet, for
             // example when GetUserIDTask has not finished.
             String temp_user_id = my_prefs.getString("temp_user_id", "");
             String Date_Year = my_prefs.getString("Date_Year", "");
             String Date_Month = my_prefs.getString("Date_Month", "");
             String Date_Day = my_prefs.getString("Date_Day", "");
             
             // The QR payload is a fixed prefix followed by the temporary id; the same string is
             // sent later as qr_code_key.
             String generatedQR_id = "CL?ZZ" + temp_user_id;
             Log.e("generatedQR_id", generatedQR_id);

             WindowManager manager = (WindowManager) RegistrationActivity.this.getSystemService(WINDOW_SERVICE);
             Display display = manager.getDefaultDisplay();
             Point point = new Point();
             display.getSize(point);

             int width = point.x;
             int height = point.y;
             // The QR image is sized to three quarters of the shorter screen side; on a 1080x1920
             // screen that is 1080 * 3 / 4 = 810 pixels square.
             int smallerDimension = width < height ? width : height;
             smallerDimension = smallerDimension * 3 / 4;

             QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(generatedQR_id, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), smallerDimension);
             bitmap_qrcode = null;
             try {

                 bitmap_qrcode = qrCodeEncoder.encodeAsBitmap();

             }
             catch (WriterException e1) {
                 e1.printStackTrace();
                 // An empty result makes new JSONObject("") in onPostExecute throw, which is how
                 // that failure is reported.
                 return ""; // no QR code: onPostExecute reports the failed registration
             }

             ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
             // PNG is lossless, so the quality value does not change the output.
             bitmap_qrcode.compress(Bitmap.CompressFormat.PNG, 100, stream1);
             byte[] image1 = stream1.toByteArray();

             // Base64.DEFAULT inserts line breaks in the output, and the encoded text is sent as
             // it is.
             String image_str_qrcode = Base64.encodeToString(image1, Base64.DEFAULT);

             SharedPreferences pre = getSharedPreferences("CL?ZZ_user", MODE_PRIVATE);
             SharedPreferences.Editor editor = pre.edit();
             // Kept in preferences so Step2Task can post the same image later without drawing it
             // again.
             editor.putString("ambassador_qrcode_image", image_str_qrcode); // Storing
             editor.commit(); // commit changes

             try {
                 ByteArrayOutputStream stream = new ByteArrayOutputStream();
                 // If no picture was picked, or the path cannot be decoded, getScaledBitmap
                 // returns null and calling compress throws, which sends control to the catch
                 // below.
                 getScaledBitmap(textView_imagestring.getText().toString(), 800, 800).compress(Bitmap.CompressFormat.PNG, 90, stream);
                 byte[] image = stream.toByteArray();
                 String image_str = Base64.encodeToString(image, Base64.DEFAULT);
                 // end encode image

                 // get device id
                 String device_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                 // get country
                 String country = spinner_country.getSelectedItem().toString();
                 // The shopper label is mapped to the value "normal" before it is sent; any other
                 // label would be sent unchanged.
                 String user_type = spinner_usertype.getSelectedItem().toString();

                 if (user_type.equalsIgnoreCase("Shopper: FREE & get 5 BonusCliXzz.")) {
                     user_type = "normal";
                 }

                 // Building Parameters
                 params.add(new BasicNameValuePair("username", editText_username.getText().toString()));
                 params.add(new BasicNameValuePair("email", editText_email.getText().toString()));
                 params.add(new BasicNameValuePair("fname", editText_fname.getText().toString()));
                 params.add(new BasicNameValuePair("lname", editText_lname.getText().toString()));
                 params.add(new BasicNameValuePair("address", editText_address.getText().toString()));
                 params.add(new BasicNameValuePair("city", editText_city.getText().toString()));
                 params.add(new BasicNameValuePair("state", editText_state.getText().toString()));
                 params.add(new BasicNameValuePair("postcode", editText_postcode.getText().toString()));
                 params.add(new BasicNameValuePair("country", country));
                 params.add(new BasicNameValuePair("mobile", editText4_phone.getText().toString()));
                 params.add(new BasicNameValuePair("password", editText_password.getText().toString()));
                 params.add(new BasicNameValuePair("hereaboutus", "bsp site"));
                 params.add(new BasicNameValuePair("Date_Year", Date_Year));
                 params.add(new BasicNameValuePair("Date_Month", Date_Month));
                 params.add(new BasicNameValuePair("Date_Day", Date_Day));
                 params.add(new BasicNameValuePair("Sponsor_QRKEY", qrkey));
                 params.add(new BasicNameValuePair("user_type", user_type));
                 params.add(new BasicNameValuePair("device_id", device_id));
                 params.add(new BasicNameValuePair("language_id", String.valueOf(1)));
                 params.add(new BasicNameValuePair("profile_picture", image_str));

                 // Built from the same prefix and id as the encoded payload, so the key sent
                 // matches what the QR image contains.
                 params.add(new BasicNameValuePair("qr_code_key", "CL?ZZ" + temp_user_id));
                 params.add(new BasicNameValuePair("Qr_code_image", image_str_qrcode));

             }
             catch (Exception e) {
                 // no usable profile picture: register without one
                 // get device id
                 String device_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                 // get country
                 String country = spinner_country.getSelectedItem().toString();
                 // Same parameters as the branch above, except profile_picture is empty, so the
                 // registration still goes out when the picture step fails.
                 String user_type = spinner_usertype.getSelectedItem().toString();

                 if (user_type.equalsIgnoreCase("Shopper: FREE & get 5 BonusCliXzz.")) {
                     user_type = "normal";
                 }

                 // Building Parameters
                 params.add(new BasicNameValuePair("username", editText_username.getText().toString()));
                 params.add(new BasicNameValuePair("email", editText_email.getText().toString()));
                 params.add(new BasicNameValuePair("fname", editText_fname.getText().toString()));
                 params.add(new BasicNameValuePair("lname", editText_lname.getText().toString()));
                 params.add(new BasicNameValuePair("address", editText_address.getText().toString()));
                 params.add(new BasicNameValuePair("city", editText_city.getText().toString()));
                 params.add(new BasicNameValuePair("state", editText_state.getText().toString()));
                 params.add(new BasicNameValuePair("postcode", editText_postcode.getText().toString()));
                 params.add(new BasicNameValuePair("country", country));
                 params.add(new BasicNameValuePair("mobile", editText4_phone.getText().toString()));
                 params.add(new BasicNameValuePair("password", editText_password.getText().toString()));
                 params.add(new BasicNameValuePair("hereaboutus", "bsp site"));
                 params.add(new BasicNameValuePair("Date_Year", Date_Year));
                 params.add(new BasicNameValuePair("Date_Month", Date_Month));
                 params.add(new BasicNameValuePair("Date_Day", Date_Day));
                 params.add(new BasicNameValuePair("Sponsor_QRKEY", qrkey));
                 params.add(new BasicNameValuePair("user_type", user_type));
                 params.add(new BasicNameValuePair("device_id", device_id));
                 params.add(new BasicNameValuePair("language_id", String.valueOf(1)));
                 params.add(new BasicNameValuePair("profile_picture", ""));

                 params.add(new BasicNameValuePair("qr_code_key", "CL?ZZ" + temp_user_id));
                 params.add(new BasicNameValuePair("Qr_code_image", image_str_qrcode));

             }

             // Both branches reach this request, each with a full parameter list.
             JSONObject json = jsonParser.makeHttpRequest(URLs.url_update_register, "POST", params);
             return json.toString();
         }

         /**
          * Reads msg and error from the reply; a missing key, unparsable text or the empty string
          * from a failed QR step all end in the catch, which returns to MainActivity with a
          * generic error.
          */
         @Override
         protected void onPostExecute(String json) {
             JSONObject jObject;
             try {
                 jObject = new JSONObject(json);
                 Log.e("JSONREGISTRATION", ":" + json);
                 String msg = jObject.getString("msg");
                 String error = jObject.getString("error");

                 // The user type is worked out again from the spinner so the reply can be routed
                 // the same way the request was labelled.
                 String user_type = spinner_usertype.getSelectedItem().toString();

                 if (user_type.equalsIgnoreCase("Shopper: FREE & get 5 BonusCliXzz.")) {
                     user_type = "normal";
                 }

                 // error is compared as text, so only the string "false" in any letter case counts
                 // as success.
                 if (error.equalsIgnoreCase("false")) {
                     pDialog.cancel();
                     // Shoppers go back to MainActivity; any other type gets msg opened as a web
                     // address, and the activity stays open.
                     if(user_type.equalsIgnoreCase("normal")){
                        
                         Intent i = new Intent(RegistrationActivity.this, MainActivity.class);
                         i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                         startActivity(i);
                         finish();
                         Toast.makeText(RegistrationActivity.this, "Registered Successfully as Shopper.", Toast.LENGTH_SHORT).show();
                     }else{
                         Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse((msg)));
                         startActivity(browserIntent);
                     }

                 }
                 else {
                     pDialog.cancel();
                     // When msg contains this domain it is treated as an address to open; any
                     // other error text is shown as a toast after returning to MainActivity.
                     if (msg.contains("globalewallet.com")) {
                         Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse((msg)));
                         startActivity(browserIntent);
                     }
                     else {

                         Intent i = new Intent(RegistrationActivity.this, MainActivity.class);
                         i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                         startActivity(i);
                         finish();
                         Toast.makeText(RegistrationActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
                     }

                 }

             }
             catch (Exception e) {
                 Intent i = new Intent(RegistrationActivity.this, MainActivity.class);
                 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 startActivity(i);
                 finish();
                 Toast.makeText(RegistrationActivity.this, "Error while Registering. Please try again.", Toast.LENGTH_SHORT).show();
                 // The dialog is cancelled here as well, because the catch bypasses the cancel
                 // calls in the branches above.
                 pDialog.cancel();
                 e.printStackTrace();
             }

         }
     }

     /* Second registration step: uploads the stored QR code */
     class Step2Task extends AsyncTask<String, String, String> {

         /**
          * before starting background thread Show Progress Dialog
          * */
         @Override
         protected void onPreExecute() {
             // Replaces the shared dialog with a loading dialog for the second step.
             super.onPreExecute();
             pDialog = new ProgressDialog(RegistrationActivity.this);
             pDialog.setMessage("Loading...");
             pDialog.setIndeterminate(false);
             pDialog.setCancelable(true);
             pDialog.show();
         }

         /**
          * Posts the stored temporary id with the prefix and the QR image that RegistrationTask
          * saved; both fall back to empty strings if they were never stored.
          */
         @Override
         protected String doInBackground(String... args) {

             SharedPreferences my_prefs;
             my_prefs = getSharedPreferences("CL?ZZ_user", MODE_PRIVATE);

             String temp_user_id = my_prefs.getString("temp_user_id", "");

             String ambassador_qrcode_image = my_prefs.getString("ambassador_qrcode_image", "");

             List<NameValuePair> params = new ArrayList<NameValuePair>();

             params.add(new BasicNameValuePair("Qr_code_key", "CL?ZZ" + temp_user_id));
             params.add(new BasicNameValuePair("Qr_code_image", ambassador_qrcode_image));

             JSONObject json = jsonParser.makeHttpRequest(URLs.url_registration_step2, "POST", params);
             return json.toString();
         }

         /**
          * On success, a msg containing "Success" returns to MainActivity with that text; any
          * other msg is opened as a web address. An error reply returns to MainActivity showing
          * msg, and a reply that cannot be parsed returns with a retry message.
          */
         @Override
         protected void onPostExecute(String json) {
             JSONObject jObject;
             try {
                 jObject = new JSONObject(json);
                 String msg = jObject.getString("msg");
                 String error = jObject.getString("error");
                 if (error.equalsIgnoreCase("false")) {
                     if (msg.contains("Success")) {
                         Intent i = new Intent(RegistrationActivity.this, MainActivity.class);
                         i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                         startActivity(i);
                         finish();
                         Toast.makeText(RegistrationActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
                     }
                     else {
                         Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                         i.setData(Uri.parse(msg));
                         startActivity(i);
                     }

                 }
                 else {

                     Intent i = new Intent(RegistrationActivity.this, MainActivity.class);
                     i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                     startActivity(i);
                     finish();
                     Toast.makeText(RegistrationActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
                 }

             }
             catch (Exception e) {
                 Intent i = new Intent(RegistrationActivity.this, MainActivity.class);
                 startActivity(i);
                 finish();
                 Toast.makeText(RegistrationActivity.this, "Please try again.", Toast.LENGTH_SHORT).show();
                 e.printStackTrace();
             }
             // Runs after every branch, including the catch, so the dialog always closes.
             pDialog.cancel();
         }
     }
}
