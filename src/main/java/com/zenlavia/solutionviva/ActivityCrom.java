/*
 * Shows a countdown to a fixed target moment: onCreate parses the target with a strict
 * day.month.year, hour:minute pattern, subtracts the current time and starts a one-second timer
 * whose ticks rewrite the label through getTime. onFinish shows a closing message, and onDestroy
 * cancels the timer so no ticks reach a destroyed activity.
 */
package com.zenlavia.solutionviva;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityCrom extends Activity {
	public long milliseconds;
	public Date timeSystem;
	public TextView timeLeft;
	public CountDownTimer countDownTimer;
	public SimpleDateFormat formatter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ptr);
		timeLeft = (TextView) findViewById(R.id.timer);
		timeSystem = new Date();
		milliseconds = timeSystem.getTime();
		formatter = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
		// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
		// over.
		formatter.setLenient(false);
		long mils = 0000000000000;
		String endTime = "11.12.2014, 11:00";
		Date endTimeDate;
		try {
			endTimeDate = formatter.parse(endTime);
			mils = endTimeDate.getTime();
			// Turns the absolute target time into remaining milliseconds, reusing the field that
			// held the current time.
			milliseconds = mils - milliseconds;
			String timeText = getTime(milliseconds);
			timeLeft.setText(timeText);
			countDownTimer = new MyCountDownTimer(milliseconds, 1000);
			countDownTimer.start();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Splits milliseconds into days:hours:minutes:seconds without zero padding; 90061000 ms gives
	 * 1:1:1:1, and days wrap every 365.
	 */
	public String getTime(long timecurrent) {
		long days = (timecurrent / (1000 * 60 * 60 * 24)) % 365;
		long hours = (timecurrent / (1000 * 60 * 60)) % 24;
		long minutes = (timecurrent / (1000 * 60)) % 60;
		long seconds = (timecurrent / 1000) % 60;
		String currentDate = String.valueOf(days) + ":" + String.valueOf(hours)
				+ ":" + String.valueOf(minutes) + ":"
				+ String.valueOf(seconds);
		return currentDate;
	}

	public class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
			timeLeft.setText("Feliz A\u00f1o 2015");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			timeLeft.setText(getTime(millisUntilFinished));
		}
	}
}
