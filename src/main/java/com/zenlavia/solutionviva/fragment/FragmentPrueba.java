/*
 * Inflates a layout and makes its Ver region open ActivityFormulario when tapped. The inflated
 * view is kept in mView and returned to the host.
 */
package com.zenlavia.solutionviva.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenlavia.solutionviva.ActivityFormulario;
import com.zenlavia.solutionviva.R;

public class FragmentPrueba extends Fragment 
{
	private View mView;
	private RelativeLayout ver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.prueba, container, false);
		
		ver = (RelativeLayout) mView.findViewById(R.id.Ver);
		
		ver.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				Intent intent = new Intent(getActivity(), ActivityFormulario.class);
				startActivity(intent);
			}
		});
		
		return mView;
	}
}
