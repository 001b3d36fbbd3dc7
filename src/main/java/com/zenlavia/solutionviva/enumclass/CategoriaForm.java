/*
 * Fixed set of form category constants with no behaviour; ordinals follow declaration order.
 */
package com.zenlavia.solutionviva.enumclass;

public enum CategoriaForm {
	NINGUNA,
	RECLAMO,
	INSTALACIÓN,
	UNINSTALL,
	DESINSTALACIÓN,
	VERIFY,
	VERIFY_SALE
}
