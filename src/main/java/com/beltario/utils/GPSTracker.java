package com.beltario.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The device's last known position, from the location service (GPS first, else the network). */
public class GPSTracker {

	public double latitude, longitude;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}
}
