package com.zenlavia.database.annot;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *	Campo(field) en una tabla sql.
 *	Se indica al atributo es campo en una tabla y en caso que sea un foreing key, guarda la clase de la tabla que es la primary key de acuerdo al atributo. 
 * */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Column {

	/**
	 *	Indica si es primary key de la tabla.
	 * */
	boolean primary_key() default false;

	/**
	 * Me indica si es llave foranea en la cual se indica el modelo que es la clave primaria
	 * @return clase del modelo que contiene la llave primaria
	 */
	Class<?> foreing_key() default Object.class;

	/**
	 * Me indica si el campo es auto incremental
	 * @return true: indica que el campo en la tabla se auto incrementa
	 */
	boolean auto_incrementing() default false;

	/**
	 * Me indica si el campo puede ser nulo en la base de datos.
	 * @return boolean: true para indicar que puede ser nulo(campo opcional) en la base de datos.
	 */
	boolean nulo() default false;

	/**
	 * Tipo mime del campo.
	 * @return tipo mime del campo.
	 */
	String type() default "aplication/octect";

}
