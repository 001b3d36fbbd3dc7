/*
 * Form state constants; NINGUNO comes first, so its ordinal is 0.
 */
package com.zenlavia.solutionviva.enumclass;

public enum EstadoForm
{
	NINGUNO,
	PENDIENTE,
	EN_ESPERA,
	FINALIZADO,
	RECHAZADO,
	ENVIADO,
	ASIGNADO,
	REGISTRADO,
	PENDIENTE_ENVIO,
	RESUELTO,
	EN_APROBACION,
	PRE_INSTALACION
}
