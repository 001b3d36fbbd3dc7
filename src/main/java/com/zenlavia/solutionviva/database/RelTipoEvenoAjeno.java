/*
 * A mutable record of four annotated columns in the PUBLIC schema: the auto-incrementing key
 * idRelProbAjenoVisitTP, idTrabajo, and the long idProblemaAjeno with the String problemaAjeno.
 * Accessors copy values without checks.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;

@Table(schema = Schema.PUBLIC)
public class RelTipoEvenoAjeno {
	/**
	 * The key column is named idRelProbAjenoVisitTP, not after the class, and its accessors and
	 * toString use that name.
	 */
	@Column(auto_incrementing = true, primary_key = true)
	private long idRelProbAjenoVisitTP;
	@Column
	private long idTrabajo;
	@Column
	private long idProblemaAjeno;
	@Column
	private String problemaAjeno;

	public long getIdRelProbAjenoVisitTP() {
		return idRelProbAjenoVisitTP;
	}

	public void setIdRelProbAjenoVisitTP(long idRelProbAjenoVisitTP) {
		this.idRelProbAjenoVisitTP = idRelProbAjenoVisitTP;
	}

	public long getIdProblemaAjeno() {
		return idProblemaAjeno;
	}

	public void setIdProblemaAjeno(long idProblemaAjeno) {
		this.idProblemaAjeno = idProblemaAjeno;
	}

	public String getProblemaAjeno() {
		return problemaAjeno;
	}

	public void setProblemaAjeno(String problemaAjeno) {
		this.problemaAjeno = problemaAjeno;
	}

	public long getIdTrabajo() {
		return idTrabajo;
	}

	public void setIdTrabajo(long idTrabajo) {
		this.idTrabajo = idTrabajo;
	}

	/**
	 * Fields print in declaration order, so idTrabajo comes before idProblemaAjeno even though its
	 * accessors come last.
	 */
	@Override
	public String toString() {
		return "RelTipoEvenoAjeno [idRelProbAjenoVisitTP=" + idRelProbAjenoVisitTP + ", idTrabajo=" + idTrabajo
				+ ", idProblemaAjeno=" + idProblemaAjeno + ", problemaAjeno=" + problemaAjeno + "]";
	}

}
