/*
 * A mutable record of four annotated columns, idRelDiagnostico, idDiagnostico, diagnostico and
 * idTrabajo, in the PUBLIC schema; plain getters and setters read and write them and check
 * nothing.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;

@Table(schema = Schema.PUBLIC)
public class RelDiagnostico {
	/**
	 * Only this column carries the auto_incrementing and primary_key flags, and as a primitive
	 * long it reads 0 until setIdRelDiagnostico is called.
	 */
	@Column(auto_incrementing = true, primary_key = true)
	private long idRelDiagnostico;
	@Column
	private long idDiagnostico;
	@Column
	private String diagnostico;
	@Column
	private long idTrabajo;

	public long getIdRelDiagnostico() {
		return idRelDiagnostico;
	}

	public void setIdRelDiagnostico(long idRelDiagnostico) {
		this.idRelDiagnostico = idRelDiagnostico;
	}

	public long getIdDiagnostico() {
		return idDiagnostico;
	}

	public void setIdDiagnostico(long idDiagnostico) {
		this.idDiagnostico = idDiagnostico;
	}

	public String getDiagnostico() {
		return diagnostico;
	}

	public void setDiagnostico(String diagnostico) {
		this.diagnostico = diagnostico;
	}

	public long getIdTrabajo() {
		return idTrabajo;
	}

	public void setIdTrabajo(long idTrabajo) {
		this.idTrabajo = idTrabajo;
	}

	/**
	 * String concatenation prints a null diagnostico as the text null, so idDiagnostico 3 with no
	 * text gives "idDiagnostico=3, diagnostico=null".
	 */
	@Override
	public String toString() {
		return "RelDiagnostico [idRelDiagnostico=" + idRelDiagnostico + ", idDiagnostico=" + idDiagnostico
				+ ", diagnostico=" + diagnostico + ", idTrabajo=" + idTrabajo + "]";
	}

}
