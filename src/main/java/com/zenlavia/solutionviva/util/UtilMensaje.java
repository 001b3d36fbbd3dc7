package com.zenlavia.solutionviva.util;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;

import com.zenlavia.solutionviva.R;

/**
 * Mensajes al usuario (validacion de los formularios) en un dialogo con boton aceptar.
 */
public class UtilMensaje {

	public static void mensaje(FragmentActivity activity, String mensaje) {
		new AlertDialog.Builder(activity)
				.setMessage(mensaje)
				.setPositiveButton(R.string.aceptar, null)
				.show();
	}

	public static void mensaje(FragmentActivity activity, int idMensaje) {
		mensaje(activity, activity.getResources().getString(idMensaje));
	}

	/**
	 * El mensaje seguido del campo al que se refiere.
	 */
	public static void mensaje(FragmentActivity activity, String mensaje, String campo) {
		mensaje(activity, mensaje + " " + campo);
	}

}
