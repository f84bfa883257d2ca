/*
 * A static back-office page for the money-back guarantee, built from the shared backoffice_page
 * layout with its own image and text.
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

public class MoneyBackGuaranteeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.backoffice_page);
		((ImageView) findViewById(R.id.imageView_page)).setImageResource(R.drawable.d_moneybackguarantee);
		((TextView) findViewById(R.id.textView_page)).setText(R.string.moneyback_page);
	}

	public void onCLickBackButton(View v) {
		Intent i = new Intent(MoneyBackGuaranteeActivity.this, TabHolderActivity.class);
		// The stored tab decides where TabHolderActivity forwards; TAG_BACKOFFICE leads to
		// BackOfficeActivity.
		TabHistory.setCurrentTab("TAG_BACKOFFICE", MoneyBackGuaranteeActivity.this);
		startActivity(i);
		// Without finish this page would stay under the tab screen on the back stack.
		finish();
	}
}
