package com.zenlavia.database.annot;

import com.zenlavia.database.data.enu.Schema;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Clases de los modelos
 **/
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Table {

	/**
	 * Nombre de la tabla
	 * 
	 * @return el nombre de la tabla.
	 * */
	public String value() default "";

	/**
	 * Schema de la tabla.
	 * DINAMIC: Tablas donde los datos fluyen dinamicamente.
	 * PUBLIC: Se refiere a las tablas donde los datos no tienen una caracteristica historica.
	 * @return esquema de la tabla.
	 * */
	public Schema schema();

}
