/*
 * Represents one equipment row as a mutable bean that the zenlavia database library sees through
 * @Table in the PUBLIC schema and @Column on each of its eleven fields. The ids idTrabajo,
 * idVisit, idEquipoWS and idNuevoEquipo are plain long values, and nothing here checks that they
 * refer to any other record. Getters and setters only read and assign.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;

@Table(schema = Schema.PUBLIC)
public class EquipoLdGsm {

	/**
	 * Marked primary_key and auto_incrementing. A freshly built bean holds the long default 0 here
	 * until setIdEquipoLdGsm is called.
	 */
	@Column(primary_key = true, auto_incrementing = true)
	private long idEquipoLdGsm;
	@Column
	private long idTrabajo;
	@Column
	private long idVisit;
	/**
	 * On a new instance the boolean columns retirado and enviadoWS start false and the long ids
	 * start at 0. An unset value therefore cannot be told apart from a stored false or 0.
	 */
	@Column
	private boolean retirado;
	@Column
	private String imei;
	@Column
	private String sim;
	@Column
	private String ide;
	@Column
	private String desProblema;
	@Column
	private long idEquipoWS;
	@Column
	private boolean enviadoWS;
	@Column
	private long idNuevoEquipo;

	public long getIdEquipoLdGsm() {
		return idEquipoLdGsm;
	}

	public void setIdEquipoLdGsm(long idEquipoLdGsm) {
		this.idEquipoLdGsm = idEquipoLdGsm;
	}

	public long getIdTrabajo() {
		return idTrabajo;
	}

	public void setIdTrabajo(long idTrabajo) {
		this.idTrabajo = idTrabajo;
	}

	public long getIdVisit() {
		return idVisit;
	}

	public void setIdVisit(long idVisit) {
		this.idVisit = idVisit;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getSim() {
		return sim;
	}

	public void setSim(String sim) {
		this.sim = sim;
	}

	public String getDesProblema() {
		return desProblema;
	}

	public void setDesProblema(String desProblema) {
		this.desProblema = desProblema;
	}

	public String getIde() {
		return ide;
	}

	public void setIde(String ide) {
		this.ide = ide;
	}

	public long getIdEquipoWS() {
		return idEquipoWS;
	}

	public void setIdEquipoWS(long idEquipoWS) {
		this.idEquipoWS = idEquipoWS;
	}

	public boolean isEnviadoWS() {
		return enviadoWS;
	}

	public void setEnviadoWS(boolean enviadoWS) {
		this.enviadoWS = enviadoWS;
	}

	public long getIdNuevoEquipo() {
		return idNuevoEquipo;
	}

	public void setIdNuevoEquipo(long idNuevoEquipo) {
		this.idNuevoEquipo = idNuevoEquipo;
	}

	public boolean isRetirado() {
		return retirado;
	}

	public void setRetirado(boolean retirado) {
		this.retirado = retirado;
	}

	@Override
	public String toString() {
		// Lists all eleven fields in declaration order. For example, a new bean with only imei set
		// to "123" prints idEquipoLdGsm=0, idTrabajo=0, idVisit=0, retirado=false, imei=123, and
		// sim=null, ide=null and desProblema=null, followed by the remaining defaults.
		return "EquipoLdGsm [idEquipoLdGsm=" + idEquipoLdGsm + ", idTrabajo=" + idTrabajo + ", idVisit=" + idVisit
				+ ", retirado=" + retirado + ", imei=" + imei + ", sim=" + sim + ", ide=" + ide + ", desProblema="
				+ desProblema + ", idEquipoWS=" + idEquipoWS + ", enviadoWS=" + enviadoWS + ", idNuevoEquipo="
				+ idNuevoEquipo + "]";
	}

}
