/*
 * Callback that either cancels or, on accept, delivers a Bitmap.
 */
package com.zenlavia.solutionviva.listener;

import android.graphics.Bitmap;

public interface OnListenerFirma {
	void onCancel();
	void onAceptFirma(Bitmap bmFirma);
}
