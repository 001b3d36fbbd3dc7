/*
 * A mutable record of eight annotated columns in the PUBLIC schema that links idEquipment,
 * idVisitTP and idTrabajo with a warranty flag, a cantidad count and the String columns tipo and
 * tipoUso. Every accessor is a plain get or set with no validation, so callers own any range or
 * null rules.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;

@Table(schema = Schema.PUBLIC)
public class RelPartesEquipo {
	@Column(auto_incrementing = true, primary_key = true)
	private long idRelPartesEquipoVisitTP;
	@Column
	private long idEquipment;
	/**
	 * A primitive boolean, so it reads false until set, and its getter is isWarranty rather than a
	 * get method.
	 */
	@Column
	private boolean warranty;
	@Column
	private long idVisitTP;
	/**
	 * cantidad is an int with no bounds here, so zero and negative values are stored as given.
	 */
	@Column
	private int cantidad;
	@Column
	private String tipo;
	@Column
	private String tipoUso;
	@Column
	private long idTrabajo;

	public long getIdRelPartesEquipoVisitTP() {
		return idRelPartesEquipoVisitTP;
	}

	public void setIdRelPartesEquipoVisitTP(long idRelPartesEquipoVisitTP) {
		this.idRelPartesEquipoVisitTP = idRelPartesEquipoVisitTP;
	}

	public long getIdEquipment() {
		return idEquipment;
	}

	public void setIdEquipment(long idEquipment) {
		this.idEquipment = idEquipment;
	}

	public boolean isWarranty() {
		return warranty;
	}

	public void setWarranty(boolean warranty) {
		this.warranty = warranty;
	}

	public long getIdVisitTP() {
		return idVisitTP;
	}

	public void setIdVisitTP(long idVisitTP) {
		this.idVisitTP = idVisitTP;
	}

	public int getCantidad() {
		return cantidad;
	}

	public void setCantidad(int cantidad) {
		this.cantidad = cantidad;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getTipoUso() {
		return tipoUso;
	}

	public void setTipoUso(String tipoUso) {
		this.tipoUso = tipoUso;
	}

	public long getIdTrabajo() {
		return idTrabajo;
	}

	public void setIdTrabajo(long idTrabajo) {
		this.idTrabajo = idTrabajo;
	}

	/**
	 * The printed label is RelPartesEquipoVisitTP, not the class name, so log searches for these
	 * rows must use that text.
	 */
	@Override
	public String toString() {
		return "RelPartesEquipoVisitTP [idRelPartesEquipoVisitTP=" + idRelPartesEquipoVisitTP + ", idEquipment="
				+ idEquipment + ", warranty=" + warranty + ", idVisitTP=" + idVisitTP + ", cantidad=" + cantidad
				+ ", tipo=" + tipo + ", tipoUso=" + tipoUso + ", idTrabajo=" + idTrabajo + "]";
	}

}
