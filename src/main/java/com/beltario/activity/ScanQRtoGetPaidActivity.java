/*
 * Scans QR codes from the live camera preview with ZBar. When a code carries the CL?ZZ marker, it
 * acts according to which of three string extras the launching intent supplied. onCreate opens the
 * camera, builds the scanner and the preview with the frame and autofocus callbacks, and overlays
 * a moving laser line; onPause releases the camera and onResume reopens it. On a hit, the frame
 * callback stops the preview and saves the digits of the code as friend_id. It then either asks
 * for a transfer amount and runs TrasferCreditTask, or jumps to a success screen. The flags
 * previewing and barcodeScanned are shared state that gate autofocus and rescanning.
 */
package com.beltario.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltario.utils.JSONParser;
import com.beltario.utils.TabHistory;
import com.beltario.utils.URLs;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ScanQRtoGetPaidActivity extends Activity {

	TextView scanText;
	Button scanButton;

	ImageScanner scanner;
	JSONParser jsonParser = new JSONParser();

	private Camera mCamera;
	private CameraPreview mPreview;
	private Handler autoFocusHandler;

	/**
	 * Set by the frame callback once a decoded symbol arrives, and cleared by the scan button,
	 * which restarts scanning only while this is true.
	 */
	private boolean barcodeScanned = false;
	/**
	 * Gates the autofocus loop: doAutoFocus refocuses only while this is true, so clearing it on a
	 * hit or on release stops the loop.
	 */
	private boolean previewing = true;
	private ImageView imageView4;
	/**
	 * The three mode strings come from the launching intent; a mode counts as chosen when its
	 * extra is present and non-empty, and a missing extra leaves the field null.
	 */
	private String transferChecker;
	private String paywithclixzzChecker;
	private String getpaidbyclixzzChecker;

	static {
		// Runs once when the class loads, so the native library is in place before onCreate builds
		// the ImageScanner.
		System.loadLibrary("iconv");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		autoFocusHandler = new Handler();
		// Null when the camera cannot be opened; the value is handed to CameraPreview unchanged.
		mCamera = getCameraInstance();

		/* Instance barcode scanner */
		scanner = new ImageScanner();
		// A density of 3 in each direction makes ZBar scan only every third pixel column and row
		// of a frame, which cuts the work per frame.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		// The preview is added first so the laser image added below is drawn on top of it in the
		// FrameLayout.
		mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
		FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
		preview.addView(mPreview);

		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.laser);

		// The laser moves vertically from 20% of the preview's height above its start to 20% below
		// it, taking one second each way and reversing without end.
		Animation mAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,
				0f, TranslateAnimation.RELATIVE_TO_PARENT, -0.2f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.2f);
		mAnimation.setDuration(1000);
		mAnimation.setRepeatCount(Animation.INFINITE);
		mAnimation.setRepeatMode(Animation.REVERSE);
		mAnimation.setInterpolator(new LinearInterpolator());
		image.setAnimation(mAnimation);
		preview.addView(image);

		scanText = (TextView) findViewById(R.id.scanText);

		scanButton = (Button) findViewById(R.id.ScanButton);

		// Acts only after a hit: the frame callback detached itself and stopped the preview, so
		// both must be restored and autofocus restarted before frames are decoded again.
		scanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (barcodeScanned) {
					barcodeScanned = false;
					scanText.setText("Scanning...");
					mCamera.setPreviewCallback(previewCb);
					mCamera.startPreview();
					previewing = true;
					mCamera.autoFocus(autoFocusCB);
				}
			}
		});

		// getExtras() has to be non-null here, so the activity must be started with extras; absent
		// keys leave the fields null.
		transferChecker = getIntent().getExtras().getString("transfer");
		paywithclixzzChecker = getIntent().getExtras()
				.getString("paywithclixzz");
		getpaidbyclixzzChecker = getIntent().getExtras().getString(
				"getpaidbyclixzzz");

		imageView4 = (ImageView) findViewById(R.id.imageView4);
		// Back arrow: transfer or paywithclixzz mode returns to TabHolderActivity with the
		// back-office tab, and getpaidbyclixzzz mode returns to MainActivity. A null field makes
		// isEmpty throw, and the empty catch skips that mode, so each try block tests one mode on
		// its own.
		imageView4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					if (!transferChecker.isEmpty()) {
						Intent i = new Intent(ScanQRtoGetPaidActivity.this,
								TabHolderActivity.class);
						TabHistory.setCurrentTab("TAG_BACKOFFICE",
								ScanQRtoGetPaidActivity.this);
						// Finishing before starting the target keeps this scanner out of the back
						// stack, so Back from the target does not return here.
						finish();
						startActivity(i);
					}
				} catch (Exception e) {

				}
				try {
					if (!paywithclixzzChecker.isEmpty()) {
						Intent i = new Intent(ScanQRtoGetPaidActivity.this,
								TabHolderActivity.class);
						TabHistory.setCurrentTab("TAG_BACKOFFICE",
								ScanQRtoGetPaidActivity.this);
						finish();
						startActivity(i);
					}
				} catch (Exception e) {

				}
				try {
					if (!getpaidbyclixzzChecker.isEmpty()) {
						Intent i = new Intent(ScanQRtoGetPaidActivity.this,
								MainActivity.class);
						finish();
						startActivity(i);
					}
				} catch (Exception e) {

				}

			}
		});

	}

	public void onPause() {
		super.onPause();
		// Releasing leaves mCamera null, which is the signal onResume uses to reopen the camera.
		releaseCamera();

	}

	public void onResume() {
		super.onResume();
		// On the first resume after onCreate the camera is still held, so nothing is rebuilt.
		if (mCamera == null) {
			/* Open the camera released on pause again, with a preview of its own */
			mCamera = getCameraInstance();
			previewing = true;
			FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
			preview.removeView(mPreview);
			mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
			// Index 0 puts the new preview under the laser image, which stays in the layout.
			preview.addView(mPreview, 0);
		}
	}

	/** A safe way to get an instance of the Camera object. */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			// Camera.open() throws when the camera is busy or unavailable; the exception is
			// swallowed and null is returned.
			c = Camera.open();
		} catch (Exception e) {
		}
		return c;
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// previewing is cleared first so a pending doAutoFocus skips the released camera, and
			// the frame callback is detached before release.
			previewing = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (previewing)
				mCamera.autoFocus(autoFocusCB);
		}
	};

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Each frame is decoded at the current preview size; the Y800 format makes ZBar read
			// only the leading 8-bit luminance plane of the frame as a grey image.
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);

			// scanImage returns the number of symbols found, so any non-zero value is a hit.
			int result = scanner.scanImage(barcode);

			if (result != 0) {
				// Frames stop before any handling, so the same code is not processed again while
				// dialogs or new screens open.
				previewing = false;
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();

				SymbolSet syms = scanner.getResults();

				// Each decoded symbol is handled in turn, so a frame holding two codes runs the
				// steps below twice.
				for (Symbol sym : syms) {
					barcodeScanned = true;
					/* Check if data contain the word */
					if (sym.getData().toString().contains("CL?ZZ")) {
						/* Remove all word between and get only number */
						String data_key = sym.getData().toString()
								.replaceAll("[^\\d.]", "");

						Log.e("data_key", data_key + "");

						// Only digits and dots survive the stripping; for example, a code reading
						// CL?ZZ id 4.2 gives 4.2. That value is saved as friend_id for
						// TrasferCreditTask to send.
						SharedPreferences.Editor editor = getSharedPreferences(
								"CL?ZZ_ALREADYAMBASSADOR", Context.MODE_PRIVATE)
								.edit();
						editor.putString("friend_id", data_key);

						editor.commit();

						/* Successfully scanned */
						/* Check if transfer only */
						try {
							// In transfer mode a text dialog asks for the amount; the task is
							// started from its OK button, not here.
							if (!transferChecker.isEmpty()) {
								AlertDialog.Builder alert = new AlertDialog.Builder(
										ScanQRtoGetPaidActivity.this);

								alert.setTitle("Transfer Clixzz");
								alert.setMessage("Please enter amount to transfer:");

								// Set an EditText view to get user input
								final EditText input = new EditText(
										ScanQRtoGetPaidActivity.this);
								alert.setView(input);

								alert.setPositiveButton(
										"Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												Editable value = input.getText();

												String thisValue = value
														.toString();

												SharedPreferences.Editor editor = getSharedPreferences(
														"CL?ZZ_ALREADYAMBASSADOR",
														Context.MODE_PRIVATE)
														.edit();
												editor.putString(
														"transfer_value",
														thisValue);
												// commit() writes transfer_value synchronously, so
												// it is stored before TrasferCreditTask reads it in
												// the background.
												editor.commit();

												int i_transfer_value, i_bonus_clixzz_from_device;
												try {
													i_transfer_value = Integer
															.parseInt(thisValue);
													/*
													 * Get bonus clixzz stored on
													 * the device
													 */
													SharedPreferences prefs1 = getSharedPreferences(
															"CL?ZZ_user",
															Context.MODE_PRIVATE);
													String bonus_clixzz_from_device = prefs1
															.getString(
																	"bonus_clixzz",
																	"");

													i_bonus_clixzz_from_device = Integer
															.parseInt(bonus_clixzz_from_device);
												} catch (NumberFormatException e) {
													/*
													 * An amount or a stored bonus that
													 * is no number is refused as
													 * insufficient below
													 */
													i_transfer_value = 1;
													i_bonus_clixzz_from_device = 0;
												}

												/*
												 * Proceed only if the bonus
												 * clixzz cover the transfer
												 * value
												 */

												if (i_bonus_clixzz_from_device >= i_transfer_value) {
													// Equal values pass: a stored bonus of 50 allows an
													// entry of 50 but not 51, and a blank entry fails
													// parsing and is refused.
													new TrasferCreditTask()
															.execute();
												} else {
													Toast.makeText(
															ScanQRtoGetPaidActivity.this,
															"Insufficient CliXzz.",
															Toast.LENGTH_SHORT).show();
													Intent i = new Intent(
															ScanQRtoGetPaidActivity.this,
															TabHolderActivity.class);
													TabHistory
															.setCurrentTab(
																	"TAG_BACKOFFICE",
																	ScanQRtoGetPaidActivity.this);
													finish();
													startActivity(i);
												}
											}
										});

								alert.setNegativeButton(
										"Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												Intent i = new Intent(
														ScanQRtoGetPaidActivity.this,
														TabHolderActivity.class);
												TabHistory
														.setCurrentTab(
																"TAG_BACKOFFICE",
																ScanQRtoGetPaidActivity.this);
												finish();
												startActivity(i);

												Toast.makeText(
														ScanQRtoGetPaidActivity.this,
														"Cancelled", Toast.LENGTH_SHORT).show();
											}
										});

								alert.show();
							}

						} catch (Exception e) {

						}

						/* Check if paywithclixzz */
						try {
							// Pay and get-paid modes finish at once and open SuccessActivity with
							// the successpayment title and a fixed amount text; no request is sent
							// from here.
							if (!paywithclixzzChecker.isEmpty()) {

								Intent i = new Intent(
										ScanQRtoGetPaidActivity.this,
										SuccessActivity.class);
								i.putExtra("title", getResources().getString(
										R.string.successpayment));
								i.putExtra("amount", "248 Clixzz");
								finish();
								startActivity(i);

							}
						} catch (Exception e) {

						}
						/* Check if getpaidbyclixzz */
						try {
							if (!getpaidbyclixzzChecker.isEmpty()) {

								Intent i = new Intent(
										ScanQRtoGetPaidActivity.this,
										SuccessActivity.class);
								i.putExtra("title", getResources().getString(
										R.string.successpayment));
								i.putExtra("amount", "248 Clixzz");
								finish();
								startActivity(i);

							}
						} catch (Exception e) {

						}

					} else {
						// A code without the CL?ZZ marker only shows a toast; the preview stays
						// stopped until the scan button is pressed.
						Toast.makeText(ScanQRtoGetPaidActivity.this,
								"Invalid Clixzz QR Code", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};

	/**
	 * Scan transfer credits
	 */

	class TrasferCreditTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		/**
		 * Runs off the UI thread. It reads transfer_value and friend_id from
		 * CL?ZZ_ALREADYAMBASSADOR and user_id from CL?ZZ_user, each empty when missing, and POSTs
		 * them to url_transfer_credits. The response JSON is returned as a string for
		 * onPostExecute.
		 */
		@Override
		protected String doInBackground(String... args) {

			SharedPreferences prefs1 = getSharedPreferences(
					"CL?ZZ_ALREADYAMBASSADOR", Context.MODE_PRIVATE);
			String transfer_value = prefs1
					.getString("transfer_value", "");

			SharedPreferences ambassador_friend_Preferences = getSharedPreferences(
					"CL?ZZ_ALREADYAMBASSADOR", Context.MODE_PRIVATE);
			String friend_id = ambassador_friend_Preferences.getString(
					"friend_id", "");

			SharedPreferences prefs = getSharedPreferences("CL?ZZ_user",
					Context.MODE_PRIVATE);
			String user_id = prefs.getString("user_id", "");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("user_id", user_id));
			params.add(new BasicNameValuePair("friend_id", friend_id));
			params.add(new BasicNameValuePair("amount", transfer_value));

			/* getting JSON Object */
			JSONObject json = jsonParser.makeHttpRequest(
					URLs.url_transfer_credits, "POST", params);
			return json.toString();
		}

		@Override
		protected void onPostExecute(String json) {

			// The server's message is shown the same way whether error is false or not. A body
			// that fails to parse or lacks either key gives the generic toast instead, and every
			// outcome ends on the back-office tab.
			try {
				/* Parse String */
				JSONObject jObject = new JSONObject(json);
				String error = jObject.getString("error");
				String message = jObject.getString("message");

				if (error.equalsIgnoreCase("false")) {
					/* Error is false, we got some value and we can proceed */

					Toast.makeText(ScanQRtoGetPaidActivity.this, "" + message,
							Toast.LENGTH_LONG).show();
				} else {
					/* Error is true, no value has returned, we cannot proceed */
					Toast.makeText(ScanQRtoGetPaidActivity.this, "" + message,
							Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				Toast.makeText(ScanQRtoGetPaidActivity.this,
						"Error while Transffering", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

			/* Go back to the back office tab */
			Intent i = new Intent(ScanQRtoGetPaidActivity.this,
					TabHolderActivity.class);
			TabHistory.setCurrentTab("TAG_BACKOFFICE",
					ScanQRtoGetPaidActivity.this);
			finish();
			startActivity(i);

		}
	}

	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Each finished focus, successful or not, schedules doAutoFocus one second later,
			// which focuses again while previewing; together they form a repeating focus loop.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};
}
