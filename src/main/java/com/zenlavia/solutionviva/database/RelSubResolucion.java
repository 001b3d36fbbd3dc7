/*
 * A mutable record of five annotated columns in the PUBLIC schema that pairs idResolucion with
 * idSubResolucion for an idTrabajo and carries a labelField string. Accessors are plain reads and
 * writes with no checks.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;

@Table(schema = Schema.PUBLIC)
public class RelSubResolucion {
	/**
	 * Flagged auto_incrementing and primary_key; this is the row's own key, while the other ids
	 * are plain longs that default to 0.
	 */
	@Column(auto_incrementing = true, primary_key = true)
	private long idRelSubResolucion;
	@Column
	private long idResolucion;
	@Column
	private long idSubResolucion;
	@Column
	private long idTrabajo;
	@Column
	private String labelField;

	public long getIdRelSubResolucion() {
		return idRelSubResolucion;
	}

	public void setIdRelSubResolucion(long idRelSubResolucion) {
		this.idRelSubResolucion = idRelSubResolucion;
	}

	public long getIdResolucion() {
		return idResolucion;
	}

	public void setIdResolucion(long idResolucion) {
		this.idResolucion = idResolucion;
	}

	public long getIdSubResolucion() {
		return idSubResolucion;
	}

	public void setIdSubResolucion(long idSubResolucion) {
		this.idSubResolucion = idSubResolucion;
	}

	public long getIdTrabajo() {
		return idTrabajo;
	}

	public void setIdTrabajo(long idTrabajo) {
		this.idTrabajo = idTrabajo;
	}

	public String getLabelField() {
		return labelField;
	}

	public void setLabelField(String labelField) {
		this.labelField = labelField;
	}

	/**
	 * Fields print in declaration order with labelField last, so a row with idTrabajo 7 and no
	 * label ends in "idTrabajo=7, labelField=null]".
	 */
	@Override
	public String toString() {
		return "RelSubResolucion [idRelSubResolucion=" + idRelSubResolucion + ", idResolucion=" + idResolucion
				+ ", idSubResolucion=" + idSubResolucion + ", idTrabajo=" + idTrabajo + ", labelField=" + labelField
				+ "]";
	}

}
