/*
 * Form type constants plus a lookup that tells whether a string names one of them.
 */
package com.zenlavia.solutionviva.enumclass;

public enum TipoFormSimple 
{
	NINGUNO,
	TELPU,
	WIMAX,
	LD_VSAT,
	LD_GSM,
	MOVIL,
	GENERAL,
	IFIXED;
	
	/**
	 * Compares exactly and case-sensitively with each constant's name(); null or unknown input
	 * returns false.
	 */
	public static boolean contains(String test) {
	    boolean result=false;
	    for (TipoFormSimple c : TipoFormSimple.values()) {
	        if (c.name().equals(test)) {
	            result=true;
	            break;
	        }
	    }
	    return result;
	}
}
