/*
 * Callback that reports the outcome of a send through one boolean.
 */
package com.zenlavia.solutionviva.listener;

public interface OnListenerEnviarFormHis {
	void onEnviar(boolean state);
}
