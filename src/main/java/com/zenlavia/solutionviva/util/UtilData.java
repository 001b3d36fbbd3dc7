/*
 * Holds two shared character limits; COUNT_CHAR is not final and can change.
 */
package com.zenlavia.solutionviva.util;

public class UtilData {
	
	public static int COUNT_CHAR = 4000;
	public static final int COUNT_CHAR_LTE = 300;
	

	public UtilData() { }
}
