/*
 * Callback interface that carries one boolean state when onChange fires.
 */
package com.zenlavia.solutionviva.listener;

public interface OnListenerChangeMode {
	void onChange(boolean state);
}
