/*
 * Sub-item kinds; valueOf is case-sensitive, so the lower-case names must match exactly.
 */
package com.zenlavia.solutionviva.enumclass;

public enum TipoSubItem {
	NINGUNO, 
	text, 
	combobox, 
	label, 
	month_year, 
	interval_time;
}
