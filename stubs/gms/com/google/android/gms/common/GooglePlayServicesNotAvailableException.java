// Stand-in for the Google Play services class GooglePlayServicesNotAvailableException, used because the
// real Google Maps v2 renderer and Play services can't run here.
package com.google.android.gms.common;

/**
 * Thrown by MapsInitializer.initialize when the services the map needs are not available.
 */
public class GooglePlayServicesNotAvailableException extends Exception {

	private static final long serialVersionUID = 1L;

	/** status reported by GooglePlayServicesUtil.isGooglePlayServicesAvailable */
	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		this.errorCode = errorCode;
	}
}
