/*
 * Lets the user edit a free-text comment under a given title and returns the text to an
 * OnListenerComentario. An initial comment equal to the R.string.puntos resource counts as empty,
 * so the field starts blank. Aceptar sends the current text, and the back arrow and the Back key
 * report a cancel. Borrar only clears the field. The constructor stores titulo and comentario
 * before calling getview, because getview reads them.
 */
package com.zenlavia.solutionviva.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.listener.OnListenerComentario;

public class DialogComentario extends Dialog {
	private TextView txtTitulo;
	private Button btnAceptar,btnBorrar;
	private ImageView imgBack;
	private EditText edtComentario;
	private ViewGroup layout;
	
	private String titulo,comentario;
	private Context mContext;
	
	private OnListenerComentario mListenerComentario;	
	
	public DialogComentario(Context context, String comentario,String titulo, final OnListenerComentario listener) {
		super(context);
		this.titulo=titulo;
		// comentario must not be null, because equals is called on it.
		this.comentario = (comentario.equals(context.getResources().getString(R.string.puntos)))?"":comentario;
		mContext=context;
		mListenerComentario=listener;
		Drawable d = new ColorDrawable(Color.BLACK);
		d.setAlpha(130);
		getWindow().setBackgroundDrawable(d);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		this.setCanceledOnTouchOutside(false);
		// Must run before setContentView, which Android enforces by throwing.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(this.getview());
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Only the Back key cancels the dialog itself; the on-screen buttons leave dismissal to the
	 * listener.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 mListenerComentario.onCancelar();
			 cancel();
		}
		return super.onKeyDown(keyCode, event);
	}

	public ViewGroup getview() {
        LayoutInflater inflater = (LayoutInflater) mContext
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (ViewGroup) inflater.inflate( R.layout.dialog_comentario,null);
        
        txtTitulo=(TextView) layout.findViewById(R.id.txtTituloDlgComentario);
        btnAceptar=(Button) layout.findViewById(R.id.btnAceptarDlgComentario);
        btnBorrar=(Button) layout.findViewById(R.id.btnBorrarDlgComentario);
        imgBack=(ImageView) layout.findViewById(R.id.imgBackDlgComentario);
        edtComentario=(EditText) layout.findViewById(R.id.edtComentarioDlgComentario);
        
        txtTitulo.setText(titulo);
        // An empty comment leaves the field untouched, so any hint from the layout stays visible.
        if(!comentario.equals("")){
        	edtComentario.setText(comentario);
        }
        
        btnAceptar.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				mListenerComentario.onAceptarComentario(edtComentario.getText().toString());
			}
		});
        
        btnBorrar.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				// Clears the field locally; the listener hears nothing until Aceptar or a cancel.
				edtComentario.setText("");
			}
		});
        
        imgBack.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				mListenerComentario.onCancelar();
			}
		});
        
        return layout;
    }
}
