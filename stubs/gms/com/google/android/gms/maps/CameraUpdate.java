// Stand-in for the Google Maps v2 class CameraUpdate, used because the real Google Maps v2 renderer
// and Play services can't run here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move made by CameraUpdateFactory and applied by GoogleMap.animateCamera.
 */
public final class CameraUpdate {

	/** where the camera ends up */
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
