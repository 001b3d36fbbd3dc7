/*
 * Captures a customer signature: cargar inflates a fresh signature layout and wires its buttons,
 * so clearing simply rebuilds the screen. Touching the drawing area marks that a signature exists;
 * accepting takes a bitmap of that area, shows it in a preview and, only if the area was touched,
 * hands it to the static listener and closes. Back and the home arrow report a cancel to the same
 * listener, which must be registered with setlistenerFirma before this activity starts.
 */
package com.zenlavia.solutionviva;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zenlavia.solutionviva.firm.MultitouchView;
import com.zenlavia.solutionviva.listener.OnListenerFirma;

public class ActivityFirma extends SherlockActivity {

	private View mView;
	private Button btnAceptar;
	private Button btnLimpiar;
	private ImageView imgFirma;
	private boolean hayFirma;
	private Bitmap bmFirma;
	private static OnListenerFirma mFirma;
	private View viewToBeCaptured;

	public static void setlistenerFirma(OnListenerFirma firma) {
		mFirma = firma;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#414244")));
		cargar();
	}

	public void initVar() {
		btnAceptar = (Button) mView.findViewById(R.id.btnCapturarFirma);
		btnLimpiar = (Button) mView.findViewById(R.id.btnBorrar);
		imgFirma = (ImageView) mView.findViewById(R.id.imgFirma);
		viewToBeCaptured = (MultitouchView) mView.findViewById(R.id.fondo);

		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drawing cache is enabled only long enough to build the bitmap, so the
				// capture happens before it is switched off again.
				viewToBeCaptured.setDrawingCacheEnabled(true);
				bmFirma = Bitmap.createBitmap(viewToBeCaptured.getDrawingCache());
				imgFirma.setImageBitmap(bmFirma);
				viewToBeCaptured.setDrawingCacheEnabled(false);
				if (hayFirma) {
					if (bmFirma != null) {
						mFirma.onAceptFirma(bmFirma);
						finish();
					} else {
						mensaje();
					}
				} else {
					mensaje();
				}
			}
		});

		btnLimpiar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inflating a new layout discards the old drawing view and its strokes, and
				// initVar rebinds the listeners to the new views.
				cargar();
				bmFirma = null;
				hayFirma = false;
			}
		});

		viewToBeCaptured.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hayFirma = true;
				// Returning false leaves the event unconsumed, so the drawing view still handles
				// the stroke; any touch, even a tap, counts as a signature.
				return false;
			}
		});
	}

	public void cargar() {
		mView = getLayoutInflater().inflate(R.layout.firm, null);
		hayFirma = false;
		setContentView(mView);
		initVar();
	}

	private void mensaje() {
		Toast.makeText(this, "No existe firma del cliente", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onBackPressed() {
		mFirma.onCancel();
		super.onBackPressed();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            mFirma.onCancel();
            finish();
        } else{
        	handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
