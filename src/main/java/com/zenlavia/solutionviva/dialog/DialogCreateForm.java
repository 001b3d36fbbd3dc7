/*
 * Asks the user to choose a form type from a radio group and reports the choice to an
 * OnListenerCreateForm. On accept, checkData reads the checked radio button, shows its label in a
 * toast, and passes "REQUEST" for the label "Formulario de solicitud" or "REQUEST_PRE_INSTALL" for
 * any other label. Cancel calls onCancel, and closing the dialog is left to the listener in both
 * cases.
 */
package com.zenlavia.solutionviva.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.listener.OnListenerCreateForm;

public class DialogCreateForm extends Dialog{
	private Activity mActivity;
	private OnListenerCreateForm mListenerCreateForm;
	private ViewGroup layout;
	private RadioGroup radioGroup;
	
	/**
	 * The Activity serves as the context for inflating the layout and showing the toast.
	 */
	public DialogCreateForm(Activity activity, final OnListenerCreateForm listenerCreateForm) {
		super(activity);
		mActivity=activity;
		mListenerCreateForm=listenerCreateForm;
		Drawable d = new ColorDrawable(Color.BLACK);
		d.setAlpha(130);
		getWindow().setBackgroundDrawable(d);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		this.setCanceledOnTouchOutside(false);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(this.getview());
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	public ViewGroup getview() {
        LayoutInflater inflater = (LayoutInflater) mActivity
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (ViewGroup) inflater.inflate( R.layout.dialog_create_form,null);
        
        Button buttonAccept=(Button) layout.findViewById(R.id.dialog_create_form_button_aceppt);
        Button buttonCancel=(Button) layout.findViewById(R.id.dialog_create_form_button_cancel);
        radioGroup=(RadioGroup) layout.findViewById(R.id.dialog_create_form_radiogroup);
        
        buttonAccept.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				checkData();
			}
		});
        
        buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mListenerCreateForm.onCancel();
			}
		});
        
        return layout;
    }
	
	/**
	 * With nothing checked, getCheckedRadioButtonId returns -1 and findViewById returns null, so
	 * accept does nothing.
	 */
	private void checkData(){
		int selectedId = radioGroup.getCheckedRadioButtonId();
	    RadioButton radioButton = (RadioButton) layout.findViewById(selectedId);
	    if (radioButton == null) {
	    	return;
	    }
	    Toast.makeText(mActivity, "Value "+radioButton.getText().toString(), Toast.LENGTH_SHORT).show();
	    // The choice is matched on the displayed label, so renaming or translating that label in
	    // the layout sends REQUEST_PRE_INSTALL instead.
	    if(radioButton.getText().toString().equals("Formulario de solicitud")){
	    	mListenerCreateForm.onCreateForm("REQUEST");
	    }else{
	    	mListenerCreateForm.onCreateForm("REQUEST_PRE_INSTALL");
	    }
	}
}
