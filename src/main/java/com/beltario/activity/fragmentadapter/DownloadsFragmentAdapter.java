/*
 * Fills a six-page pager with TeaserFragment pages, each created on request by getItem and given
 * its one-based page number under "current_page".
 */
package com.beltario.activity.fragmentadapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.beltario.downloads.TeaserFragment;

public class DownloadsFragmentAdapter extends FragmentPagerAdapter {

	final int PAGE_COUNT = 6;
	public DownloadsFragmentAdapter(FragmentManager fm) {
		super(fm);
	}
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
	      Bundle data = new Bundle();
	      switch (position) {
	      // Every position takes the default branch, so pages differ only by their argument:
	      // position 0 stores 1 and position 5 stores 6.
	      default:
	         fragment = new TeaserFragment();
	         data.putInt("current_page", position+1);
		     fragment.setArguments(data);
	         break;
	      }
	      return fragment;
	}
	
	 @Override
	   public int getCount() {
	       return PAGE_COUNT;
	   }	
}
