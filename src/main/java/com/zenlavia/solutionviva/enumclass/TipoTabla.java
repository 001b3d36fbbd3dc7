/*
 * Table identifiers in mixed naming styles; valueOf lookups must match each constant's exact
 * spelling.
 */
package com.zenlavia.solutionviva.enumclass;

public enum TipoTabla 
{
	Failures,
	NonSystemFailures, 
	Equipments, 
	Fasteners, 
	ResolutionTypes, 
	SubNonServiceFailures, 
	SubResolutionTypes,
	SubFailures,
	complaint_list,
	install_list,
	DiagnosticTypes,
	SubDiagnosticTypes,
	verify_sale_list
}
