/*
 * Shows the auction screens as swipeable pages: onCreate puts the fragments of an
 * AuctionFragmentAdapter into the backoffice_pager layout's ViewPager. The back button returns to
 * the back-office tab.
 */
package com.beltario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.beltario.activity.fragmentadapter.AuctionFragmentAdapter;
import com.beltario.utils.TabHistory;

public class AuctionActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, or the framework rejects
		// them.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.backoffice_pager);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new AuctionFragmentAdapter(getSupportFragmentManager()));
	}

	public void onCLickBackButton(View v) {
		Intent i = new Intent(AuctionActivity.this, TabHolderActivity.class);
		// TabHolderActivity reads this tab in its onCreate and forwards to BackOfficeActivity, so
		// back lands on the back-office screen rather than Home.
		TabHistory.setCurrentTab("TAG_BACKOFFICE", AuctionActivity.this);
		startActivity(i);
		finish();
	}
}
