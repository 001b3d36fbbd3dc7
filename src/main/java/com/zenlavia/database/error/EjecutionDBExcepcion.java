package com.zenlavia.database.error;

/**
 * Error al ejecutar una operacion sobre la base de datos.
 * */
public class EjecutionDBExcepcion extends Exception {

	private static final long serialVersionUID = 1L;

	public EjecutionDBExcepcion(String mensaje) {
		super(mensaje);
	}

	public EjecutionDBExcepcion(Throwable causa) {
		super(causa);
	}

	public EjecutionDBExcepcion(String mensaje, Throwable causa) {
		super(mensaje, causa);
	}

}
