// Stand-in for the Google Maps v2 class CircleOptions, used because the real Google Maps v2
// renderer and Play services can't run here.
package com.google.android.gms.maps.model;

/**
 * What GoogleMap.addCircle puts on the map; the radius is in meters.
 */
public final class CircleOptions {

	LatLng center;
	double radius;
	int strokeColor;
	int fillColor;
	float strokeWidth;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public CircleOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}
}
