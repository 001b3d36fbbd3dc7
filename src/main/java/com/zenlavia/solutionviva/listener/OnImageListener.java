/*
 * Callback that receives an image path on success, or a bare error signal.
 */
package com.zenlavia.solutionviva.listener;

public interface OnImageListener {
	void onCreado(String pathImage);
	void onError();
}
