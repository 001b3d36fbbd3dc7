/*
 * Shows the current date and time as dd/MM/yyyy HH:mm:ss in a TextView. Attaching to a window
 * starts one self-reposting Runnable, and detaching removes it.
 */
package com.zenlavia.solutionviva.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reloj: muestra la fecha y hora actuales y se actualiza cada segundo mientras esta en pantalla.
 */
public class DigitalClock extends TextView {

	private final SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	private final Runnable tic = new Runnable() {
		@Override
		public void run() {
			setText(formato.format(new Date()));
			// Waits only until the next whole second: at 12,345 ms it waits 1000 - 345 = 655 ms,
			// so the seconds change on the boundary without drift.
			postDelayed(this, 1000 - System.currentTimeMillis() % 1000);
		}
	};

	public DigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		tic.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the pending tick is what ends the loop; without it the Runnable keeps reposting
		// itself after the view leaves the screen.
		removeCallbacks(tic);
		super.onDetachedFromWindow();
	}

}
