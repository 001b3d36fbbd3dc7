/*
 * Holds a fixed SQL condition string that parse returns unchanged; subclasses override parse.
 */
package com.zenlavia.database.sql.cond;

public class Condition {
	public static final Condition TODO = new Condition("");
	private String condicion;
	public Condition(String condicion){
		this.condicion = condicion;
	}
	public String parse(){
		return condicion;
	}
}
