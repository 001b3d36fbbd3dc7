/*
 * Shows a drawing surface, a preview image and two buttons. Capture copies the surface's current
 * pixels into the preview, and erase rebuilds the whole screen. cargar sets the layout itself and
 * rewires both listeners, so it serves for the first setup and for every reset.
 */
package com.zenlavia.solutionviva.firm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zenlavia.solutionviva.R;

public class MainActivity extends Activity {

	private ImageView imgFirma;
	private Button btnCapturar;
	private Button btnBorrar;
	private ViewGroup view;
	private View viewToBeCaptured;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		cargar();
	}
	
	public void cargar(){
		setContentView(R.layout.firm);
		 viewToBeCaptured = (MultitouchView)findViewById(R.id.fondo);
		imgFirma = (ImageView) findViewById(R.id.imgFirma); 
		btnCapturar = (Button) findViewById(R.id.btnCapturarFirma);
		btnBorrar = (Button) findViewById(R.id.btnBorrar);
		
		btnCapturar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The drawing cache is enabled only for this copy and disabled afterwards;
				// createBitmap makes an independent bitmap because turning the cache off releases
				// the cached one.
				viewToBeCaptured.setDrawingCacheEnabled(true);
				Bitmap bitmap =  Bitmap.createBitmap(viewToBeCaptured.getDrawingCache());
				viewToBeCaptured.getDrawingCache();
				imgFirma.setImageBitmap(bitmap);
				viewToBeCaptured.setDrawingCacheEnabled(false);
			}
		});
		
		// Reloading the layout clears the signature
		btnBorrar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cargar();	
			}
		});
	}
}
