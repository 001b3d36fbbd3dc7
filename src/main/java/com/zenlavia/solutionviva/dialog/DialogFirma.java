/*
 * Captures a client signature drawn on a touch view. A touch on the drawing view marks that
 * something was drawn. The capture button copies the view's drawing cache into a bitmap and passes
 * it to OnListenerFirma.onAceptFirma. The clear button re-inflates the whole layout, which gives a
 * blank drawing surface with fresh listeners. Both the back image and the back key call onCancel.
 */
package com.zenlavia.solutionviva.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.firm.MultitouchView;
import com.zenlavia.solutionviva.listener.OnListenerFirma;

public class DialogFirma extends Dialog{

	private Activity mActivity;
	private OnListenerFirma mFirma;
    private View viewToBeCaptured;
    private Button btnCapturar;
    private Button btnBorrar;
    private ImageView imgFirma;
    private ImageView imgBack;
    private Bitmap bmFirma;
	/**
	 * requestFeature runs before cargar sets the content, because Android rejects feature requests
	 * after that.
	 */
	public DialogFirma(Activity activity,OnListenerFirma onListenerFirma) {
		super(activity);
		this.mActivity = activity;
		this.mFirma=onListenerFirma;
		ColorDrawable cd=new ColorDrawable(Color.BLACK);
		cd.setAlpha(130);
		getWindow().setBackgroundDrawable(cd);
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		hayFirma=false;
		cargar();
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
	}

	
	/**
	 * Set by any touch on the drawing view and reset by the clear button; a capture is passed on
	 * only while it is true.
	 */
	private boolean hayFirma;
	public ViewGroup getView(){
		ViewGroup mView=(ViewGroup)((LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.firm, null);
		viewToBeCaptured = (MultitouchView) mView.findViewById(R.id.fondo);
		imgFirma=(ImageView)mView.findViewById(R.id.imgFirma);
		btnCapturar=(Button)mView.findViewById(R.id.btnCapturarFirma);
		btnBorrar=(Button)mView.findViewById(R.id.btnBorrar);
		imgBack=(ImageView)mView.findViewById(R.id.imgBackFirma);
		btnCapturar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The bitmap is copied while the drawing cache is enabled, and the cache is
				// switched off again afterwards.
				viewToBeCaptured.setDrawingCacheEnabled(true);
				bmFirma =Bitmap.createBitmap(
						viewToBeCaptured.getDrawingCache());
				imgFirma.setImageBitmap(bmFirma);
				viewToBeCaptured.setDrawingCacheEnabled(false);

				// The preview image is updated even without a touch, but the listener gets the
				// bitmap only when a touch happened; otherwise a toast is shown.
				if(hayFirma == true){
					if(bmFirma != null){
						mFirma.onAceptFirma(bmFirma);
					}
					else{
						mensaje();
					}
				}
				else{
					mensaje();
				}

			}
		});
		
		btnBorrar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Calling cargar replaces the content with a newly inflated layout, which erases
				// the drawing.
				cargar();
				bmFirma=null;
				hayFirma=false;
			}
		});
		
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFirma.onCancel();
			}
		});
		
		viewToBeCaptured.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hayFirma=true;
				// Returning false lets the touch still reach the drawing view's own handling, so
				// strokes are drawn.
				return false;
			}
		});
		return mView;
	}
	
	@Override
	public void onBackPressed() {
		// The listener is told first, then the default handling cancels the dialog, since it is
		// cancelable.
		mFirma.onCancel();
		super.onBackPressed();
	}
	
	public void cargar(){
		
		setContentView(getView());
	}
	
	private void mensaje(){
    	Toast.makeText(mActivity, "No existe firma del cliente", Toast.LENGTH_SHORT).show();
    }
}
