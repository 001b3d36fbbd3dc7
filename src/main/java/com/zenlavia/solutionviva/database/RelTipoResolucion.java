/*
 * A mutable record of four annotated columns in the PUBLIC schema: an auto-incrementing key,
 * idResolucion with a resolucion string, and idTrabajo. Getters and setters copy values with no
 * validation.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;

@Table(schema = Schema.PUBLIC)
public class RelTipoResolucion {
	/**
	 * The only auto_incrementing, primary_key column; a primitive long that reads 0 until set.
	 */
	@Column(auto_incrementing = true, primary_key = true)
	private long idRelTipoResolucion;
	@Column
	private long idResolucion;
	@Column
	private String resolucion;
	@Column
	private long idTrabajo;

	public long getIdRelTipoResolucion() {
		return idRelTipoResolucion;
	}

	public void setIdRelTipoResolucion(long idRelTipoResolucion) {
		this.idRelTipoResolucion = idRelTipoResolucion;
	}

	public long getIdResolucion() {
		return idResolucion;
	}

	public void setIdResolucion(long idResolucion) {
		this.idResolucion = idResolucion;
	}

	public String getResolucion() {
		return resolucion;
	}

	public void setResolucion(String resolucion) {
		this.resolucion = resolucion;
	}

	public long getIdTrabajo() {
		return idTrabajo;
	}

	public void setIdTrabajo(long idTrabajo) {
		this.idTrabajo = idTrabajo;
	}

	/**
	 * For example, ids 4, 2 and 8 with a null resolucion print as "RelTipoResolucion
	 * [idRelTipoResolucion=4, idResolucion=2, resolucion=null, idTrabajo=8]".
	 */
	@Override
	public String toString() {
		return "RelTipoResolucion [idRelTipoResolucion=" + idRelTipoResolucion + ", idResolucion=" + idResolucion
				+ ", resolucion=" + resolucion + ", idTrabajo=" + idTrabajo + "]";
	}

}
