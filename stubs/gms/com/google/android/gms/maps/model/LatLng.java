// Stand-in for the Google Maps v2 class LatLng, used because the real Google Maps v2 renderer and
// Play services can't run here.
package com.google.android.gms.maps.model;

/**
 * A point on the map in degrees.
 */
public final class LatLng {

	public final double latitude;
	public final double longitude;

	/**
	 * As in the real class, the latitude is clamped to [-90, 90] and the longitude wrapped into
	 * [-180, 180).
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
		if (-180.0 <= longitude && longitude < 180.0) {
			this.longitude = longitude;
		} else {
			this.longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
		}
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
