/*
 * Shop screen whose pager shows GoShoppingFragmentAdapter's pages. Each pack button adds its
 * CliXzz value to a running total in the "ClixzzCart" preferences, then shows a dialog that offers
 * the cart or more shopping. The total is kept in preferences, so it survives leaving this screen
 * until something removes it.
 */
package com.beltario.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.beltario.activity.fragmentadapter.GoShoppingFragmentAdapter;
import com.beltario.utils.TabHistory;

public class GoShoppingNewActivity extends FragmentActivity {
	private final int DIALOG_ID = 1;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goshopping);
		prefs = getSharedPreferences("ClixzzCart", MODE_PRIVATE);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new GoShoppingFragmentAdapter(getSupportFragmentManager()));
	}

	// The handlers of layout shopclixzz, which the first page (iCliXzzShopFragment) shows.
	public void onClickAddtoCart25(View v) {
		addToCart(25);
	}

	public void onClickAddtoCart50(View v) {
		addToCart(50);
	}

	public void onClickAddtoCart100(View v) {
		addToCart(100);
	}

	public void onClickAddtoCart250(View v) {
		addToCart(250);
	}

	public void onClickAddtoCart500(View v) {
		addToCart(500);
	}

	public void onClickAddtoCart1000(View v) {
		addToCart(1000);
	}

	/**
	 * Adds to the stored total and records the last pack value. With a total of 75, tapping 25
	 * stores totalValue 100 and valueClixzz 25. commit writes synchronously, before the dialog
	 * appears.
	 */
	private void addToCart(int valueClixzz) {
		prefs.edit().putInt("totalValue", prefs.getInt("totalValue", 0) + valueClixzz)
				.putInt("valueClixzz", valueClixzz).commit();
		// The platform calls onCreateDialog only the first time and reuses that dialog on later
		// taps.
		showDialog(DIALOG_ID);
	}

	public void onClickCart(View v) {
		Intent intent = new Intent(GoShoppingNewActivity.this, CartActivity.class);
		startActivity(intent);
		finish();
	}

	public void onCLickBackButton(View v) {
		Intent i = new Intent(GoShoppingNewActivity.this, TabHolderActivity.class);
		// The tab is set first so that TabHolderActivity forwards to Back Office.
		TabHistory.setCurrentTab("TAG_BACKOFFICE", GoShoppingNewActivity.this);
		// If a TabHolderActivity is already in the task, every activity above it is finished
		// rather than left stacked.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returning null for unknown ids tells the platform this activity does not build that
		// dialog.
		if (id != DIALOG_ID) {
			return null;
		}
		return new AlertDialog.Builder(this).setTitle("Your Cart")
				.setMessage("loyalty clixzz was added to shopping cart")
				.setCancelable(false)
				.setPositiveButton("Go to Cart", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Reuses the cart button's handler with a null view, which it never reads.
						// That handler also finishes this screen.
						dialog.cancel();
						onClickCart(null);
					}
				})
				.setNegativeButton("Continue Shopping", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).create();
	}
}
