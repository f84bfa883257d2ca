/*
 * Fixes MyOrganizationAdapter's row type to MyOrganizationObjectCombine, so it shows combined
 * members with the ambassador picture field.
 */
package com.beltario.adapter;

import android.content.Context;

import com.beltario.objects.MyOrganizationObjectCombine;

import java.util.List;

public class MyOrganizationComAdapter extends MyOrganizationAdapter<MyOrganizationObjectCombine> {

	public MyOrganizationComAdapter(Context context, List<MyOrganizationObjectCombine> members) {
		super(context, members);
	}
}
