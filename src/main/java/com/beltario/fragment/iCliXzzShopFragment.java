package com.beltario.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.beltario.activity.R;

// First page of GoShoppingFragmentAdapter: the shop's packs; the layout's handlers are
// GoShoppingNewActivity's, but for "Empty cart", bound here as ShopClixzzActivity binds it.
public class iCliXzzShopFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.shopclixzz, container, false);
		rootView.findViewById(R.id.textView_emptycart).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().getSharedPreferences("ClixzzCart", Context.MODE_PRIVATE).edit().remove("totalValue").commit();
				Toast.makeText(getActivity(), "Your cart is now empty.", Toast.LENGTH_SHORT).show();
			}
		});
		return rootView;
	}
}
