// Stand-in for the Google Maps v2 class CameraPosition, used because the real Google Maps v2
// renderer and Play services can't run here.
package com.google.android.gms.maps.model;

/**
 * Where the camera looks: target, zoom level, tilt (degrees from the vertical) and bearing
 * (degrees clockwise from north).
 */
public final class CameraPosition {

	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}

	/**
	 * Builds a CameraPosition step by step.
	 */
	public static final class Builder {

		private LatLng target;
		private float zoom;
		private float tilt;
		private float bearing;

		public Builder target(LatLng location) {
			this.target = location;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public Builder bearing(float bearing) {
			this.bearing = bearing;
			return this;
		}

		public Builder tilt(float tilt) {
			this.tilt = tilt;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(target, zoom, tilt, bearing);
		}
	}
}
