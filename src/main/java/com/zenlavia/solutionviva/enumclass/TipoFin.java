/*
 * Four constants in declaration order, with NINGUNO first at ordinal 0.
 */
package com.zenlavia.solutionviva.enumclass;

public enum TipoFin {
	NINGUNO,
	FINALIZADO,		
	RECHAZADO,		
	ESPERA	
}
