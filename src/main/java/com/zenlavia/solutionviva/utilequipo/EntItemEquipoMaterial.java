/*
 * Pairs a title TextView with a description EditText for one material entry; both stay null until
 * set, and the class adds no other state or behavior.
 */
package com.zenlavia.solutionviva.utilequipo;

import android.widget.EditText;
import android.widget.TextView;

public class EntItemEquipoMaterial {
	private TextView txtTitulo;
	private EditText edtDescripcion;

	public EntItemEquipoMaterial() {

	}

	public TextView getTxtTitulo() {
		return txtTitulo;
	}

	public void setTxtTitulo(TextView txtTitulo) {
		this.txtTitulo = txtTitulo;
	}

	public EditText getEdtDescripcion() {
		return edtDescripcion;
	}

	public void setEdtDescripcion(EditText edtDescripcion) {
		this.edtDescripcion = edtDescripcion;
	}

}
