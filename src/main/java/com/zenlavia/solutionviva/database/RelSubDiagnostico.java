/*
 * A mutable record of five annotated columns in the PUBLIC schema that pairs idDiagnostico with
 * idSubDiagnostico for an idTrabajo and adds a free-text labelField. The getters and setters only
 * copy values and check nothing.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;

@Table(schema = Schema.PUBLIC)
public class RelSubDiagnostico {
	/**
	 * The only column flagged auto_incrementing and primary_key; as a primitive long it reads 0
	 * until set.
	 */
	@Column(auto_incrementing = true, primary_key = true)
	private long idRelSubDiagnostico;
	@Column
	private long idDiagnostico;
	@Column
	private long idSubDiagnostico;
	/**
	 * labelField is the only reference-typed column, so it is the only one that can be null, while
	 * the long ids default to 0 instead.
	 */
	@Column
	private String labelField;
	@Column
	private long idTrabajo;

	public long getIdRelSubDiagnostico() {
		return idRelSubDiagnostico;
	}

	public void setIdRelSubDiagnostico(long idRelSubDiagnostico) {
		this.idRelSubDiagnostico = idRelSubDiagnostico;
	}

	public long getIdDiagnostico() {
		return idDiagnostico;
	}

	public void setIdDiagnostico(long idDiagnostico) {
		this.idDiagnostico = idDiagnostico;
	}

	public long getIdSubDiagnostico() {
		return idSubDiagnostico;
	}

	public void setIdSubDiagnostico(long idSubDiagnostico) {
		this.idSubDiagnostico = idSubDiagnostico;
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

	@Override
	public String toString() {
		return "RelSubDiagnostico [idRelSubDiagnostico=" + idRelSubDiagnostico + ", idDiagnostico=" + idDiagnostico
				+ ", idSubDiagnostico=" + idSubDiagnostico + ", labelField=" + labelField + ", idTrabajo=" + idTrabajo
				+ "]";
	}

}
