/*
 * Backs a two-page pager: getCount reports two positions, and getItem creates a new fragment for
 * each, storing its one-based page number under "current_page" in the arguments.
 */
package com.beltario.activity.fragmentadapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.beltario.fragment.MyOrganizationAmbFragment;
import com.beltario.fragment.MyOrganizationShopperFragment;

public class MyOrganizationFragmentAdapter extends FragmentPagerAdapter {

	final int PAGE_COUNT = 2;
	public MyOrganizationFragmentAdapter(FragmentManager fm) {
		super(fm);
	}
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
	      Bundle data = new Bundle();
	      // Position 0 maps to MyOrganizationShopperFragment with page 1, and position 1 maps to
	      // MyOrganizationAmbFragment with page 2; other positions leave the result null, which
	      // the pager avoids by staying below getCount.
	      switch (position) {
	      case 0:
	         fragment = new MyOrganizationShopperFragment();
	         data.putInt("current_page", position+1);
		     fragment.setArguments(data);
	         break;
	      case 1:
	    	  MyOrganizationAmbFragment ambassadorFragment = new MyOrganizationAmbFragment();
			  data.putInt("current_page", position+1);
			  ambassadorFragment.setArguments(data);
		      fragment = ambassadorFragment;
	         break;
	      }
	      return fragment;
	}
	
	 @Override
	   public int getCount() {
	       return PAGE_COUNT;
	   }	
}
