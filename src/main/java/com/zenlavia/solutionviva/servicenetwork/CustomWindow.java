/*
 * Base activity that swaps the standard window title for a custom title layout, so subclasses get
 * the custom title and the main content layout from super.onCreate.
 */
package com.zenlavia.solutionviva.servicenetwork;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavia.solutionviva.R;

public class CustomWindow extends Activity {
	
	protected ImageView icon; 
	protected TextView title;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the title feature to be requested before setContentView; the custom
		// title layout can only be set after the content view exists.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.main);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
	}
}
