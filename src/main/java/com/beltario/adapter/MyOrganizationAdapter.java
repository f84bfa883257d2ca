/*
 * Supplies list rows for organization members from a typed list: each row shows the member's
 * picture, name and level. The shopper, ambassador and combined adapters differ only in their
 * element type.
 */
package com.beltario.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.activity.R;
import com.beltario.objects.MyOrganizationObject;

import java.util.List;

/** One row per organization member: picture, name and level (the shopper, ambassador and contact lists). */
public class MyOrganizationAdapter<T extends MyOrganizationObject> extends ArrayAdapter<T> {

	public MyOrganizationAdapter(Context context, List<T> members) {
		// The layout passed to super is not what shows the rows; getView below inflates
		// myorganization_row itself.
		super(context, R.layout.myorganization_row, members);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.myorganization_row, parent, false);
		}
		T member = getItem(position);
		// This calls the subclass's override when the element type has one, for example
		// MyOrganizationAmbObject.
		Bitmap picture = member.getImage_pp();
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_member);
		if (picture != null) {
			imageView.setImageBitmap(picture);
		} else {
			// Members with no picture get the logo, so a recycled row never keeps an earlier
			// member's picture.
			imageView.setImageResource(R.drawable.logo2);
		}
		((TextView) convertView.findViewById(R.id.textView_membername)).setText(member.getName());
		((TextView) convertView.findViewById(R.id.textView_memberlevel)).setText("Level " + member.getLevel_in_matrix());
		// For a member whose level is 2, the level text reads "Level 2".
		return convertView;
	}
}
