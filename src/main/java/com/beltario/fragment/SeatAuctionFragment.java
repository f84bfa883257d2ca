/*
 * Shows the seat auction web page inside the fragment. The layout's root is itself a WebView,
 * which loads the page with JavaScript on.
 */
package com.beltario.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltario.activity.R;

public class SeatAuctionFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WebView webView_ = (WebView) inflater.inflate(R.layout.fragment_seatauction, container, false);
		// With a WebViewClient set, links open inside this view rather than in a browser.
		webView_.setWebViewClient(new WebViewClient());
		webView_.getSettings().setJavaScriptEnabled(true);
		webView_.loadUrl("http://auction.app-vendor.example/seat_auction.html");
		return webView_;
	}
}
