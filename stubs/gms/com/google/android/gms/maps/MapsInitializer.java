// Stand-in for the Google Maps v2 class MapsInitializer, used because the real Google Maps v2
// renderer and Play services can't run here.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Prepares the maps classes before CameraUpdateFactory and BitmapDescriptorFactory are used.
 */
public final class MapsInitializer {

	private MapsInitializer() {
	}

	/**
	 * Fails, as the real one does, when the services behind the map are not available. The
	 * stand-in factories need no further set-up.
	 */
	public static void initialize(Context context)
			throws GooglePlayServicesNotAvailableException {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (status != 0) {
			throw new GooglePlayServicesNotAvailableException(status);
		}
	}
}
