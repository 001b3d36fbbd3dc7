// Stand-in for the Google Play services class GooglePlayServicesUtil, used because the real Google
// Maps v2 renderer and Play services can't run here.
package com.google.android.gms.common;

import android.content.Context;

/**
 * Availability check of the services behind the map.
 */
public final class GooglePlayServicesUtil {

	/** ConnectionResult.SUCCESS of the real library */
	private static final int SUCCESS = 0;

	private GooglePlayServicesUtil() {
	}

	/**
	 * The stand-in map is part of the app itself, so no separate services package has to be
	 * installed or updated on the device: the answer is always SUCCESS.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return SUCCESS;
	}
}
