/*
 * Empty Fragment subclass with one public, mutable string field, var.
 */
package com.zenlavia.solutionviva.mod.fragment;

import android.support.v4.app.Fragment;

public class FragmentSignal extends Fragment{
	public String var;
}
