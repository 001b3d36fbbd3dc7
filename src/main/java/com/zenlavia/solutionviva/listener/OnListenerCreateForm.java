/*
 * Callback that either receives a form string or reports a cancel.
 */
package com.zenlavia.solutionviva.listener;

public interface OnListenerCreateForm {
	void onCreateForm(String rptp_form);
	void onCancel();
}
