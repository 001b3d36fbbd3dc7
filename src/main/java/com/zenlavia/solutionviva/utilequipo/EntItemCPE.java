/*
 * Keeps the EditText controls of one CPE entry, split into an SR group with a problem field and an
 * SD group without one. It also holds two ids and the guardado and enviadoWS flags that track the
 * entry's progress. Only references are stored, and callers read and write the widgets directly.
 */
package com.zenlavia.solutionviva.utilequipo;

import android.widget.EditText;

public class EntItemCPE {

	private EditText edtMacSR, edtSerialSR, edtProblemaSR;
	private EditText edtMacSD, edtSerialSD;
	private boolean guardado;
	/**
	 * Both ids stay at 0 until the caller sets them.
	 */
	private long idEquipoSD, idEquipoSR;
	private boolean enviadoWS;

	/**
	 * Both flags start false, so a fresh entry counts as neither saved nor sent.
	 */
	public EntItemCPE() {
		guardado = false;
		enviadoWS = false;
	}

	public EditText getEdtMacSR() {
		return edtMacSR;
	}

	public void setEdtMacSR(EditText edtMacSR) {
		this.edtMacSR = edtMacSR;
	}

	public EditText getEdtSerialSR() {
		return edtSerialSR;
	}

	public void setEdtSerialSR(EditText edtSerialSR) {
		this.edtSerialSR = edtSerialSR;
	}

	public EditText getEdtProblemaSR() {
		return edtProblemaSR;
	}

	public void setEdtProblemaSR(EditText edtProblemaSR) {
		this.edtProblemaSR = edtProblemaSR;
	}

	public EditText getEdtMacSD() {
		return edtMacSD;
	}

	public void setEdtMacSD(EditText edtMacSD) {
		this.edtMacSD = edtMacSD;
	}

	public EditText getEdtSerialSD() {
		return edtSerialSD;
	}

	public void setEdtSerialSD(EditText edtSerialSD) {
		this.edtSerialSD = edtSerialSD;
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

}
