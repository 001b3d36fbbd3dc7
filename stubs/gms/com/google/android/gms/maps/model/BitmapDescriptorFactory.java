// Stand-in for the Google Maps v2 class BitmapDescriptorFactory, used because the real Google Maps
// v2 renderer and Play services can't run here.
package com.google.android.gms.maps.model;

/**
 * Makes the marker images.
 */
public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	/** Image from a drawable resource of the app. */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
