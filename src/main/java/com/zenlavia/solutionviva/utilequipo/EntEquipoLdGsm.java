/*
 * Groups the EditText widgets of one equipment entry with two ids and two progress flags, so a
 * caller can keep one object per entry and later read the fields, record the ids it obtained and
 * mark the entry as saved or sent. The class stores references only: it never reads or writes
 * widget text, and nothing here checks whether the setters are called or in what order.
 */
package com.zenlavia.solutionviva.utilequipo;

import android.widget.EditText;

public class EntEquipoLdGsm {

	/**
	 * The SR group has four fields, one more than the SD group below, the extra one being
	 * edtProblemaSR; each stays null until its setter is called.
	 */
	private EditText edtIdeSR, edtImeiSR, edtSimSR, edtProblemaSR;
	private EditText edtIdeSD, edtImeiSD, edtSimSD;
	private boolean guardado;
	/**
	 * Both ids start at 0 by Java's default, so 0 is what the getters return before any setter
	 * runs.
	 */
	private long idEquipoSD, idEquipoSR;
	private boolean enviadoWS;

	/**
	 * The explicit assignments match the defaults, so a new object always reports not saved and
	 * not sent.
	 */
	public EntEquipoLdGsm() {
		guardado = false;
		enviadoWS = false;
	}

	public EditText getEdtIdeSR() {
		return edtIdeSR;
	}

	public void setEdtIdeSR(EditText edtIdeSR) {
		this.edtIdeSR = edtIdeSR;
	}

	public EditText getEdtImeiSR() {
		return edtImeiSR;
	}

	public void setEdtImeiSR(EditText edtImeiSR) {
		this.edtImeiSR = edtImeiSR;
	}

	public EditText getEdtSimSR() {
		return edtSimSR;
	}

	public void setEdtSimSR(EditText edtSimSR) {
		this.edtSimSR = edtSimSR;
	}

	public EditText getEdtProblemaSR() {
		return edtProblemaSR;
	}

	public void setEdtProblemaSR(EditText edtProblemaSR) {
		this.edtProblemaSR = edtProblemaSR;
	}

	public EditText getEdtIdeSD() {
		return edtIdeSD;
	}

	public void setEdtIdeSD(EditText edtIdeSD) {
		this.edtIdeSD = edtIdeSD;
	}

	public EditText getEdtImeiSD() {
		return edtImeiSD;
	}

	public void setEdtImeiSD(EditText edtImeiSD) {
		this.edtImeiSD = edtImeiSD;
	}

	public EditText getEdtSimSD() {
		return edtSimSD;
	}

	public void setEdtSimSD(EditText edtSimSD) {
		this.edtSimSD = edtSimSD;
	}

	public boolean isGuardado() {
		return guardado;
	}

	public void setGuardado(boolean guardado) {
		this.guardado = guardado;
	}

	public long getIdEquipoSD() {
		return idEquipoSD;
	}

	public void setIdEquipoSD(long idEquipoSD) {
		this.idEquipoSD = idEquipoSD;
	}

	public long getIdEquipoSR() {
		return idEquipoSR;
	}

	public void setIdEquipoSR(long idEquipoSR) {
		this.idEquipoSR = idEquipoSR;
	}

	public boolean isEnviadoWS() {
		return enviadoWS;
	}

	public void setEnviadoWS(boolean enviadoWS) {
		this.enviadoWS = enviadoWS;
	}

	@Override
	public String toString() {
		// Appends each widget's own toString, so the output shows widget object descriptions
		// rather than the text typed into them.
		return "EntEquipoLdGsm [edtIdeSR=" + edtIdeSR + ", edtImeiSR="
				+ edtImeiSR + ", edtSimSR=" + edtSimSR + ", edtProblemaSR="
				+ edtProblemaSR + ", edtIdeSD=" + edtIdeSD + ", edtImeiSD="
				+ edtImeiSD + ", edtSimSD=" + edtSimSD + ", guardado="
				+ guardado + ", idEquipoSD=" + idEquipoSD + ", idEquipoSR="
				+ idEquipoSR + ", enviadoWS=" + enviadoWS + "]";
	}

}
