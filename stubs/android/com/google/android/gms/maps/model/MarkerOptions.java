// Stand-in for Google Maps' MarkerOptions (Google Play services, not served here): what a marker is made of.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	String title, snippet;
	BitmapDescriptor icon;
	LatLng position;

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/**
	 * Takes null, unlike Google Maps, which throws IllegalArgumentException.
	 */
	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}
}
