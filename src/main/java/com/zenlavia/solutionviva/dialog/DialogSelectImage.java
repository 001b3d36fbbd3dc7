/*
 * Shows a small dialog with a caller-supplied title and a radio group for picking an image
 * category, and reports the choice to OnListenerCreateForm as a code string from "0" to "7".
 * Accept runs checkData, which matches the checked button's text against string resources to pick
 * the code. Cancel only forwards onCancel to the listener and leaves dismissing to it.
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
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.listener.OnListenerCreateForm;

public class DialogSelectImage extends Dialog {

	private Activity mActivity;
	private OnListenerCreateForm mListenerCreateForm;
	private ViewGroup layout;
	private RadioGroup radioGroup;
	private String title;
	private TextView mTextViewTitle;
	
	public DialogSelectImage(Activity activity, OnListenerCreateForm listener, String title) {
		super(activity);
		mActivity = activity;
		// The title is stored before setContentView because getview reads it while building the
		// view.
		this.title = title;
		mListenerCreateForm = listener;
		Drawable d = new ColorDrawable(Color.BLACK);
		d.setAlpha(130);
		this.getWindow().setBackgroundDrawable(d);
		this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		this.setCanceledOnTouchOutside(false);
		// Must come before setContentView, as Android rejects feature requests once content is
		// set.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(getview());
		// Wrap content lets the dialog size itself to the inflated layout instead of filling the
		// screen.
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public ViewGroup getview() {
		layout = (ViewGroup) ((LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_select_image, null);
		
		Button buttonAccept = (Button) layout.findViewById(R.id.dialog_select_image_button_aceppt);
		Button buttonCancel = (Button) layout.findViewById(R.id.dialog_select_image_button_cancel);
		radioGroup = (RadioGroup) layout.findViewById(R.id.dialog_select_image_radiogroup);
		mTextViewTitle = (TextView) layout.findViewById(R.id.dialog_select_image_texview_title);
		mTextViewTitle.setText(title);
		buttonAccept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkData();
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListenerCreateForm.onCancel();
			}
		});
		return layout;
	}
	
	// Maps the selected option's text to its image type code
	private void checkData()
	{
		// getCheckedRadioButtonId gives the id of the checked button, which is then looked up in
		// this dialog's layout.
		int selectedId = radioGroup.getCheckedRadioButtonId();
		RadioButton radioButton = (RadioButton) layout.findViewById (selectedId);
		// Matching is by visible text, so the radio labels in the layout must use these same
		// strings; e.g. the button whose text equals R.string.fc_facade sends "4". The checks are
		// independent ifs, so text matching none sends nothing.
		if(radioButton.getText().toString().equals(mActivity.getString(R.string.fc_client)))
			mListenerCreateForm.onCreateForm("0");
		if(radioButton.getText().toString().equals(mActivity.getString(R.string.fc_diagnostic)))
			mListenerCreateForm.onCreateForm("1");
		if(radioButton.getText().toString().equals(mActivity.getString(R.string.fc_dni_front)))
			mListenerCreateForm.onCreateForm("2");
		if(radioButton.getText().toString().equals(mActivity.getString(R.string.fc_dni_back)))
			mListenerCreateForm.onCreateForm("3");
		if(radioButton.getText().toString().equals(mActivity.getString(R.string.fc_facade)))
			mListenerCreateForm.onCreateForm("4");
		if(radioButton.getText().toString().equals(mActivity.getString(R.string.fc_invoice_ligth)))
			mListenerCreateForm.onCreateForm("5");
		if(radioButton.getText().toString().equals(mActivity.getString(R.string.fc_measurer)))
			mListenerCreateForm.onCreateForm("6");
		if(radioButton.getText().toString().equals(mActivity.getString(R.string.fc_speed)))
			mListenerCreateForm.onCreateForm("7");
	}

}
