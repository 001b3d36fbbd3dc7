/*
 * A mutable record of four annotated columns in the PUBLIC schema: an auto-incrementing key,
 * idFailure with a failure string, and idTrabajo, read and written through plain getters and
 * setters.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;

@Table(schema = Schema.PUBLIC)
public class RelTipoFalla {
	/**
	 * Flagged auto_incrementing and primary_key; its name ends in TP, and its accessors repeat
	 * that suffix.
	 */
	@Column(auto_incrementing = true, primary_key = true)
	private long idRelTipoFallaTP;
	@Column
	private long idFailure;
	/**
	 * The only nullable column; a null failure prints as failure=null in toString.
	 */
	@Column
	private String failure;
	@Column
	private long idTrabajo;

	public long getIdRelTipoFallaTP() {
		return idRelTipoFallaTP;
	}

	public void setIdRelTipoFallaTP(long idRelTipoFallaTP) {
		this.idRelTipoFallaTP = idRelTipoFallaTP;
	}

	public long getIdFailure() {
		return idFailure;
	}

	public void setIdFailure(long idFailure) {
		this.idFailure = idFailure;
	}

	public String getFailure() {
		return failure;
	}

	public void setFailure(String failure) {
		this.failure = failure;
	}

	public long getIdTrabajo() {
		return idTrabajo;
	}

	public void setIdTrabajo(long idTrabajo) {
		this.idTrabajo = idTrabajo;
	}

	@Override
	public String toString() {
		return "RelTipoFalla [idRelTipoFallaTP=" + idRelTipoFallaTP + ", idFailure=" + idFailure + ", failure="
				+ failure + ", idTrabajo=" + idTrabajo + "]";
	}

}
