/*
 * Controls the active network through Robolectric's ConnectivityManager shadow and checks
 * VerificarInternet.verificaConexion and Connectivity.isConnectedFast against each network set.
 * The red helper replaces the active NetworkInfo before each group of assertions, so each check
 * sees only the latest one. A second test registers a listener through MonitorChangeAvion and
 * sends the airplane-mode broadcast twice, checking the order and values it reports.
 */
package com.zenlavia.solutionviva.servicenetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;

import com.zenlavia.solutionviva.listener.OnListenerChangeMode;
import com.zenlavia.solutionviva.net.VerificarInternet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The device states the forms and send classes check: online (VerificarInternet), 2G warning
 * (Connectivity.isConnectedFast) and airplane-mode changes (MonitorChangeAvion).
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

	/**
	 * Application context whose connectivity service is shadowed by red.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void onlineAndFastFollowTheActiveNetwork() {
		// No active network: neither online nor fast.
		red(null);
		assertFalse(VerificarInternet.verificaConexion(ctx, true));
		assertFalse(Connectivity.isConnectedFast(ctx));

		// Wi-Fi that is still connecting must not count as online.
		red(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTING));
		assertFalse(VerificarInternet.verificaConexion(ctx, true));

		// Connected mobile on EDGE counts as online but not fast, the 2G case.
		red(movil(TelephonyManager.NETWORK_TYPE_EDGE));
		assertTrue(VerificarInternet.verificaConexion(ctx, true));
		assertFalse(Connectivity.isConnectedFast(ctx));

		// HSPA mobile counts as fast, and so does connected Wi-Fi even with subtype 0.
		red(movil(TelephonyManager.NETWORK_TYPE_HSPA));
		assertTrue(Connectivity.isConnectedFast(ctx));
		red(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED));
		assertTrue(Connectivity.isConnectedFast(ctx));
	}

	@Test
	public void airplaneModeChangesReachTheForm() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Records each state passed to onChange, in call order.
		final List<Boolean> cambios = new ArrayList<Boolean>();
		MonitorChangeAvion.executeMonitorChangeAvion(activity, new OnListenerChangeMode() {
			@Override
			public void onChange(boolean state) {
				cambios.add(state);
			}
		});
		// The broadcast carries no extra, so the true or false recorded has to come from the
		// airplane setting changed here first.
		ShadowSettings.setAirplaneMode(true);
		assertTrue(MonitorChangeAvion.isAirplaneModeOn(activity));
		activity.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
		// Runs the queued broadcast on the main looper before the setting is flipped back.
		ShadowLooper.idleMainLooper();
		ShadowSettings.setAirplaneMode(false);
		activity.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
		ShadowLooper.idleMainLooper();
		// Exactly one callback per broadcast: true, then false.
		assertEquals(2, cambios.size());
		assertTrue(cambios.get(0));
		assertFalse(cambios.get(1));
	}

	/**
	 * Replaces the active network with info; null means there is none.
	 */
	private void red(NetworkInfo info) {
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/**
	 * A connected mobile network with the given telephony subtype, which decides the fast check.
	 */
	private static NetworkInfo movil(int subtipo) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
				subtipo, true, NetworkInfo.State.CONNECTED);
	}
}
