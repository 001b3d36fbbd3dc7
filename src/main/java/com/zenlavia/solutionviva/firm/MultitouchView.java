package com.zenlavia.solutionviva.firm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * Area de la firma del cliente: cada dedo que toca la vista dibuja su trazo oscuro sobre fondo
 * blanco. Quien la usa toma su drawing cache como la imagen de la firma.
 */
public class MultitouchView extends View {

	private final Paint pincel = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path trazos = new Path();
	private final SparseArray<PointF> ultimos = new SparseArray<PointF>();

	public MultitouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pincel.setColor(Color.BLACK);
		pincel.setStyle(Paint.Style.STROKE);
		pincel.setStrokeJoin(Paint.Join.ROUND);
		pincel.setStrokeCap(Paint.Cap.ROUND);
		pincel.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN: {
			int indice = event.getActionIndex();
			ultimos.put(event.getPointerId(indice), new PointF(event.getX(indice), event.getY(indice)));
			break;
		}
		case MotionEvent.ACTION_MOVE:
			for (int p = 0; p < event.getPointerCount(); p++) {
				PointF ultimo = ultimos.get(event.getPointerId(p));
				if (ultimo == null) {
					continue;
				}
				for (int h = 0; h < event.getHistorySize(); h++) {
					linea(ultimo, event.getHistoricalX(p, h), event.getHistoricalY(p, h));
				}
				linea(ultimo, event.getX(p), event.getY(p));
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			ultimos.remove(event.getPointerId(event.getActionIndex()));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			ultimos.clear();
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	private void linea(PointF desde, float x, float y) {
		trazos.moveTo(desde.x, desde.y);
		trazos.lineTo(x, y);
		desde.set(x, y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(trazos, pincel);
	}

}
