/*
 * An ImageView drawn through its own Matrix. ajustar scales the drawable to fit entirely and
 * centers it, and resets escala to 1. Pinch gestures then scale that matrix about the fingers,
 * within 1 to 4 times the fit, and one-finger drags translate it, but only while escala is above
 * 1. A new bitmap or a size change refits and discards any zoom or pan.
 */
package com.zenlavia.solutionviva.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Imagen que el usuario puede ampliar con dos dedos (hasta 4 veces) y desplazar con un dedo
 * mientras esta ampliada. Sin ampliar, la imagen entra completa y centrada en la vista.
 */
public class TouchImageViewNew extends ImageView {

	private static final float ESCALA_MAX = 4f;

	private final Matrix matriz = new Matrix();
	private final PointF ultimo = new PointF();
	private final ScaleGestureDetector detectorEscala;
	private float escala = 1f;

	public TouchImageViewNew(Context context) {
		this(context, null);
	}

	public TouchImageViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		detectorEscala = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the accumulated zoom: at 2 with a gesture factor of 3 the result is 4,
				// not 6.
				float nueva = Math.max(1f, Math.min(ESCALA_MAX, escala * detector.getScaleFactor()));
				// Pinching back down to 1 refits instead of scaling, so any pan is dropped and the
				// image re-centers.
				if (nueva == 1f) {
					ajustar();
				} else {
					// Scales by the ratio to the previous zoom: going from 2 to 3 applies 1.5
					// about the focus point.
					matriz.postScale(nueva / escala, nueva / escala, detector.getFocusX(), detector.getFocusY());
					escala = nueva;
					setImageMatrix(matriz);
				}
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		ajustar();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ajustar();
	}

	/**
	 * Escala 1: la imagen entera, centrada.
	 */
	private void ajustar() {
		Drawable imagen = getDrawable();
		// Reset even when nothing can be fitted, so panning stays off until a real fit happens.
		escala = 1f;
		if (imagen == null || getWidth() == 0 || getHeight() == 0
				|| imagen.getIntrinsicWidth() <= 0 || imagen.getIntrinsicHeight() <= 0) {
			return;
		}
		// The smaller ratio makes both axes fit: a 200x100 image in a 400x400 view uses 2, giving
		// 400x200 shifted 100 px down.
		float ajuste = Math.min((float) getWidth() / imagen.getIntrinsicWidth(),
				(float) getHeight() / imagen.getIntrinsicHeight());
		matriz.setScale(ajuste, ajuste);
		matriz.postTranslate((getWidth() - imagen.getIntrinsicWidth() * ajuste) / 2,
				(getHeight() - imagen.getIntrinsicHeight() * ajuste) / 2);
		setImageMatrix(matriz);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so isInProgress below already reflects this event.
		detectorEscala.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			ultimo.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (!detectorEscala.isInProgress() && event.getPointerCount() == 1 && escala > 1f) {
				matriz.postTranslate(event.getX() - ultimo.x, event.getY() - ultimo.y);
				setImageMatrix(matriz);
			}
			// Updated on every move, panning or not, so the first drag after a pinch starts from
			// the current finger position instead of jumping.
			ultimo.set(event.getX(), event.getY());
			break;
		default:
			break;
		}
		return true;
	}

}
