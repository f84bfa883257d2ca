// Stand-in for Google Maps' Marker (Google Play services, not served here): a marker kept on the stand-in map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap map;
	private final String id;
	private final MarkerOptions options;

	public Marker(GoogleMap map, String id, MarkerOptions options) {
		this.map = map;
		this.id = id;
		this.options = options;
	}

	public String getId() {
		return id;
	}

	/**
	 * Read from the options, so later changes to them show here, unlike Google Maps.
	 */
	public String getTitle() {
		return options.title;
	}

	public LatLng getPosition() {
		return options.position;
	}

	/** The image the marker is drawn with (read by tests; the real Marker does not expose it). */
	public BitmapDescriptor getIcon() {
		return options.icon;
	}

	/** Nothing is drawn: there is no info window to open. */
	public void showInfoWindow() {
	}

	public void remove() {
		map.markers.remove(this);
	}
}
