/*
 * Callback that delivers local image files, server-side PathCommet entries and a state flag, or a
 * close event with a load flag.
 */
package com.zenlavia.solutionviva.listener;

import com.zenlavia.solutionviva.util.PathCommet;

import java.io.File;
import java.util.List;

public interface OnListenerImagenes {
	void onImagenesActuales(File[] arrayFileImagenes, List<PathCommet> listPathServerImagenes, boolean state);
	void onCerrar(boolean isCarga);
}
