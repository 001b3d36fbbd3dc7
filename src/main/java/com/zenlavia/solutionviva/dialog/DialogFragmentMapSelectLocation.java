/*
 * Shows a map dialog that follows the device's location and lets the user fix one point, then
 * reports it through a static OnListenerMiUbicacion. While tracking is on, each location fix in
 * onMyLocationChange becomes the selection and only moves the camera. The stop button freezes
 * tracking and redraws a marker, a circle of radius mRadio and the coordinates through centerMap.
 * For the "vendedor" role the marker can be dragged to change the selection. The btnDetener label
 * doubles as the mode flag that every handler checks. setListenerUbicacion must run before the
 * dialog is shown, because the cancel and accept handlers call the static listener.
 */
package com.zenlavia.solutionviva.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.zenlavia.solutionviva.util.UtilUsuario;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class DialogFragmentMapSelectLocation extends DialogFragment

implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener,
		GoogleMap.OnMyLocationChangeListener, FragmentManager.OnBackStackChangedListener
		{

	private MapView mMapView;
	private GoogleMap mMap;
	private View mView;
	private Bundle mBundle;
	private Button btnUbicacion, btnDetener;
	/**
	 * Static, so it is shared by every instance; set through setListenerUbicacion and set to null
	 * again in onDestroy, so it has to be set anew before each showing.
	 */
	private static OnListenerMiUbicacion mListenerMiUbicacion;
	private Location locationSelect;
    private TextView txtUbicacion;
    /**
     * Circle radius handed to CircleOptions.radius, which the maps library takes in meters.
     */
    private static int mRadio;
	/**
	 * isUpdateLocation decides whether incoming fixes overwrite the selection; createMarker makes
	 * the marker draggable and is true only for the "vendedor" role.
	 */
	private boolean isUpdateLocation, createMarker;
	/**
	 * myLocationCurrent is the centre of the drawn circle; mLocationAnterior holds the latest fix
	 * even while tracking is stopped, so resuming can jump to it.
	 */
	private Location myLocationCurrent, mLocationAnterior;
	/**
	 * One-shot flag: centerMap animates the camera only while this is set and then clears it, so
	 * the camera moves once per start or resume instead of on every fix.
	 */
	private boolean centerCamera=true;
	private ImageView imgBack;
	public static void setListenerUbicacion(OnListenerMiUbicacion sListenerMiUbicacion, int sRadio){
		mListenerMiUbicacion=sListenerMiUbicacion;
		mRadio=sRadio;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setLayout(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mView = inflater.inflate(R.layout.dialog_fragment_map_select, container,false);
		txtUbicacion=(TextView) mView.findViewById(R.id.dialog_fragment_map_select_textview_location);

		imgBack=(ImageView) mView.findViewById(R.id.imgBackDFM);
		btnUbicacion = (Button) mView.findViewById(R.id.dialog_fragment_map_select_button_accept);
		btnDetener = (Button) mView.findViewById(R.id.dialog_fragment_map_select_button_stop);
        // Maps must be initialised before the MapView's map is used; a failure is only logged, and
        // setUpMapIfNeeded skips all setup when the map comes back null.
        try {
            MapsInitializer.initialize(getActivity());
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.i("error_mapa","error");
        }
        mMapView = (MapView) mView.findViewById(R.id.dialog_fragment_map_select_mapview);
        // The MapView gets its lifecycle calls forwarded by hand: onCreate here, then onResume,
        // onPause and onDestroy below; it gets the state saved in onCreate.
        mMapView.onCreate(mBundle);
        setUpMapIfNeeded(mView);
        // The stored user's role decides whether the marker will be draggable.
        Usuarios user=UtilUsuario.recuperarUsuario(getActivity());
        if(user.getRolUsuario().equals("vendedor")){
        	createMarker=true;
        }else{
        	createMarker=false;	
        }
       
		// Tracking starts on, so the first fix becomes the selection and centres the camera.
		isUpdateLocation=true;
		return mView;                              
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		btnUbicacion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				checkLocation();
			}
		});
		
		
		btnDetener.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			// A "detener" label means tracking is on. Pressing it stops tracking, relabels the
			// button to "actualizar" and redraws with validate=true to show the marker, circle and
			// coordinates.
			if(btnDetener.getText().toString().equals(getString(R.string.viva360_detener))){
				isUpdateLocation=false;
				btnDetener.setText(getString(R.string.viva360_actualizar));
				centerMap(locationSelect, true);
			}else{
				// Resuming re-arms camera centring and recentres on the latest fix received while
				// tracking was stopped, with no marker drawn.
				isUpdateLocation=true;
				btnDetener.setText(getString(R.string.viva360_detener));
				centerCamera=true;
				myLocationCurrent=mLocationAnterior;
				centerMap(myLocationCurrent, false);
			}
			
			
			}
		});
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			
             mListenerMiUbicacion.onCancel();
			}
		});
		
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so that MapView.onCreate in onCreateView receives the restored state.
		mBundle = savedInstanceState;
		this.setStyle(STYLE_NO_TITLE,com.zenlavia.solutionviva.R.style.MyDialog);
	}
	
	/**
	 * Fetches the GoogleMap only once and registers this fragment for location, click and
	 * marker-drag events.
	 */
	private void setUpMapIfNeeded(final View inflatedView) {
	    if (mMap == null) {
	        mMap = ((MapView) inflatedView.findViewById(R.id.dialog_fragment_map_select_mapview)).getMap();
	        if (mMap != null) {
	        	mMap.setMyLocationEnabled(true);
		    	mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		    	mMap.setOnMyLocationChangeListener(this);
		    	mMap.setOnMapClickListener(DialogFragmentMapSelectLocation.this);
				mMap.setOnMarkerDragListener(DialogFragmentMapSelectLocation.this);
				// Does the same as the resume branch of btnDetener; returning false lets the map's
				// default my-location centring run as well.
				mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
					@Override
					public boolean onMyLocationButtonClick() {
						isUpdateLocation=true;
						btnDetener.setText(getString(R.string.viva360_detener));
						centerCamera=true;
						myLocationCurrent=mLocationAnterior;
						centerMap(myLocationCurrent, false);
						return false;
					}
				});
	        }
	    }
	}

	/**
	 * Clears the map, moves the camera to ubicacion if centerCamera is armed, and only when
	 * validate is true draws the marker at locationSelect, the circle around myLocationCurrent and
	 * the coordinate text. A null ubicacion makes the call do nothing.
	 */
	public void centerMap(Location ubicacion, boolean validate) {
		
		if (ubicacion != null) {
			// Clearing first leaves at most one marker and one circle on the map after each call.
			mMap.clear();
			if(centerCamera){
				centerCamera=false;
				// Example: a fix at 19.43, -99.13 puts the camera there at zoom 17, facing north,
				// tilted 65 degrees.
				CameraPosition camPos = new CameraPosition.Builder().target(
						new LatLng(ubicacion.getLatitude(), ubicacion
								.getLongitude())).zoom(17)
						.bearing(0) // north
									// oriented
						.tilt(65) // angle with the vertical z axis of the
									// screen
						.build();
	
				mMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(camPos));
			}
			
			if(validate){
				if(locationSelect!=null){
					LatLng ll = new LatLng(locationSelect.getLatitude(),
							locationSelect.getLongitude());
					mMap.addMarker(new MarkerOptions()
					.position(ll)
					.title("Ubicación actual")
					.snippet(
							"")
					.draggable(createMarker)).setIcon(
					BitmapDescriptorFactory
							.fromResource(R.drawable.ic_location_gray));
				
					// The circle stays on the device's fix, not on the dragged point, so the
					// marker can be seen against the mRadio radius around the user.
					drawCircle(myLocationCurrent);
				}
					txtUbicacion.setText(String.valueOf(locationSelect.getLatitude())+" "+String.valueOf(locationSelect.getLongitude()));
			}

	}
	}

	@Override
	public void onMarkerDrag(Marker arg0) {
		
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onMarkerDragEnd(Marker arg0) {
		// Drags count only while tracking is stopped. The new position becomes locationSelect and
		// the map is redrawn; centerCamera is already false, so the camera does not move.
		if(btnDetener.getText().equals(getString(R.string.viva360_actualizar))){
			if(createMarker){
				locationSelect=new Location("");
				locationSelect.setLatitude(arg0.getPosition().latitude);
				locationSelect.setLongitude(arg0.getPosition().longitude);
				isUpdateLocation=false;
				centerMap(myLocationCurrent,true);
			}
		}else{
			Toast.makeText(getActivity(), "Detener actualización de ubicación",Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onMarkerDragStart(Marker arg0) {
		
	}

	@Override
	public void onMapClick(LatLng arg0) {
		
	}
	 @Override
    public void onResume()
    {
        super.onResume();
         mMapView.onResume();
    }
    @Override
    public void onPause()
    {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();

    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
       
        mMapView.onDestroy();
        mListenerMiUbicacion=null;
    }

	@Override
	public void onMyLocationChange(Location arg0) {
		// Every fix is remembered for resuming, but it becomes the selection and circle centre
		// only while tracking is on.
		mLocationAnterior=arg0;
		if(isUpdateLocation){
			locationSelect=arg0;
			myLocationCurrent = arg0;
			centerMap(locationSelect, false);
		}
	}

	@Override
	public void onBackStackChanged() {
		// Any change to the back stack is reported to the listener as a cancel.
		mListenerMiUbicacion.onCancel();
		
	}
	
	// Haversine distance in miles, converted to meters
	private float verificarDistancia(Location ubicacion, Location ubicacionPromotor) {
	       
        // 200000 is returned as is when either location is null.
        double distance = 200000.0;
        float distanceReturn= 200000;
        if (ubicacion != null && ubicacionPromotor !=null) {
        	
        	
        	// Earth radius in miles, turned into meters with 1609 per mile. Example: an angle c of
        	// 0.001 rad gives 3.95875 mi, which is about 6370 m.
        	double earthRadius = 3958.75;
            double latDiff = Math.toRadians(ubicacion.getLatitude()-ubicacionPromotor.getLatitude());
            double lngDiff = Math.toRadians(ubicacion.getLongitude()-ubicacionPromotor.getLongitude());
            double a = Math.sin(latDiff /2) * Math.sin(latDiff /2) +
                       Math.cos(Math.toRadians(ubicacionPromotor.getLatitude())) * Math.cos(Math.toRadians(ubicacion.getLatitude())) *
                       Math.sin(lngDiff /2) * Math.sin(lngDiff /2);
            double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
            distance = earthRadius * c;

            int meterConversion = 1609;
            Log.e("dis",String.valueOf(distance * meterConversion));
            distanceReturn=Float.valueOf((float) (distance * meterConversion));
        } else {
            Toast.makeText(getActivity(), "Espere a obtener su ubicacion",
                           Toast.LENGTH_SHORT).show();
        }

        return distanceReturn;
    }
	
	/**
	 * Draws a filled circle of mRadio meters around locCircle, or shows a toast if there is no fix
	 * yet.
	 */
	private void drawCircle(Location locCircle) {

		if (locCircle != null) {
			LatLng ltl = new LatLng(locCircle.getLatitude(),
					locCircle.getLongitude());
			CircleOptions circleOptions = new CircleOptions();
			circleOptions.center(ltl);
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
	/**
	 * Hands locationSelect to the listener only when tracking is stopped and a selection exists;
	 * otherwise a toast says which of the two is missing.
	 */
	private void checkLocation() {
	
		if(btnDetener.getText().toString().equals(getString(R.string.viva360_actualizar))){
		if(locationSelect != null){
		mListenerMiUbicacion.onMiUbicacion(locationSelect);
	}else{
		Toast.makeText(getActivity(), "Espere a obtener su ubicacion",	Toast.LENGTH_SHORT).show();
       	}

	}else{
		Toast.makeText(getActivity(), "Detener actualización de ubicación",Toast.LENGTH_SHORT).show();
	}
}
}
