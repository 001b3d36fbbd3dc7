/*
 * Names eight image categories, including meter, facade, client, speed test and both ID sides.
 */
package com.zenlavia.solutionviva.mod.fragment.checkf;

public enum EnumImageCheck {
	ImagenMedidorLuz,
	ImagenFachadaCasa,
	ImagenCliente,
	ImageDiagnosticoMenu,
	ImagenSpeedTest,
	ImageDniFront,
	ImageDniBack,
	ImageInvoiceLight
}
