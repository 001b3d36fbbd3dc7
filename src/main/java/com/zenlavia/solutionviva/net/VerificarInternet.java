package com.zenlavia.solutionviva.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Estado de la conexion a internet del dispositivo.
 */
public class VerificarInternet {

	/**
	 * Si el dispositivo tiene una red conectada, segun el servicio de conectividad del sistema.
	 * El estado se lee en cada llamada: los llamadores pasan en actualizar true (o el flag de un
	 * fragmento que sigue activo), y no cambia la consulta.
	 */
	@SuppressWarnings("deprecation")
	public static boolean verificaConexion(Context ctx, boolean actualizar) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo red = cm.getActiveNetworkInfo();
		return red != null && red.isConnected();
	}

}
