package com.beltario.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.beltario.fragment.BusinessOwnerFragment;
import com.beltario.fragment.MapFragment;
import com.beltario.utils.TabHistory;

/*
 * The tab bar Home / Back Office / Settings (TabBar). It opens the tab TabHistory names: Home holds the
 * map of members (BusinessOwnerFragment for an owner login, MapFragment otherwise); Back Office and
 * Settings open BackOfficeActivity and SettingsActivity, whose screens show the same tab bar.
 */
public class TabHolderActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_holder);

		String tab = TabHistory.getCurrentTab(this);
		if (tab.equals("TAG_BACKOFFICE")) {
			openTab(BackOfficeActivity.class);
		} else if (tab.equals("TAG_SETTINGS")) {
			openTab(SettingsActivity.class);
		} else if (savedInstanceState == null) {
			Fragment home;
			if (getSharedPreferences("CheckWhoseLogin", Context.MODE_PRIVATE).getString("loginwhat", "").equalsIgnoreCase("owner")) {
				home = new BusinessOwnerFragment();
			} else {
				home = new MapFragment();
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.tab_content, home).commit();
		}
	}

	private void openTab(Class<?> tabActivity) {
		startActivity(new Intent(this, tabActivity));
		finish();
	}
}
