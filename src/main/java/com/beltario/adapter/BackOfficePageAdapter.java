/*
 * Builds the back-office menu list: each row inflates backoffice_item and shows the name and image
 * at the same position in two parallel arrays.
 */
package com.beltario.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.activity.R;

public class BackOfficePageAdapter extends BaseAdapter {

	/**
	 * Parallel to images: index i pairs names[i] with images[i], so images needs at least as many
	 * entries as names.
	 */
	private String[] names;
	private int[] images;
	private LayoutInflater inflater;

	public BackOfficePageAdapter(Context context, String[] names, int[] images) {
		this.names = names;
		this.images = images;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The row count comes from names alone.
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		// Rows have no ids of their own; the position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; only the image and text are reset below.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.backoffice_item, parent, false);
		((ImageView) convertView.findViewById(R.id.imageView_backoffice)).setImageResource(images[position]);
		((TextView) convertView.findViewById(R.id.textView_backoffice)).setText(names[position]);
		return convertView;
	}
}
