// Stand-in for Google Maps' BitmapDescriptorFactory (Google Play services, not served here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	/**
	 * Works before any map exists, unlike Google Maps, where this factory throws until the maps
	 * library is initialized.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
