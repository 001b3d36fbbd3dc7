/*
 * Callback that receives a list of Trabajos to delete, or a cancel.
 */
package com.zenlavia.solutionviva.listener;

import com.zenlavia.solutionviva.database.Trabajos;

import java.util.List;

public interface OnlistenerEliminacionTrabajo {
	void onEliminar(List<Trabajos> listTrabajo);
	void onCancelar();
}
