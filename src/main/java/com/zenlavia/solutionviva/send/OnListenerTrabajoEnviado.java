/*
 * Callback contract with a single method that hands implementers a TipoMensaje value.
 */
package com.zenlavia.solutionviva.send;

import com.zenlavia.solutionviva.enumclass.TipoMensaje;

public interface  OnListenerTrabajoEnviado {
    public void onEnviado(TipoMensaje mensaje);
}
