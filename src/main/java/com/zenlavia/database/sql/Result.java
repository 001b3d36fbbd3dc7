package com.zenlavia.database.sql;

import android.database.Cursor;

import com.zenlavia.database.error.EjecutionDBExcepcion;

/**
 * Interfaz para el manejo de resultados de una consulta, en este caso es general para todos los casos donde se consulte informacion
 * Se debe definir una clase que implemente esta interfaz modificando la funcion usada para definir.
 * */
public interface Result<T> {
	
	/**
	 * Gets the open cursor from select and must close it.
	 */
	public T handleResults(Cursor cursor) throws EjecutionDBExcepcion;

}
