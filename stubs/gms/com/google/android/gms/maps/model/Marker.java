// Stand-in for the Google Maps v2 class Marker, used because the real Google Maps v2 renderer and
// Play services can't run here.
package com.google.android.gms.maps.model;

/**
 * A marker on the map, made by GoogleMap.addMarker; GoogleMap.dragMarker moves it.
 */
public final class Marker {

	private LatLng position;
	private final String title;
	private final String snippet;
	private final boolean draggable;
	private BitmapDescriptor icon;

	/** Made by GoogleMap.addMarker from the options the app gives. */
	public Marker(MarkerOptions options) {
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.draggable = options.draggable;
		this.icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}
}
