// Stand-in for Google Maps' MapsInitializer (Google Play services, not served here): the stand-in map
// needs no initialisation.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

	public static int initialize(Context context) {
		return 0;
	}
}
