/*
 * Shows a modal message dialog with a title, a message and two buttons, and reports the user's
 * choice to an OnListenerDialogInf. The constructor stores the texts and flags and styles the
 * window, then calls getview. getview inflates the layout, fills it from those stored fields and
 * wires the click handlers, so the fields must be set before getview runs. When a listener is
 * given, each tap is forwarded to it and closing the dialog is left to the listener; without one,
 * each tap simply cancels the dialog.
 */
package com.zenlavia.solutionviva.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavia.solutionviva.R;

public class DialogInformacion extends Dialog {

	private Activity mActivity;
	private TextView txtMensaje;
	private TextView txtTitle;
	private Button btnAceptar;
	private Button btnCancelar;
	private OnListenerDialogInf mListenerDialogInf;
	private String strMensaje;
	private String strTitle;
	private String strMsgCancelar;
	private String strMsgAceptar;
	private boolean blnOcultar;
	private ViewGroup layout;
	private boolean blnSinInternet;
	private ImageView imgBack;

	/**
	 * ocultarBoton must not be null, since assigning it to the boolean field unboxes it; true
	 * hides the cancel button.
	 */
	public DialogInformacion(Activity activity, String title, String mensaje, String msgCancelar, String msgAceptar,
			boolean sinInternet, OnListenerDialogInf listener,Boolean ocultarBoton) {
		super(activity);
		mActivity = activity;
		strTitle = title;
		strMensaje = mensaje;
		mListenerDialogInf = listener;
		strMsgCancelar = msgCancelar;
		strMsgAceptar = msgAceptar;
		blnSinInternet = sinInternet;
		blnOcultar = ocultarBoton;

		Drawable d = new ColorDrawable(Color.BLACK);
		// Alpha 130 of 255 gives a black backdrop at about 51% opacity behind the dialog content.
		d.setAlpha(130);
		getWindow().setBackgroundDrawable(d);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		setCanceledOnTouchOutside(false);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// window features once content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(getview());
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	public ViewGroup getview() {
		layout = (ViewGroup) ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_inf, null);
		txtMensaje = (TextView) layout.findViewById(R.id.txtMensajeDInf);
		txtTitle = (TextView) layout.findViewById(R.id.txtTitleDInf);

		btnAceptar = (Button) layout.findViewById(R.id.btnAceptarDInf);
		btnCancelar = (Button) layout.findViewById(R.id.btnCancelarDInf);
		imgBack=(ImageView)layout.findViewById(R.id.imgBackDInf);
		txtMensaje.setText(strMensaje);
		txtTitle.setText(strTitle);
		btnCancelar.setText(strMsgCancelar);
		btnAceptar.setText(strMsgAceptar);
		if (blnOcultar) {
			btnCancelar.setVisibility(View.GONE);
		}

		btnAceptar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Disabling the button first keeps a second tap from firing onAceptar again while
				// the listener is still handling the first; nothing here enables it again.
				btnAceptar.setEnabled(false);
				Log.e("bloqueado", "ok_btnAccep");
				if (mListenerDialogInf != null) {
					mListenerDialogInf.onAceptar();
				} else {
					cancel();
				}
			}
		});

		btnCancelar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				btnCancelar.setEnabled(false);
				Log.e("bloqueado", "ok_btnCancela");
				if (mListenerDialogInf != null) {
					mListenerDialogInf.onCancelar(true);
				} else {
					cancel();
				}
			}
		});

		// The back image reports onCancelar(false) so the listener can tell it apart from the
		// cancel button, which passes true; unlike the buttons, it is not disabled after a tap.
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mListenerDialogInf != null) {
					mListenerDialogInf.onCancelar(false);
				} else {
					cancel();
				}

			}
		});
		return layout;
	}

}
