/*
 * Shows the signed-in user's profile from stored preferences: name, prefixed id, bonus count and a
 * QR code image kept as Base64 text. The back button stores the settings tab in TabHistory and
 * reopens TabHolderActivity, which forwards to SettingsActivity.
 */
package com.beltario.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.utils.TabHistory;

public class UpdateProfileActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_profile);

		// Each field below falls back to an empty string when its key is missing, so an unsaved
		// profile shows blank text rather than failing.
		SharedPreferences prefs = getSharedPreferences("CL?ZZ_user", Context.MODE_PRIVATE);
		((TextView) findViewById(R.id.textView_profile_name)).setText(prefs.getString("name", ""));
		((TextView) findViewById(R.id.textView_profile_id)).setText("CL?ZZ" + prefs.getString("user_id", ""));
		((TextView) findViewById(R.id.textView_profile_clixzz)).setText("CliXzz: " + prefs.getString("bonus_clixzz", ""));

		byte[] bytes = Base64.decode(prefs.getString("qr_code_image", "").getBytes(), Base64.DEFAULT);
		// decodeByteArray returns null when the stored bytes do not form an image.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// When there is no bitmap, the image the layout already declares is kept.
		if (bitmap != null) {
			((ImageView) findViewById(R.id.imageView_profile_qrcode)).setImageBitmap(bitmap);
		}
	}

	public void onCLickBackButton(View v) {
		Intent i = new Intent(UpdateProfileActivity.this, TabHolderActivity.class);
		// The settings tab, not the back-office tab, because this screen is reached from the
		// settings.
		TabHistory.setCurrentTab("TAG_SETTINGS", UpdateProfileActivity.this);
		startActivity(i);
		finish();
	}
}
