package com.zenlavia.solutionviva.servicenetwork;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.listener.OnListenerChangeMode;

/**
 * Cambios del modo avion mientras se llena un formulario con captura de senal.
 */
public class MonitorChangeAvion {

	/**
	 * Registra en la actividad un receptor de los cambios del modo avion; cada cambio llega al
	 * formulario con el estado nuevo (true: modo avion activo). El receptor se retira al destruirse
	 * la actividad.
	 */
	public static void executeMonitorChangeAvion(final FragmentActivity activity, final OnListenerChangeMode listener) {
		final BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				listener.onChange(isAirplaneModeOn(context));
			}
		};
		activity.registerReceiver(receiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
		activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityDestroyed(Activity destroyed) {
				if (destroyed == activity) {
					activity.unregisterReceiver(receiver);
					activity.getApplication().unregisterActivityLifecycleCallbacks(this);
				}
			}
			@Override public void onActivityCreated(Activity a, Bundle savedInstanceState) {}
			@Override public void onActivityStarted(Activity a) {}
			@Override public void onActivityResumed(Activity a) {}
			@Override public void onActivityPaused(Activity a) {}
			@Override public void onActivityStopped(Activity a) {}
			@Override public void onActivitySaveInstanceState(Activity a, Bundle outState) {}
		});
	}

	public static boolean isAirplaneModeOn(Context context) {
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * Sin modo avion: vacia nivel de senal y radio base hasta la siguiente lectura.
	 */
	public static void resetDatos(TextView txtNivelSen, TextView txtRadioBase) {
		txtNivelSen.setText("");
		txtRadioBase.setText("");
	}

	/**
	 * En modo avion: muestra sin cobertura y vacia la radio base.
	 */
	public static void resetDatosSen(TextView txtNivelSen, TextView txtRadioBase) {
		txtNivelSen.setText(R.string.sin_cobertura);
		txtRadioBase.setText("");
	}

}
