/*
 * Callback for comment entry: either cancel, or accept with the text.
 */
package com.zenlavia.solutionviva.listener;

public interface OnListenerComentario {
	void onCancelar();
	void onAceptarComentario(String comentario);
}
