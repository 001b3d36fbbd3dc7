/*
 * A mutable record of five annotated columns in the PUBLIC schema that pairs idEventoAjeno with
 * idSubEventoAjeno for an idTrabajo and carries a labelField string. Its columns match
 * RelSubTipoEventoAjenosVisitas except that it lacks fecha and idVisitaEspera. Accessors copy
 * values and check nothing.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;

@Table(schema = Schema.PUBLIC)
public class RelSubTipoEventoAjeno {
	/**
	 * The auto-incrementing primary key; as a primitive long it is 0 until set.
	 */
	@Column(auto_incrementing = true, primary_key = true)
	private long idRelSubTipoEventoAjeno;
	@Column
	private long idEventoAjeno;
	@Column
	private long idSubEventoAjeno;
	/**
	 * The only nullable column, since the long ids cannot be null and read 0 when unset.
	 */
	@Column
	private String labelField;
	@Column
	private long idTrabajo;

	public long getIdRelSubTipoEventoAjeno() {
		return idRelSubTipoEventoAjeno;
	}

	public void setIdRelSubTipoEventoAjeno(long idRelSubTipoEventoAjeno) {
		this.idRelSubTipoEventoAjeno = idRelSubTipoEventoAjeno;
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

	@Override
	public String toString() {
		return "RelSubTipoEventoAjeno [idRelSubTipoEventoAjeno=" + idRelSubTipoEventoAjeno + ", idEventoAjeno="
				+ idEventoAjeno + ", idSubEventoAjeno=" + idSubEventoAjeno + ", labelField=" + labelField
				+ ", idTrabajo=" + idTrabajo + "]";
	}

}
