// Stand-in for the Google Maps v2 class GoogleMap, used because the real Google Maps v2 renderer
// and Play services can't run here.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The map of a MapView, without tiles: it keeps the markers, circles, camera, map type and
 * listeners the app gives it. While its MapView is resumed and my-location is enabled it follows
 * the device through LocationManager (the last known fix first, then each new fix) and reports
 * every fix to the OnMyLocationChangeListener. Clicks, long clicks, marker drags and the
 * my-location button are driven through performMapClick, performMapLongClick, dragMarker and
 * performMyLocationButtonClick, which call the app's listeners as the real map does.
 */
public final class GoogleMap {

	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMyLocationButtonClickListener {
		/** Returning false lets the map also move the camera to the device location. */
		boolean onMyLocationButtonClick();
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Circle> circles = new ArrayList<Circle>();
	/** a new map opens on the whole world, looking straight down with north up */
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	/** last device fix shown by the my-location layer */
	private Location myLocation;
	/** true between MapView.onResume and MapView.onPause */
	private boolean resumed;
	/** LocationManager registrations while following the device */
	private final List<LocationListener> locationListeners = new ArrayList<LocationListener>();
	private Location pendingFix;

	private OnMapClickListener onMapClickListener;
	private OnMapLongClickListener onMapLongClickListener;
	private OnMarkerDragListener onMarkerDragListener;
	private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
	private OnMyLocationChangeListener onMyLocationChangeListener;

	/** Delivers the last known fix after the lifecycle call that started following returns. */
	private final Runnable deliverPendingFix = new Runnable() {
		@Override
		public void run() {
			Location fix = pendingFix;
			pendingFix = null;
			if (fix != null) {
				onDeviceLocation(fix);
			}
		}
	};

	GoogleMap(Context context) {
		this.context = context;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (enabled && resumed) {
			startFollowingDevice();
		} else if (!enabled) {
			stopFollowingDevice();
		}
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		onMapLongClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		onMarkerDragListener = listener;
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		onMyLocationButtonClickListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		onMyLocationChangeListener = listener;
	}

	/** Moves the camera; without tiles there is nothing to animate. */
	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.position;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options);
		circles.add(circle);
		return circle;
	}

	/** Removes every marker and circle. */
	public void clear() {
		markers.clear();
		circles.clear();
	}

	/** Markers now on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** Circles now on the map, in the order they were added. */
	public List<Circle> getCircles() {
		return new ArrayList<Circle>(circles);
	}

	/** A tap on the map at the given point. */
	public void performMapClick(LatLng point) {
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(point);
		}
	}

	/** A long press on the map at the given point. */
	public void performMapLongClick(LatLng point) {
		if (onMapLongClickListener != null) {
			onMapLongClickListener.onMapLongClick(point);
		}
	}

	/**
	 * Drags a marker to a new point: start, move, end, as the real map reports a drag. Only a
	 * draggable marker that is on the map can be dragged; returns whether the drag happened.
	 */
	public boolean dragMarker(Marker marker, LatLng position) {
		if (!markers.contains(marker) || !marker.isDraggable()) {
			return false;
		}
		if (onMarkerDragListener != null) {
			onMarkerDragListener.onMarkerDragStart(marker);
		}
		marker.setPosition(position);
		if (onMarkerDragListener != null) {
			onMarkerDragListener.onMarkerDrag(marker);
			onMarkerDragListener.onMarkerDragEnd(marker);
		}
		return true;
	}

	/**
	 * A tap on the my-location button, which the map shows only while my-location is enabled.
	 * Unless the app's listener consumes it, the camera moves to the device's last fix.
	 */
	public void performMyLocationButtonClick() {
		if (!myLocationEnabled) {
			return;
		}
		boolean consumed = onMyLocationButtonClickListener != null
				&& onMyLocationButtonClickListener.onMyLocationButtonClick();
		if (!consumed && myLocation != null) {
			cameraPosition = new CameraPosition(new LatLng(myLocation.getLatitude(),
					myLocation.getLongitude()), cameraPosition.zoom, cameraPosition.tilt,
					cameraPosition.bearing);
		}
	}

	void onResume() {
		resumed = true;
		if (myLocationEnabled) {
			startFollowingDevice();
		}
	}

	void onPause() {
		resumed = false;
		stopFollowingDevice();
	}

	/**
	 * Registers for fixes of the device's location providers and queues the newest last known
	 * fix, as the my-location layer shows it before the first new fix arrives.
	 */
	private void startFollowingDevice() {
		if (!locationListeners.isEmpty()) {
			return;
		}
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location lastFix = null;
		for (String provider : locationManager.getProviders(true)) {
			Location fix = locationManager.getLastKnownLocation(provider);
			if (fix != null && (lastFix == null || fix.getTime() > lastFix.getTime())) {
				lastFix = fix;
			}
			// The passive provider repeats the fixes of the others.
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				LocationListener listener = new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						onDeviceLocation(location);
					}
				};
				locationManager.requestLocationUpdates(provider, 0, 0, listener,
						Looper.getMainLooper());
				locationListeners.add(listener);
			}
		}
		if (lastFix != null) {
			pendingFix = lastFix;
			handler.post(deliverPendingFix);
		}
	}

	private void stopFollowingDevice() {
		handler.removeCallbacks(deliverPendingFix);
		pendingFix = null;
		if (locationListeners.isEmpty()) {
			return;
		}
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		for (LocationListener listener : locationListeners) {
			locationManager.removeUpdates(listener);
		}
		locationListeners.clear();
	}

	/**
	 * A device fix: the my-location layer moves to it and the app's listener gets its own copy,
	 * so what the app does to that Location changes neither the layer nor the device's fix.
	 */
	private void onDeviceLocation(Location fix) {
		myLocation = new Location(fix);
		if (onMyLocationChangeListener != null) {
			onMyLocationChangeListener.onMyLocationChange(new Location(fix));
		}
	}
}
