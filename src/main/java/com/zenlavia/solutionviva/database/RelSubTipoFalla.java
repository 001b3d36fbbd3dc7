/*
 * A mutable record of five annotated columns in the PUBLIC schema that pairs idFailure with
 * idSubFailure for an idTrabajo and carries a labelField string. Accessors are plain reads and
 * writes with no validation.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;

@Table(schema = Schema.PUBLIC)
public class RelSubTipoFalla {
	/**
	 * The auto-incrementing primary key; a primitive long that is 0 until set.
	 */
	@Column(auto_incrementing = true, primary_key = true)
	private long idRelSubTipoFalla;
	@Column
	private long idFailure;
	@Column
	private long idSubFailure;
	/**
	 * labelField is the only column that can be null, and ids left unset read 0.
	 */
	@Column
	private String labelField;
	@Column
	private long idTrabajo;

	public long getIdRelSubTipoFalla() {
		return idRelSubTipoFalla;
	}

	public void setIdRelSubTipoFalla(long idRelSubTipoFalla) {
		this.idRelSubTipoFalla = idRelSubTipoFalla;
	}

	public long getIdFailure() {
		return idFailure;
	}

	public void setIdFailure(long idFailure) {
		this.idFailure = idFailure;
	}

	public long getIdSubFailure() {
		return idSubFailure;
	}

	public void setIdSubFailure(long idSubFailure) {
		this.idSubFailure = idSubFailure;
	}

	public String getLabelField() {
		return labelField;
	}

	public void setLabelField(String labelField) {
		this.labelField = labelField;
	}

	public long getIdTrabajo() {
		return idTrabajo;
	}

	public void setIdTrabajo(long idTrabajo) {
		this.idTrabajo = idTrabajo;
	}

	/**
	 * For example, ids 1, 2, 5 and 9 with no label print as "RelSubTipoFalla [idRelSubTipoFalla=1,
	 * idFailure=2, idSubFailure=5, labelField=null, idTrabajo=9]".
	 */
	@Override
	public String toString() {
		return "RelSubTipoFalla [idRelSubTipoFalla=" + idRelSubTipoFalla + ", idFailure=" + idFailure
				+ ", idSubFailure=" + idSubFailure + ", labelField=" + labelField + ", idTrabajo=" + idTrabajo + "]";
	}

}
