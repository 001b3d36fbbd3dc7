// Stand-in for the Google Maps v2 class Circle, used because the real Google Maps v2 renderer and
// Play services can't run here.
package com.google.android.gms.maps.model;

/**
 * A circle on the map, made by GoogleMap.addCircle.
 */
public final class Circle {

	private final LatLng center;
	private final double radius;
	private final int strokeColor;
	private final int fillColor;
	private final float strokeWidth;

	/** Made by GoogleMap.addCircle from the options the app gives. */
	public Circle(CircleOptions options) {
		this.center = options.center;
		this.radius = options.radius;
		this.strokeColor = options.strokeColor;
		this.fillColor = options.fillColor;
		this.strokeWidth = options.strokeWidth;
	}

	public LatLng getCenter() {
		return center;
	}

	/** Radius in meters. */
	public double getRadius() {
		return radius;
	}
}
