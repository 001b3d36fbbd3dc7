/*
 * Callback that receives an Android Location, or a cancel instead.
 */
package com.zenlavia.solutionviva.listener;

import android.location.Location;

public interface OnListenerMiUbicacion {
	void onMiUbicacion(Location Location);
	void onCancel();
}
