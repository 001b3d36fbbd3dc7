/*
 * Callback that either receives a Usuarios with its key, a validation flag and a boolean state
 * array, or only a TipoMensaje.
 */
package com.zenlavia.solutionviva.listener;

import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;

public interface OnListenerUsuario {
	void onUsuarioIdentificado(Usuarios usuario, String clave,
			boolean validate, boolean[] estados);

	void onUsuarioMensaje(TipoMensaje tipoMensaje);
}
