/*
 * Reveals a collapsed LinearLayout by measuring the height its content needs. It then animates the
 * layout height from 0 up to that value and restores WRAP_CONTENT at the end.
 */
package com.zenlavia.solutionviva.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Animaciones de las secciones de los formularios.
 */
public class UtilAnim {

	/**
	 * Muestra la seccion creciendo desde alto 0 hasta el alto de su contenido.
	 */
	public static void expand(final LinearLayout v) {
		// Measuring at the parent's width gives wrapping text its real height; with no laid-out
		// parent the width is left unconstrained.
		int ancho = v.getParent() instanceof View ? ((View) v.getParent()).getWidth() : 0;
		v.measure(ancho > 0 ? View.MeasureSpec.makeMeasureSpec(ancho, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int alto = v.getMeasuredHeight();

		// Height goes to 0 before the view becomes visible, so the first frame does not flash the
		// full content.
		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);
		v.requestLayout();

		ValueAnimator animacion = ValueAnimator.ofInt(0, alto);
		animacion.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				v.getLayoutParams().height = (Integer) animation.getAnimatedValue();
				v.requestLayout();
			}
		});
		animacion.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// WRAP_CONTENT at the end lets the section follow later content changes instead of
				// staying fixed at the measured pixels.
				v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				v.requestLayout();
			}
		});
		// 1 dp por milisegundo
		animacion.setDuration((long) (alto / v.getContext().getResources().getDisplayMetrics().density));
		// With 1 dp per millisecond, 600 px at density 2 lasts 300 ms.
		animacion.start();
	}

}
