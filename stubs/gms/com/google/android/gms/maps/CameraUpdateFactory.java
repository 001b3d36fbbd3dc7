// Stand-in for the Google Maps v2 class CameraUpdateFactory, used because the real Google Maps v2
// renderer and Play services can't run here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Makes the camera moves that GoogleMap.animateCamera applies.
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/** Moves the camera to the given target, zoom, tilt and bearing. */
	public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
		return new CameraUpdate(cameraPosition);
	}
}
