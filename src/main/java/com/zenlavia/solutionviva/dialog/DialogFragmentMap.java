/*
 * Shows a Google map inside a dialog where the user picks a location, which is handed back through
 * a static listener. The caller must call setListenerUbicacion before showing the dialog, because
 * static fields hold the listener, whether a reference area applies, that area's center and its
 * radius. GPS fixes from onMyLocationChange, long presses and marker drags all update myLocation
 * and then call centerMap, which clears the map and redraws the area, the marker and the
 * coordinates text. The confirm button checks the chosen point against the reference area with
 * verificarDistancia before passing it to the listener, while the back image and back stack
 * changes report a cancel.
 */
package com.zenlavia.solutionviva.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager.OnBackStackChangedListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.listener.OnListenerMiUbicacion;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.util.UtilUsuario;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerDragListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Dialog que muestra el mapa de ubicacion
 */
public class DialogFragmentMap extends DialogFragment implements
		OnMapClickListener, OnMapLongClickListener, OnMarkerDragListener,
		OnMyLocationChangeListener, OnBackStackChangedListener {

	/** listener */
	private static OnListenerMiUbicacion mListenerMiUbicacion;
	private View mView;
	/** mostrar el mapa */
	private MapView mMapView;
	/** dibujar el mapa */
	private GoogleMap mMap;
	/** bundle */
	private Bundle mBundle;
	/** texto de la ubicacion */
	private TextView txtUbicacion;
	/** boton para la ubicacion */
	private Button btnUbicacion;
	/** imagen back */
	private ImageView imgBack;
	/** variable de la posicion */
	private Location myLocation;
	/** ubicacion de referencia */
	private static Location locationReferen;
	/** radio */
	private static int mRadio;
	/** ultima ubicacion */
	private Location mLocationAnterior;
	/** si es verdadero la camara se centra en la ubicacion actual */
	private boolean centerCamera = true;
	/** si es verdadero la posicion sigue a la ubicacion del GPS */
	private boolean updateLocation = true;
	/** ubicacion de referencia */
	private static boolean isReferenceLocation;
	/** variable que permite crear marcador */
	private boolean createMarker;

	/**
	 * Stores the settings in static fields shared by every instance, so it must run before
	 * onCreateView and the button handlers read them; radio is compared with distances in meters
	 * and is also used as the circle radius in meters.
	 */
	public static void setListenerUbicacion(final OnListenerMiUbicacion listener,
			boolean isReference, Location location, int radio) {
		mListenerMiUbicacion = listener;
		isReferenceLocation = isReference;
		locationReferen = location;
		mRadio = radio;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// A ColorDrawable of 0 is fully transparent, so only the layout's own background is
		// visible around the dialog content.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mView = inflater.inflate(R.layout.dialog_fragment_map, container, false);
		txtUbicacion = (TextView) mView.findViewById(R.id.txtMiUbicacionDFM);
		imgBack = (ImageView) mView.findViewById(R.id.imgBackDFM);
		btnUbicacion = (Button) mView.findViewById(R.id.btnMiubicacionDFM);
		// Gets the MapView from the XML layout and creates it
		try {
			// Must run before getMap is called in setUpMapIfNeeded; a failure is only logged, so
			// the map may stay null and no map listeners are set.
			MapsInitializer.initialize(getActivity());
		} catch (GooglePlayServicesNotAvailableException e) {
			Log.i("error_mapa", "error");
		}
		mMapView = (MapView) mView.findViewById(R.id.mapDFM);
		// mBundle is the saved state captured in onCreate, which runs before onCreateView.
		mMapView.onCreate(mBundle);
		// setea los lstener del mapa
		setUpMapIfNeeded(mView);
		// Sellers can always move the point by hand; other roles can do so only when a reference
		// area was given. createMarker decides whether long presses and drags change myLocation
		// and whether the draggable marker is drawn.
		Usuarios user = UtilUsuario.recuperarUsuario(getActivity());
		if (user.getRolUsuario().equals("vendedor")) {
			createMarker = true;
		} else {
			createMarker = false;
			if (isReferenceLocation) {
				createMarker = true;
			}
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

		// When the point was picked by hand (updateLocation false), both the last GPS fix and the
		// picked point must lie inside the radius. For example, with radius 200, a GPS fix 150 m
		// from the center and a point 250 m away, the point is rejected. When following GPS, only
		// myLocation is checked. A missing location makes verificarDistancia return 200000, which
		// fails against any smaller radius.
		btnUbicacion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (myLocation != null) {
					if (isReferenceLocation) {
						if(!updateLocation){
							if (verificarDistancia(mLocationAnterior,
									locationReferen) <= mRadio) {
								if (verificarDistancia(myLocation,
										locationReferen) <= mRadio) {
									mListenerMiUbicacion
											.onMiUbicacion(myLocation);
								} else {
									Toast.makeText(
											getActivity(),
											"No es encuentra dentro del rango permitido",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(
										getActivity(),
										"No es encuentra dentro del rango permitido",
										Toast.LENGTH_SHORT).show();
							}
						}else{
							if (verificarDistancia(myLocation,
									locationReferen) <= mRadio) {
								mListenerMiUbicacion
										.onMiUbicacion(myLocation);
							} else {
								Toast.makeText(
										getActivity(),
										"No es encuentra dentro del rango permitido",
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {						
						mListenerMiUbicacion.onMiUbicacion(myLocation);
					}
				} else {
					Toast.makeText(getActivity(),
							R.string.posicoon_no_encontrada,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mListenerMiUbicacion.onCancel();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBundle = savedInstanceState;
		// The style is set in onCreate because it has to be in place before the dialog window is
		// built.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
	}

	/**
	 * Carga el mapa si no fue inicializado
	 */
	private void setUpMapIfNeeded(View inflatedView) {
		// getMap can return null, for example when Play services are unavailable; in that case no
		// listeners are attached and a later call tries again.
		if (mMap == null) {
			// Try to obtain the map from the MapView.
			mMap = ((MapView) inflatedView.findViewById(R.id.mapDFM))
					.getMap();
			if (mMap != null) {
				mMap.setMyLocationEnabled(true);
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				mMap.setOnMyLocationChangeListener(this);
				mMap.setOnMapClickListener(this);
				mMap.setOnMapLongClickListener(this);
				mMap.setOnMarkerDragListener(this);
				// Switches back to following GPS: myLocation is restored to the last raw fix and
				// the camera re-centers once. Returning false lets the map also run its default
				// move to the device location.
				mMap.setOnMyLocationButtonClickListener(new OnMyLocationButtonClickListener() {					
					@Override
					public boolean onMyLocationButtonClick() {
						centerCamera = true;
						updateLocation = true;	
						myLocation = mLocationAnterior;					
						centerMap();
						return false;
					}
				});
			}
		}
	}

	/**
	 * Centra en mapa en las cordenadas actuales
	 */
	public void centerMap() {
		if (myLocation != null) {
			// Clearing removes the previous marker and circle, so every call redraws the whole
			// state from scratch.
			mMap.clear();
			if (isReferenceLocation) {
				// With this radius the reference center is replaced by the last GPS fix, so the
				// allowed area follows the device. Because locationReferen is static, the change
				// also affects the button check and later instances.
				if(mRadio == Conexion.RADIO_200){
					locationReferen = mLocationAnterior;
				}
				mostrarArea(locationReferen);
			}
			if (centerCamera) {
				// The flag is reset after the first animation, so later GPS updates don't pull the
				// camera away while the user pans; only the my-location button sets it again.
				centerCamera = false;
				CameraPosition camPos = new CameraPosition.Builder()
						.target(new LatLng(myLocation.getLatitude(), myLocation
								.getLongitude())).zoom(17) // Sets the zoom
						.bearing(0) // Sets the orientation of the camera to
									// north
						.tilt(65) // Sets the tilt of the camera to 65 degrees
						.build(); // Creates a CameraPosition from the builder
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos));
			}
			if (createMarker) {
				LatLng ll = new LatLng(myLocation.getLatitude(),
						myLocation.getLongitude());
				mMap.addMarker(
						new MarkerOptions().position(ll)
								.title("Ubicación actual").snippet("")
								.draggable(true)).setIcon(BitmapDescriptorFactory
										.fromResource(R.drawable.ic_location_gray));				
			}
			txtUbicacion.setText(myLocation.getLatitude() + " "
					+ myLocation.getLongitude());
		}
	}

	@Override
	public void onMarkerDrag(Marker marker) {
		
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		// The marker exists only when myLocation is non-null, so copying it is possible here. The
		// copy keeps mLocationAnterior, which may be the same object, unchanged. Clearing
		// updateLocation stops later GPS fixes from overwriting the dragged point.
		if (createMarker) {
			myLocation = new Location(myLocation);
			myLocation.setLatitude(marker.getPosition().latitude);
			myLocation.setLongitude(marker.getPosition().longitude);
			updateLocation = false;
			centerMap();
		}
	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

	@Override
	public void onMapLongClick(LatLng point) {
		Log.e("Location Change", point.latitude+" "+point.longitude);
		if (mLocationAnterior != null) {
			Log.e("Location Ant", mLocationAnterior.getLatitude()+" "+mLocationAnterior.getLongitude());
		}
		// The null check is needed because the new point is built as a copy of myLocation. The
		// copy leaves the raw GPS fix in mLocationAnterior untouched.
		if (createMarker && myLocation != null) {
			updateLocation = false;
			myLocation = new Location(myLocation);
			myLocation.setLatitude(point.latitude);
			myLocation.setLongitude(point.longitude);
			centerMap();
		}
	}

	@Override
	public void onMapClick(LatLng point) {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// MapView needs the host's lifecycle calls forwarded to it, or the map doesn't render or
		// release resources.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// Clears the static listener so it isn't held after this dialog is gone.
		mListenerMiUbicacion = null;
	}

	@Override
	public void onMyLocationChange(Location location) {
		Log.e("Location L", location.getLatitude()+" "+location.getLongitude());
		// The raw fix is always kept, so the button range check and the my-location button can use
		// it even after a manual pick.
		mLocationAnterior = location;
		// With manual picking allowed, GPS moves the chosen point only while updateLocation is
		// true; without it, the point always follows GPS.
		if(createMarker){
			if(updateLocation){
				myLocation = location;
			}
		}else{
			myLocation = location;	
		}		
		centerMap();
	}

	@Override
	public void onBackStackChanged() {
		// Any back stack change is reported to the listener as a cancel.
		mListenerMiUbicacion.onCancel();
	}

	/**
	 * Determina la distancia entre las ubicaciones en metros usando la formula
	 * de Haversine
	 * 
	 * @param ubicacionActual
	 * @param ubicacionElegida
	 * @return distancia en metros, o 200000 si falta alguna ubicacion
	 */
	private float verificarDistancia(Location ubicacionActual,
			Location ubicacionElegida) {
		float distancia;
		if (ubicacionActual != null && ubicacionElegida != null) {
			// The radius is in miles, so c times it gives miles, which meterConversion (meters per
			// mile) turns into meters. Example: two points 0.001 degrees of latitude apart give c
			// of about 1.745e-5, dist of about 0.0691 miles and about 111 m.
			double earthRadius = 3958.75;
			double dLat = Math.toRadians(ubicacionElegida.getLatitude()
					- ubicacionActual.getLatitude());
			double dLng = Math.toRadians(ubicacionElegida.getLongitude()
					- ubicacionActual.getLongitude());
			double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
					+ Math.cos(Math.toRadians(ubicacionActual.getLatitude()))
					* Math.cos(Math.toRadians(ubicacionElegida.getLatitude()))
					* Math.sin(dLng / 2) * Math.sin(dLng / 2);
			double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
			double dist = earthRadius * c;

			int meterConversion = 1609;
			Log.e("dis",(meterConversion * dist)+"");
			distancia = (float) (meterConversion * dist);
		} else {
			// With either location missing, the user is warned and a large distance is returned so
			// that every radius check fails.
			Toast.makeText(getActivity(), "Espere a obtener su ubicacion",
					Toast.LENGTH_SHORT).show();
			distancia = 200000.0F;
		}
		return distancia;
	}

	/**
	 * Muestra el area del rango permitido
	 */
	private void mostrarArea(Location locationR) {
		// Draws the allowed circle and a green marker at its center; nothing is drawn while the
		// reference location is null.
		if (locationR != null) {
			Log.e("Location R", locationR.getLatitude()+" "+locationR.getLongitude());
			drawCircle(locationR);
			mMap.addMarker(new MarkerOptions()
					.position(
							new LatLng(locationR.getLatitude(),
									locationR.getLongitude()))
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ic_location_verde_png)));
		}
	}

	/**
	 * Pinta el area de la ubicacion
	 * 
	 * @param loc
	 */
	private void drawCircle(Location loc) {
		if (loc != null) {
			LatLng ltl = new LatLng(loc.getLatitude(), loc.getLongitude());
			CircleOptions circleOptions = new CircleOptions();
			circleOptions.center(ltl);
			// mRadio is used directly as the circle radius in meters, the same unit
			// verificarDistancia returns, so the circle matches the range check.
			circleOptions.radius(mRadio);
			circleOptions.strokeColor(Color.BLACK);
			circleOptions.fillColor(0x556C68AC);
			circleOptions.strokeWidth(5);
			mMap.addCircle(circleOptions);
		} else {
			Toast.makeText(getActivity(), "Espere a obtener su ubicacion",
					Toast.LENGTH_SHORT).show();
		}
	}

}
