/*
 * Callback interface with one method that passes back a TipoMensaje.
 */
package com.zenlavia.solutionviva.listener;

import com.zenlavia.solutionviva.enumclass.TipoMensaje;

public interface OnClasificadoresListener {
	void finishRefrescarClasificar(TipoMensaje tipoMensaje);
}
