package com.zenlavia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.event.DataBaseListener;
import com.zenlavia.database.sql.DatoFuente;
import com.zenlavia.database.sql.cond.Condition;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Conector a la base de datos. Lee y escribe los modelos (clases con @Table) por reflexion
 * sobre sus atributos marcados con @Column: una columna por atributo, con el nombre del atributo.
 * La tabla se llama como el valor de @Table o, si esta vacio, como la clase.
 **/
public abstract class ConectorDB extends DatoFuente {

	public ConectorDB(Context context, Configuration config, DataBaseListener listener) {
		super(context, config, listener);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		listener.createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		listener.refreshTables(db);
	}

	/**
	 * Genera la instruccion CREATE TABLE del modelo.
	 * Tipos: long/int -> INTEGER, String -> TEXT, boolean -> BOOLEAN (guardado 1/0), double -> REAL,
	 * Bitmap -> BLOB. primary_key -> PRIMARY KEY, auto_incrementing -> AUTOINCREMENT.
	 * NOT NULL (nulo = false) solo en atributos de tipo primitivo, que siempre llevan un valor:
	 * los de tipo objeto (String, Bitmap) quedan opcionales porque los modelos se insertan con
	 * esos atributos aun vacios.
	 * @throws EjecutionDBExcepcion si un atributo tiene un tipo sin columna SQLite.
	 * */
	public static String generateSQLCreateTable(Class<?> modelo) throws EjecutionDBExcepcion {
		StringBuilder sql = new StringBuilder("CREATE TABLE " + getTableName(modelo) + " (");
		List<Field> campos = getColumns(modelo);
		for (int i = 0; i < campos.size(); i++) {
			Field campo = campos.get(i);
			Column columna = campo.getAnnotation(Column.class);
			if (i > 0) {
				sql.append(" , ");
			}
			sql.append(campo.getName()).append(" ").append(getSQLType(campo));
			if (columna.primary_key()) {
				sql.append(" PRIMARY KEY");
			}
			if (columna.auto_incrementing()) {
				sql.append(" AUTOINCREMENT");
			}
			if (!columna.nulo() && campo.getType().isPrimitive()) {
				sql.append(" NOT NULL");
			}
		}
		sql.append(" );");
		return sql.toString();
	}

	/**
	 * Todos los registros del modelo.
	 * */
	public <T> List<T> select(Class<T> modelo) throws EjecutionDBExcepcion {
		return select(modelo, Condition.TODO);
	}

	/**
	 * Registros del modelo que cumplen la condicion (texto SQL que sigue a WHERE).
	 * */
	public <T> List<T> select(Class<T> modelo, Condition condicion) throws EjecutionDBExcepcion {
		List<T> lista = new ArrayList<T>();
		Cursor cursor = query(modelo, condicion);
		try {
			while (cursor.moveToNext()) {
				lista.add(leer(modelo, cursor));
			}
		} finally {
			cursor.close();
		}
		return lista;
	}

	/**
	 * Primer registro del modelo que cumple la condicion, o null si no hay ninguno.
	 * */
	public <T> T selectFirst(Class<T> modelo, Condition condicion) throws EjecutionDBExcepcion {
		Cursor cursor = query(modelo, condicion);
		try {
			if (cursor.moveToFirst()) {
				return leer(modelo, cursor);
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Inserta el objeto como un nuevo registro. Las columnas auto_incrementing las asigna la base
	 * de datos (el valor del objeto no se usa y el objeto no se modifica).
	 * @return id del nuevo registro.
	 * */
	public long insert(Object objeto) throws EjecutionDBExcepcion {
		ContentValues valores = new ContentValues();
		for (Field campo : getColumns(objeto.getClass())) {
			if (!campo.getAnnotation(Column.class).auto_incrementing()) {
				escribir(valores, campo, objeto);
			}
		}
		try {
			return sentencia.insertOrThrow(getTableName(objeto.getClass()), null, valores);
		} catch (SQLException x) {
			throw new EjecutionDBExcepcion("Error al insertar en " + getTableName(objeto.getClass()), x);
		}
	}

	/**
	 * Actualiza con los valores del objeto los registros que cumplen la condicion. Las columnas
	 * primary_key no se modifican.
	 * */
	public void update(Object objeto, Condition condicion) throws EjecutionDBExcepcion {
		ContentValues valores = new ContentValues();
		for (Field campo : getColumns(objeto.getClass())) {
			if (!campo.getAnnotation(Column.class).primary_key()) {
				escribir(valores, campo, objeto);
			}
		}
		try {
			sentencia.update(getTableName(objeto.getClass()), valores, getWhere(condicion), null);
		} catch (SQLException x) {
			throw new EjecutionDBExcepcion("Error al actualizar " + getTableName(objeto.getClass()), x);
		}
	}

	/**
	 * Elimina los registros del modelo que cumplen la condicion.
	 * */
	public void delete(Class<?> modelo, Condition condicion) throws EjecutionDBExcepcion {
		try {
			sentencia.delete(getTableName(modelo), getWhere(condicion), null);
		} catch (SQLException x) {
			throw new EjecutionDBExcepcion("Error al eliminar de " + getTableName(modelo), x);
		}
	}

	private Cursor query(Class<?> modelo, Condition condicion) throws EjecutionDBExcepcion {
		String where = getWhere(condicion);
		try {
			return sentencia.rawQuery("SELECT * FROM " + getTableName(modelo)
					+ (where == null ? "" : " WHERE " + where), null);
		} catch (SQLException x) {
			throw new EjecutionDBExcepcion("Error al consultar " + getTableName(modelo), x);
		}
	}

	/**
	 * Texto de la condicion, o null si esta vacia (todos los registros).
	 * */
	private static String getWhere(Condition condicion) {
		String where = condicion.parse();
		return where.trim().length() == 0 ? null : where;
	}

	private static String getTableName(Class<?> modelo) {
		Table tabla = modelo.getAnnotation(Table.class);
		if (tabla != null && tabla.value().length() > 0) {
			return tabla.value();
		}
		return modelo.getSimpleName();
	}

	private static List<Field> getColumns(Class<?> modelo) {
		List<Field> campos = new ArrayList<Field>();
		for (Field campo : modelo.getDeclaredFields()) {
			if (campo.isAnnotationPresent(Column.class) && !Modifier.isStatic(campo.getModifiers())) {
				campo.setAccessible(true);
				campos.add(campo);
			}
		}
		return campos;
	}

	private static String getSQLType(Field campo) throws EjecutionDBExcepcion {
		Class<?> tipo = campo.getType();
		if (tipo == long.class || tipo == int.class) {
			return "INTEGER";
		} else if (tipo == String.class) {
			return "TEXT";
		} else if (tipo == boolean.class) {
			return "BOOLEAN";
		} else if (tipo == double.class) {
			return "REAL";
		} else if (tipo == Bitmap.class) {
			return "BLOB";
		}
		throw new EjecutionDBExcepcion("Tipo sin columna SQLite: " + campo.getDeclaringClass().getSimpleName()
				+ "." + campo.getName() + " (" + tipo.getName() + ")");
	}

	private static void escribir(ContentValues valores, Field campo, Object objeto) throws EjecutionDBExcepcion {
		String nombre = campo.getName();
		Class<?> tipo = campo.getType();
		try {
			if (tipo == long.class) {
				valores.put(nombre, campo.getLong(objeto));
			} else if (tipo == int.class) {
				valores.put(nombre, campo.getInt(objeto));
			} else if (tipo == String.class) {
				valores.put(nombre, (String) campo.get(objeto));
			} else if (tipo == boolean.class) {
				valores.put(nombre, campo.getBoolean(objeto) ? 1 : 0);
			} else if (tipo == double.class) {
				valores.put(nombre, campo.getDouble(objeto));
			} else if (tipo == Bitmap.class) {
				Bitmap imagen = (Bitmap) campo.get(objeto);
				if (imagen == null) {
					valores.putNull(nombre);
				} else {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					imagen.compress(Bitmap.CompressFormat.PNG, 100, bytes);
					valores.put(nombre, bytes.toByteArray());
				}
			} else {
				getSQLType(campo);
			}
		} catch (IllegalAccessException x) {
			throw new EjecutionDBExcepcion(x);
		}
	}

	private static <T> T leer(Class<T> modelo, Cursor cursor) throws EjecutionDBExcepcion {
		try {
			T objeto = modelo.getDeclaredConstructor().newInstance();
			for (Field campo : getColumns(modelo)) {
				int indice = cursor.getColumnIndex(campo.getName());
				// Columnas que aun no existen en una base de datos anterior quedan con su valor inicial.
				if (indice < 0) {
					continue;
				}
				Class<?> tipo = campo.getType();
				if (cursor.isNull(indice)) {
					if (!tipo.isPrimitive()) {
						campo.set(objeto, null);
					}
				} else if (tipo == long.class) {
					campo.setLong(objeto, cursor.getLong(indice));
				} else if (tipo == int.class) {
					campo.setInt(objeto, cursor.getInt(indice));
				} else if (tipo == String.class) {
					campo.set(objeto, cursor.getString(indice));
				} else if (tipo == boolean.class) {
					campo.setBoolean(objeto, cursor.getInt(indice) != 0);
				} else if (tipo == double.class) {
					campo.setDouble(objeto, cursor.getDouble(indice));
				} else if (tipo == Bitmap.class) {
					byte[] bytes = cursor.getBlob(indice);
					campo.set(objeto, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
				} else {
					getSQLType(campo);
				}
			}
			return objeto;
		} catch (ReflectiveOperationException x) {
			throw new EjecutionDBExcepcion("Error al leer " + modelo.getSimpleName(), x);
		}
	}

}
