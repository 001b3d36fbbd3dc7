/*
 * Shows a Google MapView inside a support Fragment and keeps the camera on the device's position
 * by recentring it each time a location fix arrives. onCreate keeps the saved-state bundle, and
 * onCreateView then inflates the layout, initializes the maps library, creates the MapView with
 * that bundle and obtains the GoogleMap once. It registers this fragment as the map's click,
 * long-click, marker-drag and location listener. Resume, pause and destroy are passed on to the
 * MapView. Location fixes and the end of a marker drag both write into the shared myLocation
 * object.
 */
package com.zenlavia.solutionviva.propuestamap;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenlavia.solutionviva.R;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class FragmentMap extends Fragment implements
		GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener,
		GoogleMap.OnMarkerDragListener, GoogleMap.OnMyLocationChangeListener {
	static final LatLng PUNTO_CENTRAL = new LatLng(-16.50621853262506,
			-68.13250597530202);

	/**
	 * Starts as MAP_TYPE_NONE and becomes MAP_TYPE_SATELLITE at the end of onCreateView, while the
	 * map itself is set to MAP_TYPE_NORMAL in setUpMapIfNeeded.
	 */
	private int mapType = GoogleMap.MAP_TYPE_NONE;

	// Variables
	private GoogleMap mMap;
	private Marker mMarker;
	private TextView tvLocInfo;
	/**
	 * Latest location fix, which centerMap reads; onMarkerDragEnd changes its latitude and
	 * longitude in place.
	 */
	private Location myLocation;
	private MapView mMapView;
	private View mView;
	private boolean markerClicked;
	/**
	 * The savedInstanceState captured in onCreate, which later goes to MapView.onCreate so the map
	 * view can restore its own state.
	 */
	private Bundle mBundle;
	private ImageButton mButtonMapType;
	private LinearLayout campoOpcion;
	private TableRow btnAlertar;
	private TableRow btnReportar;
	private TableRow btnReceptar;
	private TableRow btnIncidentes;
	private ImageView btnInf;
	private LinearLayout btnLlamar;
	private TableRow btnEnviarMensaje;

	private boolean menuAbierto;
	private boolean markerCreado = false;
	private Location mLocationAnterior;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		mView = inflater.inflate(R.layout.map_fragment_div, container, false);
		try {
			// Must run before camera factories are used; a failure is only logged and setup
			// continues.
			MapsInitializer.initialize(getActivity());
		} catch (GooglePlayServicesNotAvailableException e) {
			Log.i("error_mapa", "error");
		}
		mMapView = (MapView) mView.findViewById(R.id.map_div_fragment);
		// The MapView needs its own onCreate before getMap and before the lifecycle calls
		// forwarded below.
		mMapView.onCreate(mBundle);
		setUpMapIfNeeded(mView);
		mapType = GoogleMap.MAP_TYPE_SATELLITE;
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBundle = savedInstanceState;

	}

	/**
	 * Once a map is held, later calls do nothing; if getMap returns null, no listeners are
	 * registered and mMap stays null, so a later call retries.
	 */
	@SuppressLint("InlinedApi")
	private void setUpMapIfNeeded(View inflatedView) {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the MapView.
			mMap = ((MapView) inflatedView.findViewById(R.id.map_div_fragment))
					.getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				// The Map is verified. It is now safe to manipulate the map.
				mMap.setMyLocationEnabled(true);
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				mMap.setOnMyLocationChangeListener(this);
				mMap.setOnMapClickListener(this);
				mMap.setOnMapLongClickListener(this);
				mMap.setOnMarkerDragListener(this);

			}

			markerClicked = false;

		}
	}

	@SuppressLint("NewApi")
	private void call(String num) {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + num));
			startActivity(callIntent);
		} catch (ActivityNotFoundException activityException) {
			Log.e("dialing-example", "Call failed", activityException);
		}
	}

	/**
	 * metodo que sincroniza la ubicacion en el mapa
	 * */
	public void centerMap() {
		// Builds a street-level view over the last fix: zoom 17, bearing 0 for north-up, and a
		// 65-degree tilt, applied as an animated move rather than a jump.
		CameraPosition.Builder camBuilder = new CameraPosition.Builder();
		CameraPosition camPos = camBuilder.target(
				new LatLng(myLocation.getLatitude(), myLocation.getLongitude()))
				.zoom(17).bearing(0).tilt(65).build();
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos));

	}

	/**
	 * 
	 * metodos para controlar la accion de marcar en el mapa
	 */
	@Override
	public void onMapLongClick(LatLng point) {
	}

	/**
	 * Taps and long presses reach these handlers because setUpMapIfNeeded registers them, but they
	 * have no effect.
	 */
	@Override
	public void onMapClick(LatLng point) {
	}

	@Override
	public void onMarkerDrag(Marker marker) {
		tvLocInfo.setSingleLine();
		tvLocInfo.setText("Cambiando " + marker.getPosition());

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		// Restores room for three lines and copies the final marker position into myLocation; the
		// camera stays put until the next fix replaces that object.
		tvLocInfo.setMaxLines(3);
		myLocation.setLatitude(marker.getPosition().latitude);
		myLocation.setLongitude(marker.getPosition().longitude);

	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		tvLocInfo.setSingleLine();
		tvLocInfo.setText("Cambiando posici\u00f3n... ");
	}

	// /seccion de organizar y gestionar el estado del fragmento
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The map view must pause together with the fragment, matching onResume.
		mMapView.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the map view's resources; onStop above is not forwarded.
		mMapView.onDestroy();
	}

	@Override
	public void onMyLocationChange(Location location) {
		// Each new fix replaces the stored location and recentres the camera, so the view follows
		// the user.
		myLocation = location;
		centerMap();
	}

}
