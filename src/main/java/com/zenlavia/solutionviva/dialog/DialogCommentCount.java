/*
 * Comment editor like the titled one, but with a live "length/limit" counter, and input capped at
 * UtilData.COUNT_CHAR characters. The R.string.puntos placeholder counts as empty. Aceptar returns
 * the text, and the back arrow and the Back key notify onCancelar. Borrar clears the field, and
 * through the text watcher the counter drops to 0.
 */
package com.zenlavia.solutionviva.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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
import com.zenlavia.solutionviva.util.UtilData;

public class DialogCommentCount extends Dialog {
	private TextView textViewCount;
	private Button buttonAccept,buttonDelete;
	private ImageView imageViewBack;
	private EditText edittextComment;
	private ViewGroup layout;
	
	private String comment;
	private Context mContext;
	
	private OnListenerComentario mListenerComentario;	
	
	public DialogCommentCount(Context context, String comentario,String titulo, final OnListenerComentario listener) {
		super(context);
		// comentario must not be null, because equals is called on it.
		this.comment = (comentario.equals(context.getResources().getString(R.string.puntos)))?"":comentario;
		mContext=context;
		mListenerComentario=listener;
		Drawable d = new ColorDrawable(Color.BLACK);
		d.setAlpha(130);
		getWindow().setBackgroundDrawable(d);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		this.setCanceledOnTouchOutside(false);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(this.getview());
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Notifies the listener, cancels the dialog, and still passes the key to the default handling.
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
        layout = (ViewGroup) inflater.inflate( R.layout.dialog_coment_count,null);
        
        textViewCount = (TextView) layout.findViewById(R.id.dialog_comment_count_textview_count);
        buttonAccept = (Button) layout.findViewById(R.id.dialog_comment_count_button_accept);
        buttonDelete = (Button) layout.findViewById(R.id.dialog_comment_count_button_delete);
        imageViewBack = (ImageView) layout.findViewById(R.id.dialog_comment_count_imageview_back);
        edittextComment = (EditText) layout.findViewById(R.id.dialog_comment_count_edittext_comment);
        
        // The counter starts at "0/limit"; a prefilled comment shows its own length, and since
        // setFilters runs later in this method, that prefill is not cut to the limit.
        textViewCount.setText("0/"+UtilData.COUNT_CHAR);
        if(!comment.equals("")){
        	edittextComment.setText(comment);
        	textViewCount.setText(edittextComment.length()+"/"+UtilData.COUNT_CHAR);
        }
        
        buttonAccept.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				mListenerComentario.onAceptarComentario(edittextComment.getText().toString());
			}
		});
        
        buttonDelete.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				edittextComment.setText("");
			}
		});
        
        imageViewBack.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				mListenerComentario.onCancelar();
			}
		});
        
        // Recounts from the field's full length rather than from the change arguments, so typing,
        // pasting, deleting and Borrar all leave the counter correct.
        edittextComment.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int length = edittextComment.length();
				String convert = String.valueOf(length);
				textViewCount.setText(convert+"/"+UtilData.COUNT_CHAR);
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {		
			}
			
			public void afterTextChanged(Editable s) {
			}
		});
        
        // LengthFilter drops characters beyond COUNT_CHAR from typed or pasted input, so edits
        // cannot push the count past the limit.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(UtilData.COUNT_CHAR);
        edittextComment.setFilters(FilterArray);        
        
        return layout;
    }
}
