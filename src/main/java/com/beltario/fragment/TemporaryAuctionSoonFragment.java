/*
 * Shows a single "auction soon" message as a page of the auction pager.
 */
package com.beltario.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltario.activity.R;

public class TemporaryAuctionSoonFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast holds because the root of this layout is a TextView; the text set below
		// replaces the layout's own.
		TextView rootView = (TextView) inflater.inflate(R.layout.fragment_backoffice_page, container, false);
		rootView.setText(R.string.auction_soon);
		return rootView;
	}
}
