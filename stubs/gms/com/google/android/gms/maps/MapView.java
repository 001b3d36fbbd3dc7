// Stand-in for the Google Maps v2 class MapView, used because the real Google Maps v2 renderer and
// Play services can't run here.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view that holds a GoogleMap. It draws no tiles; the host forwards its lifecycle to it
 * (onCreate, onResume, onPause, onDestroy) as with the real MapView.
 */
public class MapView extends FrameLayout {

	private GoogleMap map;

	/** Used when the view is inflated from a layout. */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Creates the map; the saved state holds nothing the stand-in keeps. */
	public void onCreate(Bundle savedInstanceState) {
		if (map == null) {
			map = new GoogleMap(getContext());
		}
	}

	/** The map, or null until onCreate has run, as with the real MapView. */
	public GoogleMap getMap() {
		return map;
	}

	public void onResume() {
		if (map != null) {
			map.onResume();
		}
	}

	public void onPause() {
		if (map != null) {
			map.onPause();
		}
	}

	/** Stops following the device location. */
	public void onDestroy() {
		if (map != null) {
			map.onPause();
		}
	}
}
