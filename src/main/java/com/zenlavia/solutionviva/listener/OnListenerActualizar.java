/*
 * Single-method callback with a TipoMensaje; the request-check list reloads on AUDITADO.
 */
package com.zenlavia.solutionviva.listener;

import com.zenlavia.solutionviva.enumclass.TipoMensaje;

public interface OnListenerActualizar {
	void onActualizado(TipoMensaje tipoMensaje);
}
