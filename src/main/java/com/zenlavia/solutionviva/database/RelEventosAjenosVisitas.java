/*
 * A mutable record of five annotated columns in the PUBLIC schema: an auto-incrementing key, the
 * long ids idTrabajo, idEventoAjeno and idVisitaEspera, and fecha kept as a String. Plain getters
 * and setters copy values in and out and check nothing.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;

@Table(schema = Schema.PUBLIC)
public class RelEventosAjenosVisitas {
	@Column(auto_incrementing = true, primary_key = true)
	private long idRelEventoEjenoVisitas;
	@Column
	private long idTrabajo;
	/**
	 * fecha is a String, so no date format is parsed or enforced here, and any text, empty or
	 * null, is stored as given.
	 */
	@Column
	private String fecha;
	@Column
	private long idEventoAjeno;
	@Column
	private long idVisitaEspera;

	public long getIdRelEventoEjenoVisitas() {
		return idRelEventoEjenoVisitas;
	}

	public void setIdRelEventoEjenoVisitas(long idRelEventoEjenoVisitas) {
		this.idRelEventoEjenoVisitas = idRelEventoEjenoVisitas;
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

	public long getIdEventoAjeno() {
		return idEventoAjeno;
	}

	public void setIdEventoAjeno(long idEventoAjeno) {
		this.idEventoAjeno = idEventoAjeno;
	}

	public long getIdVisitaEspera() {
		return idVisitaEspera;
	}

	public void setIdVisitaEspera(long idVisitaEspera) {
		this.idVisitaEspera = idVisitaEspera;
	}

	/**
	 * Prints the fields in declaration order; a null fecha appears as fecha=null.
	 */
	@Override
	public String toString() {
		return "RelEventosAjenosVisitas [idRelEventoEjenoVisitas=" + idRelEventoEjenoVisitas + ", idTrabajo="
				+ idTrabajo + ", fecha=" + fecha + ", idEventoAjeno=" + idEventoAjeno + ", idVisitaEspera="
				+ idVisitaEspera + "]";
	}

}
