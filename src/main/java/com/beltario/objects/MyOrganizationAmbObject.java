/*
 * Adds a settable picture field to an organization member and returns it from getImage_pp.
 */
package com.beltario.objects;

import android.graphics.Bitmap;

public class MyOrganizationAmbObject extends MyOrganizationObject {

	private Bitmap image_pp;

	@Override
	public Bitmap getImage_pp() {
		return image_pp;
	}

	public void setImage_pp(Bitmap image_pp) {
		this.image_pp = image_pp;
	}
}
