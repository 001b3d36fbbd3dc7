/*
 * Screen that shows the carrier name, live GSM signal in dB and as a progress bar, and the current
 * data network type, plus a toggle that starts or stops MonitorService. setUpViews reads the
 * operator name, registers one PhoneStateListener for signal and data-connection events, and sets
 * the toggle from a scan of running services. The listener callbacks look up their views by id on
 * each event and write to them. onDestroy unregisters that listener through the tm field that
 * setUpViews assigned.
 */
package com.zenlavia.solutionviva.servicenetwork;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenlavia.solutionviva.R;

import java.util.Iterator;
import java.util.List;

public class RadioSwitchActivity extends CustomWindow {
	
	private static final String TAG = "ActivityTag";
	private TelephonyManager tm;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the main layout again after CustomWindow has installed it along with the custom
		// title.
		setContentView(R.layout.main);
		setUpViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	
	/**
	 * Matches running services by fully qualified class name. The loop keeps going after a match,
	 * but the result stays true once set.
	 */
	private boolean isServiceRunning(String serviceName){
		boolean serviceRunning = false;
		final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Only the first 50 running services are examined, so a service beyond that count is
		// reported as not running.
		final List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(50);
		final Iterator<ActivityManager.RunningServiceInfo> i = l.iterator();
		while (i.hasNext()) {
			final ActivityManager.RunningServiceInfo runningServiceInfo = i.next();

		    if(runningServiceInfo.service.getClassName().equals(serviceName)){
		        serviceRunning = true;
		    }
		}
		
		return serviceRunning;
		
	}
	
	private void setUpViews(){

		tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		
	    // Show the current cellular network operator name
		 
		TextView tvName = (TextView) findViewById(R.id.txtNumTarifadorITNA);
		
		// The operator name is shown with a leading space.
		tvName.setText(" "+  tm.getNetworkOperatorName());
		
		// start listening for signal strength and data connection state changes
		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS |PhoneStateListener.LISTEN_DATA_CONNECTION_STATE );
		
		
		ToggleButton mToggleButton;
		mToggleButton = (ToggleButton) findViewById(R.id.toggleButton1);
		// The checked state is set before the change listener is attached, so this initial
		// setChecked does not start or stop the service.
		mToggleButton.setChecked(isServiceRunning(MonitorService.class.getName()));
		mToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.e(TAG, "Service trigger check~~~");
				if(isChecked){
					toast("Starting 3G Radio Monitor");
					// If the service already runs, this delivers another onStartCommand to the
					// same instance.
					startService(new Intent(RadioSwitchActivity.this, MonitorService.class));
				}else{
					toast("Shutdown 3G Radio Monitor");
					// stopService returns true when a matching running service was found and asked
					// to stop.
					boolean serviceStatus = stopService(new Intent(RadioSwitchActivity.this, MonitorService.class));
					Log.i(TAG, "Service stop status: "+serviceStatus);
				}
			}
		});
	}

	// signal strength and data connection listener
	final PhoneStateListener phoneStateListener = new PhoneStateListener() {
		
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength)
		{
			Log.i("ActivityTagGSMSigASU", ""+(signalStrength.getGsmSignalStrength()*2 - 113));
			signalStrength.getGsmBitErrorRate();
			signalStrength.getEvdoSnr();
			signalStrength.getEvdoEcio();
			signalStrength.getEvdoDbm();
			signalStrength.getCdmaEcio();
			Log.i("ActivityTagcdmaDbm", ""+signalStrength.getCdmaDbm());
			

			// Views are looked up on every callback rather than cached in fields.
			TextView signalStrengthOut = (TextView) findViewById(R.id.txtTipoPuntoDus);
		
			
			// Same ASU-to-dBm formula as MonitorService: ASU 20 shows "-73 dB". The unknown value
			// 99 shows "UNKNOWN".
			if (signalStrength.getGsmSignalStrength() == 99)
				signalStrengthOut.setText("UNKNOWN");
			else
				signalStrengthOut.setText(""+(signalStrength.getGsmSignalStrength()*2 - 113) +" dB");
		
			// The progress value is the ASU as a truncated percentage of 31. ASU 20 gives 64 and
			// ASU 31 gives 100.
			Log.i("ActivityTagsignalStrengthOut", ""+ (int) (signalStrength.getGsmSignalStrength()/31.0 * 100) );
			ProgressBar signalBar = (ProgressBar) findViewById(R.id.progressBar1);
			// The unknown value 99 would otherwise compute to 319, so it is forced to an empty
			// bar.
			if (signalStrength.getGsmSignalStrength() == 99)
				signalBar.setProgress(0);
			else
				signalBar.setProgress( (int) (signalStrength.getGsmSignalStrength()/31.0 * 100) );
			Log.i("ActivityTagsignalBar", ""+signalStrength.getGsmSignalStrength() );
		}

		@Override
		public void onDataConnectionStateChanged(int state,int networkType) {
			
			// Network types not matched by any case leave this null, and the view then shows empty
			// text.
			String networkTypeName = null;
			switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				networkTypeName = "UNKNOWN";
				// Only the unknown type is logged, with its numeric value.
				Log.i("ActivityTag NetworkType",networkType + " is UNKNOWN");
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				networkTypeName = "GPRS";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				networkTypeName = "EDGE";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				networkTypeName = "UMTS";
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				networkTypeName = "CDMA";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				networkTypeName = "EVDO0";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				networkTypeName = "EVDOA";
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				networkTypeName = "1xRTT";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				networkTypeName = "HSDPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				networkTypeName = "HSUPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				networkTypeName = "HSPA";
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				networkTypeName = "IDEN";
				break;
			default:
				break;
			}
					
			TextView tmNetworkName = (TextView) findViewById(R.id.txtDetalleFirmaDetalleClieUsu);
			// Overwrites the previous type on each data-connection change.
			tmNetworkName.setText( networkTypeName);
			
		}
	};
	
	private void toast(String msg){
		// Uses the activity as context, unlike the service, which uses the application context.
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

}
