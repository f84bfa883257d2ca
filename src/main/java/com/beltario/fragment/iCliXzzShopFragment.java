package com.beltario.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltario.activity.R;

// First page of GoShoppingFragmentAdapter: the shop's packs; the layout's handlers are
// GoShoppingNewActivity's.
public class iCliXzzShopFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.shopclixzz, container, false);
	}
}
