/*
 * Fixes MyOrganizationAdapter's row type to ambassador members, whose pictures come from their own
 * image field.
 */
package com.beltario.adapter;

import android.content.Context;

import com.beltario.objects.MyOrganizationAmbObject;

import java.util.List;

public class MyOrganizationAmbAdapter extends MyOrganizationAdapter<MyOrganizationAmbObject> {

	public MyOrganizationAmbAdapter(Context context, List<MyOrganizationAmbObject> members) {
		super(context, members);
	}
}
