package com.zenlavia.solutionviva.util;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UtilCont {
	// Variable para obtener la diferencia de milisegundos entre fecha actual y fecha fin
	public long milliseconds;
	public SimpleDateFormat formatter;
	public Date timeSystem;
	private TextView txtFechaLimite;
	private TextView txtTiempoRestante;
	
	public UtilCont() { 
		
	}
	
	/**
	 * The countdown ends maxHora hours after starDate, the deadline the job board colours by. If
	 * starDate fails to parse, no text is set and no timer starts.
	 */
	public void tiempoRestante(String maxHora,String starDate,TextView txtFechaLimite,TextView txtTiempoRestante) {
		
		// A countdown started earlier on the same view stops here.
		if (txtTiempoRestante.getTag() instanceof MyCountDownTimer) {
			((MyCountDownTimer) txtTiempoRestante.getTag()).cancel();
		}
		this.txtFechaLimite = txtFechaLimite;
		this.txtTiempoRestante = txtTiempoRestante;
		timeSystem = new Date();
		milliseconds = timeSystem.getTime();
		formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		// Out-of-range fields such as month 13 are rejected instead of rolled over.
		formatter.setLenient(false); 
		String fechaFin = starDate;
		
		try {
			Date endTimeDate = formatter.parse(fechaFin);
			// Negative when the end date has already passed.
			milliseconds = endTimeDate.getTime()+Long.parseLong(maxHora)*60*60*1000-milliseconds;
			String time = getTime(milliseconds);
			txtTiempoRestante.setText(time);
			// Ticks once per second and shows "Vencido" when it finishes.
			MyCountDownTimer contadorHoras = new MyCountDownTimer(milliseconds, 1000);
			txtTiempoRestante.setTag(contadorHoras);
			// It also stops when its view leaves the screen.
			txtTiempoRestante.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					contadorHoras.cancel();
				}
			});
			contadorHoras.start();
			
		} catch (ParseException e) {
			e.printStackTrace();
		}	


	}
	
	/**
	 * Splits a millisecond span into its parts. For example, 90061000 gives "1(D):1(H):1(m):1(s)".
	 * The day count wraps at 365.
	 */
	public String getTime(long timecurrent) {
		
		String currentDate = String.valueOf(String.valueOf(((timecurrent / (24 * 60 * 60 * 1000)) % 365))) + "(D):"
			+ String.valueOf(((timecurrent / (60 * 60 * 1000)) % 24)) + "(H):"
			+ String.valueOf(((timecurrent / (60 * 1000)) % 60)) + "(m):"
			+ String.valueOf(((timecurrent / 1000) % 60)) + "(s)";
		
		return currentDate;
	}
	
	public class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {

			txtTiempoRestante.setText("Vencido");
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			
			txtTiempoRestante.setText(getTime(millisUntilFinished));
		}
	} 	

}
