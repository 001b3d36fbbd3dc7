package com.zenlavia.solutionviva.servicenetwork;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Velocidad de la red activa del dispositivo.
 */
public class Connectivity {

	/**
	 * Si hay una red conectada que no es lenta: wifi o una red movil que no sea de clase 2G
	 * (GPRS, EDGE, CDMA, 1xRTT, iDEN).
	 */
	@SuppressWarnings("deprecation")
	public static boolean isConnectedFast(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo red = cm.getActiveNetworkInfo();
		return red != null && red.isConnected() && isConnectionFast(red.getType(), red.getSubtype());
	}

	private static boolean isConnectionFast(int tipo, int subTipo) {
		if (tipo != ConnectivityManager.TYPE_MOBILE) {
			return true;
		}
		switch (subTipo) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return false;
		default:
			return true;
		}
	}

}
