/*
 * Validates client fields before a form is accepted. It shows a short Toast for the first problem
 * found and returns true when something is missing, so true means invalid. Name and ID checks run
 * first, and the signature check runs only if they passed.
 */
package com.zenlavia.solutionviva.fragment.mod;

import android.app.Activity;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenlavia.solutionviva.R;

public class UtilForm {
	public static boolean verificarDatosCliente(CheckBox cbxCienteActual,EditText edtNombreCliente,EditText edtCiCliente,boolean imagenFirma,Spinner sptipoFirma,Activity actividad){
		boolean valor= false;
		// Unchecked box: both name and ID are required, and one Toast covers both being empty.
		// Example: name filled and ID empty shows msg_llenar_ci_cliente, returns true, and skips
		// the signature check.
		if (!cbxCienteActual.isChecked()) {
			if (edtNombreCliente.getText().toString().equals("")
					&& edtCiCliente.getText().toString().equals("")) {
				Toast.makeText(actividad, R.string.msg_llenar_datos_cliente,
						Toast.LENGTH_SHORT).show();
				valor = true;
			} else if (edtNombreCliente.getText().toString().equals("")) {
				Toast.makeText(actividad, R.string.msg_llenar_nombre_cliente,
						Toast.LENGTH_SHORT).show();
				valor = true;
			} else if (edtCiCliente.getText().toString().equals("")) {
				Toast.makeText(actividad, R.string.msg_llenar_ci_cliente,
						Toast.LENGTH_SHORT).show();
				valor = true;
			}
		
		} else {
			// Checked box: only the ID is required.
			if (edtCiCliente.getText().toString().equals("")) {
				Toast.makeText(actividad, R.string.msg_llenar_ci_cliente,
						Toast.LENGTH_SHORT).show();
				valor = true;
			}
		} //fin else
		
		// getSelectedItem is dereferenced here, so the spinner must have a selection.
		Log.i("fima  tipo", imagenFirma + " " + sptipoFirma.getSelectedItem().toString());
		
		// A signature image is only required when the client did not refuse or is unable to sign
		if (!valor){
			// Matching uses the localized resource strings, so the spinner entries must come from
			// those same resources.
			if (sptipoFirma.getSelectedItem().toString().equals(actividad.getResources().getString(R.string.no_quiso_firmar))
					|| sptipoFirma.getSelectedItem().toString().equals(actividad.getResources().getString(R.string.no_sabe_firmar))){
			}else if (!imagenFirma){
					Toast.makeText(actividad, R.string.msg_obtener_firma_cliente, Toast.LENGTH_SHORT).show();
					valor = true;
			}
		}
		return valor;
	}
	
	
}
