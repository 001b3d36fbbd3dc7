/*
 * Single-method callback that delivers a TipoMensaje through onActualizado.
 */
package com.zenlavia.solutionviva.listener;

import com.zenlavia.solutionviva.enumclass.TipoMensaje;

public interface OnListenerClasificadoresActualizado {
	void onActualizado(TipoMensaje tipoMensaje);
}
