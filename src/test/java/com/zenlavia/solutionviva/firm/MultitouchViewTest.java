/*
 * Drives a MultitouchView with a synthetic horizontal touch stroke and copies its drawing cache
 * into a bitmap. The test checks that a spot away from the stroke stays white and a spot on it is
 * dark. Native graphics mode makes Robolectric really render the pixels that are checked.
 */
package com.zenlavia.solutionviva.firm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A finger stroke on the signature area shows in the drawing cache that ActivityFirma takes as the
 * signature bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultitouchViewTest {

	@Test
	public void strokeShowsInDrawingCache() {
		MultitouchView fondo = new MultitouchView(RuntimeEnvironment.getApplication(), null);
		// Measure and layout at 200x100 give the view a real size, so there is a drawing cache to
		// capture.
		fondo.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		fondo.layout(0, 0, 200, 100);

		long t = SystemClock.uptimeMillis();
		// One gesture with a shared down time: press at (20,50), move to (100,50), lift there,
		// which draws a line along y=50.
		fondo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 50, 0));
		fondo.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 50, 0));
		fondo.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 50, 0));

		fondo.setDrawingCacheEnabled(true);
		// The cache is copied before it is turned off, so the pixels checked belong to the copy.
		Bitmap firma = Bitmap.createBitmap(fondo.getDrawingCache());
		fondo.setDrawingCacheEnabled(false);
		// (150,20) lies away from the line and must stay white, while (60,50) lies on it and needs
		// a red channel under 100, that is, dark ink.
		assertEquals(Color.WHITE, firma.getPixel(150, 20));
		assertTrue(Color.red(firma.getPixel(60, 50)) < 100);
	}
}
