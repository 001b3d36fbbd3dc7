// Stand-in for the Google Maps v2 class BitmapDescriptor, used because the real Google Maps v2
// renderer and Play services can't run here.
package com.google.android.gms.maps.model;

/**
 * The image of a marker, made by BitmapDescriptorFactory.
 */
public final class BitmapDescriptor {

	/** drawable resource of the image */
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
