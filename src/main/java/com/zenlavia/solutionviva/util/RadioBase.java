/*
 * Reads the current GSM cell id for an ActivityFormulario screen and returns it as a decimal
 * string, or an empty string for any other activity, phone type or unknown cell. getCellId resets
 * and then fills the shared static radiobase through getCellIdConversion. On first use it also
 * registers listeners, and the location callback rewrites that same field whenever the cell
 * changes.
 */
package com.zenlavia.solutionviva.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.zenlavia.solutionviva.ActivityFormulario;

import java.util.List;
import java.util.regex.Pattern;

public class RadioBase {

	static String radiobase;

	private static PhoneStateListener signalListener;
	private static PhoneStateListener locationListener;

	public static String getCellId(Activity activity) {

		// The reset means callers that fail the checks below get an empty string rather than a
		// previous cell id.
		radiobase = "";
		if (activity instanceof ActivityFormulario) {

			TelephonyManager telephonyManager = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			TelephonyManager second = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);

			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {

				GsmCellLocation gsmCellLocation = (GsmCellLocation) telephonyManager
						.getCellLocation();

				// With no cell location, radiobase stays empty.
				if (gsmCellLocation != null)

					radiobase = getCellIdConversion(gsmCellLocation.getCid() + "");

				boolean isMax = false;

				List<NeighboringCellInfo> neighbors = telephonyManager
						.getNeighboringCellInfo();

				PhoneStateListener phoneStateListener = new PhoneStateListener() {
					@Override
					public void onSignalStrengthChanged(int signalStrength) {
						int dbm = signalStrength * 2 - 113;
						super.onSignalStrengthChanged(signalStrength);

					}

				};
				PhoneStateListener phoneStateListener2 = new PhoneStateListener() {
					@Override
					public void onCellLocationChanged(CellLocation location) {


						GsmCellLocation gsmCellLocation = (GsmCellLocation) location;

						// This callback runs outside getCellId and overwrites the shared static
						// field with the newest cell id.
						radiobase = getCellIdConversion(gsmCellLocation.getCid() + "");


						super.onCellLocationChanged(location);
					}
				};

				// Registered by the first call only and kept in the fields; later calls add none.
				if (signalListener == null) {
					signalListener = phoneStateListener;
					locationListener = phoneStateListener2;
					telephonyManager.listen(phoneStateListener,
							PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
					second.listen(phoneStateListener2,
							PhoneStateListener.LISTEN_CELL_LOCATION);
				}

				// Only the first neighbouring cell is looked at
				for (NeighboringCellInfo cell : neighbors) {


					if (!isMax) {
						isMax = true;
						cell.getRssi();
						if (cell.getRssi() > 0 && cell.getRssi() < 32) {
							int dbm = (2 * cell.getRssi()) - 113;
						}


					}
				}
			}

			// GsmCellLocation reports -1 for an unknown cell id. The regex rejects the minus sign,
			// so the conversion passes "-1" through unchanged and it is mapped to empty here.
			if (radiobase.equals("-1")) {

				radiobase = "";
			}

		}
		return radiobase;
	}


	// Keeps only the low 16 bits of a numeric cell id wider than 4 hex digits
	public static String getCellIdConversion(String radiobase) {

		String cellId = radiobase.trim();
		String numberRegex = "\\d+";
		Pattern pattern = Pattern.compile(numberRegex);
		// Non-numeric input is returned as given, without trimming.
		String sResultado = radiobase;

		if (cellId != null && pattern.matcher(cellId).matches()) {

			// Digit strings beyond the int range make parseInt throw NumberFormatException.
			int iCellId = Integer.parseInt(cellId);
			String sCellId = Integer.toHexString(iCellId);

			// For example, 100000 is hex 186a0 and keeps 86a0, giving 34464. Ids up to 65535 have
			// at most 4 hex digits and pass through unchanged.
			if (sCellId.length() > 4) {
				int iResultado = Integer.parseInt(sCellId.substring((sCellId.length() - 4)), 16);
				sResultado = iResultado + "";
			}
		}

		return sResultado;
	}
}
