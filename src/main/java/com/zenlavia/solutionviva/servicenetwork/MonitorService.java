/*
 * Background service that watches GSM signal strength and, when the signal is weak, posts a
 * notification that opens the phone's network settings and vibrates briefly. onStartCommand
 * registers a PhoneStateListener with the TelephonyManager. Each change of strength is logged,
 * converted to dBm by isPoorSignal, and may trigger notifyMsg. onDestroy unregisters the same
 * listener through the shared tm field.
 */
package com.zenlavia.solutionviva.servicenetwork;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.zenlavia.solutionviva.R;

public class MonitorService extends Service {
	
	private static final String TAG = "AppTag";
	/**
	 * Set in startSignalLevelListener and kept so onDestroy can unregister the listener on the
	 * same manager.
	 */
	private TelephonyManager tm;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service runs only through start requests.
		return null;
	}

	@Override
	public void onCreate() {
		toast("service created");
		Log.e(TAG, "start onCreate~~~");
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "start onStart~~~");
		super.onStart(intent, startId);
		// Runs on every start request, not only the first, because startService can deliver
		// several commands to one instance.
		startSignalLevelListener();
		
		// START_STICKY asks the system to recreate the service after killing it for memory, so
		// monitoring resumes without the activity.
		return START_STICKY;
	}
	
	private void startSignalLevelListener(){
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}
	
	private boolean isPoorSignal(int signalVal){
		// Converts a GSM ASU reading to dBm with 2*ASU - 113. ASU 20 gives -73, ASU 5 gives -103,
		// and the unknown value 99 gives 85.
		final int dbmVal = signalVal*2 - 113;
		
		Log.i(TAG, "Current dbm is "+dbmVal);
		
		// Because 2*ASU - 113 is always odd, the boundary falls between ASU 6 (-101, poor) and ASU
		// 7 (-99, not poor). The unknown value 99 never counts as poor.
		if(dbmVal < -100){ //Criterion to be poor signal
			return true;
		}
		
		return false;
	}

	/* 
	 * Signal level listener 
	 */
	private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void  onSignalStrengthsChanged(SignalStrength signalStrength){
			Log.i(TAG, "onSignalStrengthChanged "
			+" getCdmaDbm "+signalStrength.getCdmaDbm()
			+" getCdmaEcio "+signalStrength.getCdmaEcio()
			+" getEvdoDbm "+signalStrength.getEvdoDbm()
			+" getEvdoEcio "+signalStrength.getEvdoEcio()
			+" getEvdoSnr "+signalStrength.getEvdoSnr()
			+" getGsmSignalStrength "+signalStrength.getGsmSignalStrength()
			+" isGsm "+signalStrength.isGsm()
			);
		    
			// Only the GSM reading decides the alert, and the CDMA and EVDO values are only
			// logged. A notification is posted on every poor reading, not just the first drop.
			if(isPoorSignal(signalStrength.getGsmSignalStrength())){
				notifyMsg();
			}
			
			super.onSignalStrengthsChanged(signalStrength);
		}
	}; 
	/**
     * Notification 
     */
    protected void notifyMsg(){
    	//Initiate vars
    	final String ns = Context.NOTIFICATION_SERVICE;
		final NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		
		//Instantiate the Notification
		final int icon = R.drawable.ic_launcher;
		final CharSequence tickerText = "Poor 3G signal alert"; 
		final long when = System.currentTimeMillis();
		final Notification notification = new Notification(icon, tickerText, when);
		
		//Define the Notification's expanded message and Intent
		final CharSequence contentTitle = "Poor 3G signal observed";
		final CharSequence contentText = "Click to change Radio settings";
		final Intent notificationIntent = new Intent("android.intent.action.MAIN");
		// Targets the settings activity of the phone application by explicit package and class
		// name.
		notificationIntent.setClassName("com.android.phone", "com.android.phone.Settings");//goto phone network settings
		// Request code 0 and flags 0, so every alert reuses an equivalent PendingIntent that opens
		// the same settings screen.
		final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		
		//Get Notification to appear on device
		notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
		
		//Pass the Notification to the NotificationManager
		final int SIG_DECREASE_ID = 1;
		// The fixed id 1 makes each new alert replace the previous one in the status bar instead
		// of adding another.
		mNotificationManager.notify(SIG_DECREASE_ID, notification);
		
		//Start Vibrate
		Vibrator vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
		// Vibrates for 300 milliseconds on every alert.
		vibrator.vibrate(300);
    }
	
	@Override
	public void onDestroy() {
		Log.e(TAG, "start onDestroy~~~");
		super.onDestroy();
		// Passing LISTEN_NONE with the same listener object stops all signal callbacks to this
		// service.
		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.e(TAG, "start onUnbind~~~");
		return super.onUnbind(intent);
	}
	
	private void toast(String msg){
		// Uses the application context because the service has no window of its own.
		Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}
	
}
