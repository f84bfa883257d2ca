/*
 * Shows the download screens as pages of a ViewPager fed by a DownloadsFragmentAdapter, in the
 * same pager layout the auction screen uses. The back button stores the back-office tab and
 * reopens TabHolderActivity.
 */
package com.beltario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.beltario.activity.fragmentadapter.DownloadsFragmentAdapter;
import com.beltario.utils.TabHistory;

public class DownloadNewActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.backoffice_pager);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new DownloadsFragmentAdapter(getSupportFragmentManager()));
	}

	public void onCLickBackButton(View v) {
		Intent i = new Intent(DownloadNewActivity.this, TabHolderActivity.class);
		// TabHolderActivity opens whichever tab TabHistory holds, so this choice sends the user
		// back to BackOfficeActivity.
		TabHistory.setCurrentTab("TAG_BACKOFFICE", DownloadNewActivity.this);
		startActivity(i);
		// Finishing drops this screen from the back stack, so back from the tab screen does not
		// return here.
		finish();
	}
}
