/*
 * Shared static values: a pending-attention display title and two image request codes.
 */
package com.zenlavia.solutionviva.mod.fragment;

public class UtilData {
	public static String TITLE_PENDENT_ATENTION = "Pendiente de Atenci\u00f3n";
	public static int COD_SELECT_IMAGE = 1011;
	public static int COD_CAPTURAR_IMAGE = 1010;
}
