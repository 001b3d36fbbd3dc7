/*
 * Shows a full-screen translucent progress dialog whose image spins while it is visible, with an
 * optional cancel button. The constructor shows the dialog itself, so callers get a visible dialog
 * as soon as it is built. The overridden show starts the spin again on each call.
 */
package com.zenlavia.solutionviva.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.listener.OnDialogListener;

public class DialogProgressCustom extends Dialog {

	private ImageView imgProgress;
	private Button btnCancelar;
	private TextView txtMensaje;
	private OnDialogListener mListener;

	public DialogProgressCustom(Context context, int resourceIdOfImage,boolean isVerBoton,
			String mensaje,OnDialogListener mListenerM) {
		super(context, R.style.TransparentProgressDialog);
		WindowManager.LayoutParams wlmp = getWindow().getAttributes();
		wlmp.gravity = Gravity.CENTER_HORIZONTAL;
		getWindow().setAttributes(wlmp);
		setTitle(null);
		// The back key does not dismiss it; it closes through the cancel button or from code.
		setCancelable(false);
		Drawable d = new ColorDrawable(Color.BLACK);
		d.setAlpha(130);
		getWindow().setBackgroundDrawable(d);
		mListener=mListenerM;
		ViewGroup layout = (ViewGroup) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_progress_custom, null);
		btnCancelar = (Button) layout.findViewById(R.id.btnCancelarDPC);

		if (!isVerBoton) {
			btnCancelar.setVisibility(View.GONE);
		}
		imgProgress = (ImageView) layout.findViewById(R.id.imgLogoDPC);
		imgProgress.setImageResource(resourceIdOfImage);
		txtMensaje = (TextView) layout.findViewById(R.id.txtMensajeDPC);
		btnCancelar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With a listener, the tap only calls onCancel and the listener must close the
				// dialog; without one, the dialog cancels itself.
				if (mListener!=null) {
					mListener.onCancel();
				}else {
					cancel();
				}
			}
		});
		txtMensaje.setText(mensaje);
		// show runs before setContentView and relies on imgProgress being assigned a few lines
		// above; calling it earlier would reach a null imgProgress.
		show();
		setContentView(layout);
		getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void show() {
		super.show();

		// The rotation pivots at the image centre (0.5 of its width and height), turns 360 degrees
		// every 3000 ms at constant speed and repeats without end.
		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(3000);
		imgProgress.setAnimation(anim);
		imgProgress.startAnimation(anim);
	}

}
