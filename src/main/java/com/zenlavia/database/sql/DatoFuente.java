package com.zenlavia.database.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenlavia.database.Configuration;
import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.event.DataBaseListener;

/**
 * Fuente de datos sobre una base de datos SQLite.
 **/
public abstract class DatoFuente extends SQLiteOpenHelper {

	protected Configuration configuracion;
	protected DataBaseListener listener;
	protected SQLiteDatabase sentencia;

	/** 
	 * Constructor con el parametro del contexto de la aplicacion
	 **/
	public DatoFuente(Context context, Configuration config, DataBaseListener listener) {
		// Version is fixed at 1, so SQLiteOpenHelper never calls onUpgrade unless this number is
		// raised. The name is read from config here, before connect checks it.
		super(context, config.getDataBaseName(), null, 1);
		configuracion = config;
		// The listener is rejected here when null, so later code can use it without checking.
		if(listener == null) throw new NullPointerException("El "+DataBaseListener.class.getSimpleName()+" es nulo.");
		else { this.listener = listener; }
		this.sentencia = null;
	}

	/**
	 * Genera la conexion con la base de datos.<br>
	 * @throws EjecutionDBExcepcion Error: [1] El nombre de la base de datos es nulo.
	 *                                     [2] Errores de SQLite al abrir la conexion
	 * */
	public void connect() throws EjecutionDBExcepcion {
		try {
			if (configuracion.getDataBaseName() == null) {
				throw new EjecutionDBExcepcion(
						"El nombre del esquema para la base de datos es nulo.");
			}
			// The connection is opened only once; further calls reuse the open database.
			if (sentencia == null) {
				sentencia = getWritableDatabase();
				if (sentencia != null) {
					executeSQL("PRAGMA encoding = \"UTF-8\"");
				} else
					throw new EjecutionDBExcepcion(
							"Error al realizar la conexion. ");
			}

		} catch (SQLiteException x) {
			throw new EjecutionDBExcepcion("Error al realizar la conexion. ", x);
		}
	}

	/**
	 * Ejecuta una instruccion SQL
	 * @param query Una instruccion SQL sin resultados
	 * @throws EjecutionDBExcepcion si SQLite falla al ejecutar la instruccion
	 * */
	public void executeSQL(String query) throws EjecutionDBExcepcion {
		try {
			// This requires connect() to have run first, or sentencia is null.
			sentencia.execSQL(query);
		} catch (SQLiteException x) {
			throw new EjecutionDBExcepcion(x);
		}
	}

	/**
	 * Obtiene lo elementos de la consulta por medio del manejador de resultados
	 * @param query Consulta en lenguaje plano para la BD.
	 * @param handleResults Manejador donde se procesan los resultados.
	 * @throws EjecutionDBExcepcion si SQLite falla al ejecutar la consulta; <br>
	 *         si el manejador arroja excepciones.
	 * */
	public <T> T select(String query, Result<T> handleResults)
			throws EjecutionDBExcepcion {

		try {
			// The cursor is never closed here, so the handler must close it.
			Cursor c = sentencia.rawQuery(query, null);
			return handleResults.handleResults(c);
		} catch (SQLiteException x) {
			throw new EjecutionDBExcepcion(x);
		}
	}

	/**
	 * Cierra la base de datos.
	 * */
	@Override
	public synchronized void close() {
		try {
			if (sentencia != null) {
				sentencia.close();
				sentencia = null;
			}
			super.close();
		} catch (Exception e) {
			// Los errores al cerrar se ignoran
		}
	}
	
	/**
	 * Elimina la tabla contenida en el parametro
	 * @param table aqui viene el nombre de la tabla sin prefijo, es decir, el nombre tal cual se escribe en sqlite
	 * @throws EjecutionDBExcepcion si la tabla no existe o si hay un error
	 * */
	public void deleteTable(String table) throws EjecutionDBExcepcion{
		try {
			// The name is concatenated as is. Without IF EXISTS, a missing table raises an error.
			sentencia.execSQL("DROP TABLE "+table);
		} catch (SQLiteException x) {
			throw new EjecutionDBExcepcion("Error al eliminar la tabla["+table+"]",x);
		}
	}

}
