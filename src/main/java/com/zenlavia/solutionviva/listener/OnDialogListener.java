/*
 * Callback interface with one no-argument method, onCancel.
 */
package com.zenlavia.solutionviva.listener;

public interface OnDialogListener {
	void onCancel();
}
