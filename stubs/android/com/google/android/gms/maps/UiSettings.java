// Stand-in for Google Maps' UiSettings (Google Play services, not served here): keeps the map's UI settings.
package com.google.android.gms.maps;

public class UiSettings {

	boolean myLocationButtonEnabled;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
