/*
 * Kinds of message reported to the user. The trailing comments record each constant's ordinal, so
 * inserting or reordering constants would change ordinal() for every later constant and no longer
 * match those numbers.
 */
package com.zenlavia.solutionviva.enumclass;

public enum TipoMensaje {
	GUARDADO,            // 0
	SIN_ELEMENTOS,       // 1
	SERVIDOR_CAIDO,      // 2
	SIN_INTERNET,        // 3
	ERROR,               // 4
    VACIO,               // 5
	CAMPOS_VACIOS,       // 6
	USUARIO_VACIO,       // 7
	LOGIN_VACIO,         // 8
	ROL_VACIO,           // 9
	REVISAR_DATOS,       // 10
	ERROR_PARSEAR,       // 11
	NULO,	             // 12
    CANCELADO,           // 13
    ENVIADO,             // 14
    ENVIADO_ERROR,	     // 15
    DATOS_ERRONEOS,      // 16
    SIN_SESSION,         // 17
    NO_IMAGEN,           // 18
    DETALLE_ACTUALIZADO, // 19
    ERROR_IMAGE,         // 20
    AUDITADO,            // 21
    ERROR_TIEMPO,        // 22
	ENVIADO_ERROR_UPDATE_DB //23
}
