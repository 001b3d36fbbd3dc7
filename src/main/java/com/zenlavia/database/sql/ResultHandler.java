package com.zenlavia.database.sql;

/**
 * Interfaz para el manejo de resultados de una consulta, en este caso es general para todos los casos donde se consulte informacion
 * Se debe definir una clase que implemente esta interfaz modificando la funcion usada para definir.
 **/
public interface ResultHandler<S> {
	
	/**
	 * Receives one object of type S and returns nothing.
	 */
	public void handleObject(S object);

}
