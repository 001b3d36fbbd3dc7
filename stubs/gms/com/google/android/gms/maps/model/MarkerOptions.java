// Stand-in for the Google Maps v2 class MarkerOptions, used because the real Google Maps v2
// renderer and Play services can't run here.
package com.google.android.gms.maps.model;

/**
 * What GoogleMap.addMarker puts on the map.
 */
public final class MarkerOptions {

	LatLng position;
	String title;
	String snippet;
	boolean draggable;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
