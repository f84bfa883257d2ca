/*
 * Backs a two-page pager, creating the fragment for a position when getItem is called and passing
 * its one-based page number in the arguments; getCount tells the pager there are two positions.
 */
package com.beltario.activity.fragmentadapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.beltario.fragment.LoyaltyCliXzzFragment;
import com.beltario.fragment.iCliXzzShopFragment;

public class GoShoppingFragmentAdapter extends FragmentPagerAdapter {

	final int PAGE_COUNT = 2;
	public GoShoppingFragmentAdapter(FragmentManager fm) {
		super(fm);
	}
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
	      Bundle data = new Bundle();
	      // Position 0 yields an iCliXzzShopFragment with "current_page" 1, and position 1 yields
	      // a LoyaltyCliXzzFragment with 2; any other position returns null.
	      switch (position) {
	      case 0:
	         fragment = new iCliXzzShopFragment();
	         data.putInt("current_page", position+1);
		     fragment.setArguments(data);
	         break;
	      case 1:
	    	  LoyaltyCliXzzFragment loyalityShoppping = new LoyaltyCliXzzFragment();
			  data.putInt("current_page", position+1);
			  loyalityShoppping.setArguments(data);
		      fragment = loyalityShoppping;
	         break;
	      }
	      return fragment;
	}
	
	 @Override
	   public int getCount() {
	       return PAGE_COUNT;
	   }	
}
