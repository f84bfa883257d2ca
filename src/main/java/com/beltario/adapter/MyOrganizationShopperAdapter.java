/*
 * Fixes MyOrganizationAdapter's row type to plain MyOrganizationObject members, the shopper list.
 */
package com.beltario.adapter;

import android.content.Context;

import com.beltario.objects.MyOrganizationObject;

import java.util.List;

public class MyOrganizationShopperAdapter extends MyOrganizationAdapter<MyOrganizationObject> {

	public MyOrganizationShopperAdapter(Context context, List<MyOrganizationObject> members) {
		super(context, members);
	}
}
