package com.zenlavia.solutionviva.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The deadline countdown of the form headers (UtilCont.tiempoRestante(maxHourAtention, startDate,
 * ...)): it runs to startDate plus the job's hours, the deadline the board's SLA dot uses, and
 * shows "Vencido" once that has passed.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilContTest {

	@Test
	public void countsDownToStartPlusMaxHoursThenShowsVencido() {
		TextView limite = new TextView(RuntimeEnvironment.getApplication());
		TextView restante = new TextView(RuntimeEnvironment.getApplication());

		// started 30 minutes ago with 24 hours to attend: 23 hours and some minutes left
		new UtilCont().tiempoRestante("24", hace(30), limite, restante);
		String left = restante.getText().toString();
		assertTrue(left, left.startsWith("0(D):23(H):"));

		// started 2 hours ago with 1 hour to attend
		new UtilCont().tiempoRestante("1", hace(120), limite, restante);
		assertEquals("Vencido", restante.getText().toString());
	}

	@Test
	public void aNewCountdownOnTheSameViewStopsTheOldOne() {
		TextView limite = new TextView(RuntimeEnvironment.getApplication());
		TextView restante = new TextView(RuntimeEnvironment.getApplication());

		new UtilCont().tiempoRestante("24", hace(30), limite, restante);
		new UtilCont().tiempoRestante("1", hace(120), limite, restante);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

		assertEquals("Vencido", restante.getText().toString());
	}

	private static String hace(int minutes) {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(System.currentTimeMillis() - minutes * 60000L));
	}
}
