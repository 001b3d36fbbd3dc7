package com.zenlavia.database.data.enu;

/**
 *	Esquema de las tablas dentro de la base de datos.
 * */
public enum Schema {
	
	/**
	 * Se refiere a las tablas donde los datos fluyen dinamicamente.
	 * */
	DINAMIC,
	
	/**
	 * Se refiere a las tablas donde los datos no tienen una caracteristica historica.
	 * */
	PUBLIC
	
}
