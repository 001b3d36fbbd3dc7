/*
 * Callback that reports the outcome of a delete as one boolean.
 */
package com.zenlavia.solutionviva.listener;

public interface OnListenerEliminar {
	void onDeleteOk(boolean state);
}
