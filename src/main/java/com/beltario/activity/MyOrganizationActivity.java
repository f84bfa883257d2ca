/*
 * Shows the user's organization as pages of a ViewPager fed by a MyOrganizationFragmentAdapter.
 * From here the user can go back to the back-office tab or move on to DownlineActivity.
 */
package com.beltario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.beltario.activity.fragmentadapter.MyOrganizationFragmentAdapter;
import com.beltario.utils.TabHistory;

public class MyOrganizationActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myorganization);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new MyOrganizationFragmentAdapter(getSupportFragmentManager()));
	}

	/********************************* GOTO BACKOFFICE ACTIVITY **************************/
	public void onCLickBackImageView(View v) {
		Intent i = new Intent(this, TabHolderActivity.class);
		// TabHolderActivity reads this value in onCreate and hands over to BackOfficeActivity.
		TabHistory.setCurrentTab("TAG_BACKOFFICE", this);
		startActivity(i);
		finish();
	}

	/********************************* GOTO DOWNLINE ACTIVITY **************************/
	public void onClickDownline(View v) {
		startActivity(new Intent(this, DownlineActivity.class));
		// The organization screen is finished when the downline opens, so leaving the downline
		// does not return to it.
		finish();
	}
}
