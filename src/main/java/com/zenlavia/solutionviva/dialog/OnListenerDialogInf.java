/*
 * Callback pair: onAceptar with no data, onCancelar carrying a boolean flag.
 */
package com.zenlavia.solutionviva.dialog;

public interface OnListenerDialogInf {

	public void onAceptar();
	public void onCancelar(final boolean cancelado);
}
