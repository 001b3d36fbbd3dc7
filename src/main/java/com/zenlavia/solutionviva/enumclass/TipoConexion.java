/*
 * Connection kinds; the leading underscore lets constant names start with digits.
 */
package com.zenlavia.solutionviva.enumclass;

public enum TipoConexion {
	Otro, _3G, _2G, _4G
}
