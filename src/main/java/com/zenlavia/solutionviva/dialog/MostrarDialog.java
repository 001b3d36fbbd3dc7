/*
 * Shows an information dialog with the given title and message and a "Salir" button; each call
 * replaces the one static reference.
 */
package com.zenlavia.solutionviva.dialog;

import android.app.Activity;

public class MostrarDialog {

	private static DialogInformacion mDialogInformacion;
	
	public static void verDialogInformacion(Activity activity, String title, String mensaje){
		mDialogInformacion = new DialogInformacion(activity, title, mensaje, "", "Salir", false, null, true);
		mDialogInformacion.show();
	}
}
