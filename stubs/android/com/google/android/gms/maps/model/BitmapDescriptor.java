// Stand-in for Google Maps' BitmapDescriptor (Google Play services, not served here): the image a marker
// is drawn with, here the drawable resource it comes from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
