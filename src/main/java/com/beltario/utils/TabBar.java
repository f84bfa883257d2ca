package com.beltario.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.beltario.activity.TabHolderActivity;

/*
 * The tab bar Home / Back Office / Settings (layout tab_bar) on each tab's screen. Each button is tagged
 * with its tab: a tap sets that tab in TabHistory and opens TabHolderActivity, which opens it.
 */
public class TabBar extends LinearLayout implements View.OnClickListener {

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(this);
		}
	}

	public void onClick(View v) {
		Activity activity = (Activity) getContext();
		TabHistory.setCurrentTab((String) v.getTag(), activity);
		activity.startActivity(new Intent(activity, TabHolderActivity.class));
		activity.finish();
	}
}
