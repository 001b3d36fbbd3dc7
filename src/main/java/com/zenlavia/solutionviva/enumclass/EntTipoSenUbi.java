/*
 * Plain holder that pairs a type string with one button and four text views. The getters and
 * setters only store and return references, so callers share the same widget instances, and any
 * change made through a returned view shows on screen.
 */
package com.zenlavia.solutionviva.enumclass;

import android.widget.Button;
import android.widget.TextView;

public class EntTipoSenUbi {

	/**
	 * Starts null, like every field here, until its setter runs; nothing in this class fills or
	 * checks the fields.
	 */
	private String tipoSen;
	private Button btnDetener;
	private TextView txtSen;
	private TextView txtRadioBase;
	private TextView txtCapturaSen;
	private TextView txtCapturaRB;

	public String getTipoSen() {
		return tipoSen;
	}

	public void setTipoSen(String tipoSen) {
		this.tipoSen = tipoSen;
	}

	public Button getBtnDetener() {
		return btnDetener;
	}

	public void setBtnDetener(Button btnDetener) {
		this.btnDetener = btnDetener;
	}

	public TextView getTxtSen() {
		return txtSen;
	}

	public void setTxtSen(TextView txtSen) {
		this.txtSen = txtSen;
	}

	public TextView getTxtRadioBase() {
		return txtRadioBase;
	}

	public void setTxtRadioBase(TextView txtRadioBase) {
		this.txtRadioBase = txtRadioBase;
	}

	public TextView getTxtCapturaSen() {
		return txtCapturaSen;
	}

	public void setTxtCapturaSen(TextView txtCapturaSen) {
		this.txtCapturaSen = txtCapturaSen;
	}

	public TextView getTxtCapturaRB() {
		return txtCapturaRB;
	}

	public void setTxtCapturaRB(TextView txtCapturaRB) {
		this.txtCapturaRB = txtCapturaRB;
	}

}
