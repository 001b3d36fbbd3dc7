/*
 * Checks the weak-signal monitor from both places that control it. ToggleButtons on several forms
 * and on RadioSwitchActivity start and stop MonitorService, which the shadow application records.
 * The recorded start intent is then used to run the service by hand. reportGsmSignal then feeds it
 * readings to show when a notification with id 1 and a vibration appear. The radio screen test
 * also checks the operator, signal, bar and network type it displays.
 */
package com.zenlavia.solutionviva;

import static com.zenlavia.solutionviva.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.zenlavia.solutionviva.expandlist.ActivityExpandList;
import com.zenlavia.solutionviva.servicenetwork.MonitorService;
import com.zenlavia.solutionviva.servicenetwork.RadioSwitchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Watching for a weak signal: the forms' toggle and RadioSwitchActivity start and stop
 * MonitorService, which alerts on a weak GSM signal.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

	@Test
	public void formTogglesStartAndStopTheMonitorWhichAlertsOnAWeakSignal() {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		Application app = RuntimeEnvironment.getApplication();
		Intent started = null;
		// TP install and visit, LD GSM, Movil and General
		for (String tac : new String[] { "10101", "10201", "10701", "10801", "10901" }) {
			ActivityFormulario form = openForm(board, tac);
			ToggleButton toggle = (ToggleButton) form.findViewById(R.id.toggleButton1);
			toggle.performClick();
			started = shadowOf(app).getNextStartedService();
			assertEquals(tac, MonitorService.class.getName(), started.getComponent().getClassName());
			toggle.performClick();
			assertEquals(tac, MonitorService.class.getName(),
					shadowOf(app).getNextStoppedService().getComponent().getClassName());
			// Each form is finished before the next tac's form is opened.
			form.finish();
		}

		// Robolectric only records started services. The service is therefore created from the
		// last start intent and given a start command here, so it can react to the signal
		// readings.
		Robolectric.buildService(MonitorService.class, started).create().startCommand(0, 1);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// At -99 no notification is posted, while -105 posts one. The alert threshold therefore
		// lies between these two readings.
		reportGsmSignal(app, -99);
		assertNull(shadowOf(nm).getNotification(1));

		reportGsmSignal(app, -105);
		Notification alert = shadowOf(nm).getNotification(1);
		assertEquals("Poor 3G signal alert", alert.tickerText.toString());
		Intent settings = shadowOf(alert.contentIntent).getSavedIntent();
		// The alert's content intent opens the phone settings screen, and the device is asked to
		// vibrate for 300 ms.
		assertEquals("com.android.phone.Settings", settings.getComponent().getClassName());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void radioSwitchShowsOperatorLevelAndNetworkTypeAndTogglesTheMonitor() {
		Application app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkOperatorName("Viva");
		RadioSwitchActivity radio = Robolectric.buildActivity(RadioSwitchActivity.class).setup().get();

		reportGsmSignal(app, -73);
		// The data connection change goes through the listener registered on the shadow
		// TelephonyManager and reports EDGE as the network type.
		shadowOf(tm).getListener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED,
				TelephonyManager.NETWORK_TYPE_EDGE);
		idle();
		// The operator name is shown with a leading space. The -73 reading appears as "-73 dB" and
		// sets the bar to 64.
		assertEquals(" Viva", text(radio, R.id.txtNumTarifadorITNA));
		assertEquals("-73 dB", text(radio, R.id.txtTipoPuntoDus));
		assertEquals(64, ((ProgressBar) radio.findViewById(R.id.progressBar1)).getProgress());
		assertEquals("EDGE", text(radio, R.id.txtDetalleFirmaDetalleClieUsu));

		ToggleButton toggle = (ToggleButton) radio.findViewById(R.id.toggleButton1);
		toggle.performClick();
		assertEquals(MonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		toggle.performClick();
		// Only checks that some service stop was recorded after the second press.
		assertTrue(shadowOf(app).getNextStoppedService() != null);
	}
}
