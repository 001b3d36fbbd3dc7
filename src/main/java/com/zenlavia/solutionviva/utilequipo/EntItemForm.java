/*
 * Bundles the possible input widgets of one form field (a text box, a spinner and a check box)
 * with its title, its containing layout, a type string and a sub-item id. Nothing in the class
 * links tipo to which widget is filled in, so any of them may be null and callers must check the
 * one they read.
 */
package com.zenlavia.solutionviva.utilequipo;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class EntItemForm {
	private TextView txtTitulo;
	private EditText edtDescripcionText;
	private Spinner spSeleccion;
	private CheckBox cbxOpcion;
	/**
	 * A free-form String with no validation; it is null unless setTipo is called.
	 */
	private String tipo;
	private LinearLayout lnlCampo;
	/**
	 * A primitive long, so it reads 0 until setIdSubItem is called.
	 */
	private long idSubItem;

	public TextView getTxtTitulo() {
		return txtTitulo;
	}

	public void setTxtTitulo(TextView txtTitulo) {
		this.txtTitulo = txtTitulo;
	}

	public EditText getEdtDescripcionText() {
		return edtDescripcionText;
	}

	public void setEdtDescripcionText(EditText edtDescripcionText) {
		this.edtDescripcionText = edtDescripcionText;
	}

	public Spinner getSpSeleccion() {
		return spSeleccion;
	}

	public void setSpSeleccion(Spinner spSeleccion) {
		this.spSeleccion = spSeleccion;
	}

	public CheckBox getCbxOpcion() {
		return cbxOpcion;
	}

	public void setCbxOpcion(CheckBox cbxOpcion) {
		this.cbxOpcion = cbxOpcion;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public LinearLayout getLnlCampo() {
		return lnlCampo;
	}

	public void setLnlCampo(LinearLayout lnlCampo) {
		this.lnlCampo = lnlCampo;
	}

	public long getIdSubItem() {
		return idSubItem;
	}

	public void setIdSubItem(long idSubItem) {
		this.idSubItem = idSubItem;
	}

	@Override
	public String toString() {
		// Widgets are printed through their own toString, so the result shows object descriptions,
		// not field contents.
		return "EntItemForm [txtTitulo=" + txtTitulo + ", edtDescripcionText="
				+ edtDescripcionText + ", spSeleccion=" + spSeleccion
				+ ", cbxOpcion=" + cbxOpcion + ", tipo=" + tipo
				+ ", lnlCampo=" + lnlCampo + ", idSubItem=" + idSubItem + "]";
	}

}
