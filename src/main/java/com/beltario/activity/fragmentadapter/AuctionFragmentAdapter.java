/*
 * Supplies a four-page pager with its fragments, creating a new one for each requested position
 * and storing a one-based page number in its arguments. The pager reads getCount for the page
 * total and calls getItem for each position.
 */
package com.beltario.activity.fragmentadapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.beltario.fragment.SeatAuctionFragment;
import com.beltario.fragment.TemporaryAuctionSoonFragment;

public class AuctionFragmentAdapter extends FragmentPagerAdapter {

	/**
	 * Fixes the number of pages, and getItem handles positions 0 through 3 to match.
	 */
	final int PAGE_COUNT = 4;
	public AuctionFragmentAdapter(FragmentManager fm) {
		super(fm);
	}
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
	      Bundle data = new Bundle();
	      // Position 0 gets a SeatAuctionFragment, and positions 1 to 3 each get a separate
	      // TemporaryAuctionSoonFragment; the stored "current_page" is position plus one, so
	      // position 2 gives 3.
	      switch (position) {
	      case 0:
	         fragment = new SeatAuctionFragment();
	         data.putInt("current_page", position+1);
		     fragment.setArguments(data);
	         break;
	      case 1:
	    	  TemporaryAuctionSoonFragment auctionSoon = new TemporaryAuctionSoonFragment();
			  data.putInt("current_page", position+1);
			  auctionSoon.setArguments(data);
		      fragment = auctionSoon;
	         break;
	      case 2:
	    	  TemporaryAuctionSoonFragment auction = new TemporaryAuctionSoonFragment();
	    	  data.putInt("current_page", position+1);
	    	  auction.setArguments(data);
	    	  fragment = auction;
	         break;
	      case 3:
	    	  TemporaryAuctionSoonFragment auctionNow = new TemporaryAuctionSoonFragment();
	    	  data.putInt("current_page", position+1);
	    	  auctionNow.setArguments(data);
	    	  fragment = auctionNow;
	         break;
	      }
	      return fragment;
	}
	
	 @Override
	   public int getCount() {
	       return PAGE_COUNT;
	   }	
}
