/*
 * A mutable record of seven annotated columns in the PUBLIC schema. It holds the same
 * idEventoAjeno, idSubEventoAjeno, labelField and idTrabajo as RelSubTipoEventoAjeno and adds
 * fecha and idVisitaEspera. Getters and setters copy values without checks, so any consistency
 * between these ids is kept by callers, not by this class.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;

@Table(schema = Schema.PUBLIC)
public class RelSubTipoEventoAjenosVisitas {
	/**
	 * The key is named idRelSubTipoEventoAjenoVisit, in the singular unlike the class, and its
	 * accessors use that exact name.
	 */
	@Column(auto_incrementing = true, primary_key = true)
	private long idRelSubTipoEventoAjenoVisit;
	@Column
	private long idEventoAjeno;
	@Column
	private long idSubEventoAjeno;
	@Column
	private String labelField;
	@Column
	private long idTrabajo;
	/**
	 * fecha is stored as a String with no parsing, so its format is whatever the caller sets.
	 */
	@Column
	private String fecha;
	@Column
	private long idVisitaEspera;

	public long getIdRelSubTipoEventoAjenoVisit() {
		return idRelSubTipoEventoAjenoVisit;
	}

	public void setIdRelSubTipoEventoAjenoVisit(long idRelSubTipoEventoAjenoVisit) {
		this.idRelSubTipoEventoAjenoVisit = idRelSubTipoEventoAjenoVisit;
	}

	public long getIdEventoAjeno() {
		return idEventoAjeno;
	}

	public void setIdEventoAjeno(long idEventoAjeno) {
		this.idEventoAjeno = idEventoAjeno;
	}

	public long getIdSubEventoAjeno() {
		return idSubEventoAjeno;
	}

	public void setIdSubEventoAjeno(long idSubEventoAjeno) {
		this.idSubEventoAjeno = idSubEventoAjeno;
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

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public long getIdVisitaEspera() {
		return idVisitaEspera;
	}

	public void setIdVisitaEspera(long idVisitaEspera) {
		this.idVisitaEspera = idVisitaEspera;
	}

	/**
	 * Prints all seven fields in declaration order; null strings show as null.
	 */
	@Override
	public String toString() {
		return "RelSubTipoEventoAjenosVisitas [idRelSubTipoEventoAjenoVisit=" + idRelSubTipoEventoAjenoVisit
				+ ", idEventoAjeno=" + idEventoAjeno + ", idSubEventoAjeno=" + idSubEventoAjeno + ", labelField="
				+ labelField + ", idTrabajo=" + idTrabajo + ", fecha=" + fecha + ", idVisitaEspera=" + idVisitaEspera
				+ "]";
	}

}
