/*
 * A static back-office info page: the shared backoffice_page layout gets the keywords image and
 * text. The back button returns to the back-office tab through TabHistory and TabHolderActivity.
 */
package com.beltario.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.utils.TabHistory;

public class KeywordActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// MoneyBackGuaranteeActivity uses this layout too; only the image and text set below
		// differ between the pages.
		setContentView(R.layout.backoffice_page);
		((ImageView) findViewById(R.id.imageView_page)).setImageResource(R.drawable.mykeywordsforclientsearch);
		((TextView) findViewById(R.id.textView_page)).setText(R.string.keyword_page);
	}

	public void onCLickBackButton(View v) {
		Intent i = new Intent(KeywordActivity.this, TabHolderActivity.class);
		TabHistory.setCurrentTab("TAG_BACKOFFICE", KeywordActivity.this);
		startActivity(i);
		finish();
	}
}
