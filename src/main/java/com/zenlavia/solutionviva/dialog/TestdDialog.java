/*
 * Dialog titled "Prueba" that shows the firm layout inflated from its context, stretched across
 * the whole screen.
 */
package com.zenlavia.solutionviva.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zenlavia.solutionviva.R;

public class TestdDialog extends Dialog{
	
	private Context context;

	public TestdDialog(Context context) {
		super(context);
		this.context = context;
		this.setTitle("Prueba");
		cargar();
		// Unlike the other dialogs, it keeps the default title bar and sets its content before
		// sizing the window.
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
	}
	
	public void cargar(){
		setContentView(getView());
	}

	public ViewGroup getView(){		
		ViewGroup layout = (ViewGroup) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.firm, null);
		return layout;
	}
}
