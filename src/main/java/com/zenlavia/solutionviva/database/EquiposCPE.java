/*
 * Represents one EquiposCPE row as a mutable bean mapped through the zenlavia annotations to a
 * table in the PUBLIC schema. It has thirteen @Column fields plus a static string naming the key
 * field. Accessors only read and assign, with no checks, so any rule linking seRecoge,
 * idNuevoEquipo, enviadoWS or invalidate to the other columns is kept by the calling code.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;

@Table(schema = Schema.PUBLIC)
public class EquiposCPE {

	/**
	 * Primary key marked auto_incrementing. On a new bean it holds the long default 0 until
	 * setIdEquipoCpe is called.
	 */
	@Column(primary_key = true, auto_incrementing = true)
	private long idEquipoCpe;
	@Column
	private long idTrabajo;
	@Column
	private boolean seRecoge;
	@Column
	private long idNuevoEquipo;
	@Column
	private long idEquipoWS;
	@Column
	private boolean enviadoWS;
	@Column
	private String mac;
	@Column
	private String serial;
	@Column
	private String problema;
	
	public static String COLUMN_ID="idEquipoCpe";



	@Column
	private String description;
	@Column
	private String verificationSerial;
	@Column
	private String observation;
	/**
	 * Like the other booleans, seRecoge and enviadoWS, this starts false on a new instance.
	 * Nothing in this class sets it from any other field.
	 */
	@Column
	private boolean invalidate;
	
	

	public long getIdEquipoCpe() {
		return idEquipoCpe;
	}

	public void setIdEquipoCpe(long idEquipoCpe) {
		this.idEquipoCpe = idEquipoCpe;
	}

	public long getIdTrabajo() {
		return idTrabajo;
	}

	public void setIdTrabajo(long idTrabajo) {
		this.idTrabajo = idTrabajo;
	}

	public boolean isSeRecoge() {
		return seRecoge;
	}

	public void setSeRecoge(boolean seRecoge) {
		this.seRecoge = seRecoge;
	}

	public long getIdNuevoEquipo() {
		return idNuevoEquipo;
	}

	public void setIdNuevoEquipo(long idNuevoEquipo) {
		this.idNuevoEquipo = idNuevoEquipo;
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

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getProblema() {
		return problema;
	}

	public void setProblema(String problema) {
		this.problema = problema;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getObservation() {
		return observation;
	}

	public void setObservation(String observation) {
		this.observation = observation;
	}

	public boolean isInvalidate() {
		return invalidate;
	}

	public void setInvalidate(boolean invalidate) {
		this.invalidate = invalidate;
	}
	
	

	public String getVerificationSerial() {
		return verificationSerial;
	}

	public void setVerificationSerial(String verificationSerial) {
		this.verificationSerial = verificationSerial;
	}

	@Override
	public String toString() {
		// Lists all thirteen columns but not the static COLUMN_ID. For example, a new bean with
		// mac set to "AA" and seRecoge set to true prints idEquipoCpe=0, idTrabajo=0,
		// seRecoge=true, and later mac=AA and serial=null.
		return "EquiposCPE [idEquipoCpe=" + idEquipoCpe + ", idTrabajo=" + idTrabajo + ", seRecoge=" + seRecoge
				+ ", idNuevoEquipo=" + idNuevoEquipo + ", idEquipoWS=" + idEquipoWS + ", enviadoWS=" + enviadoWS
				+ ", mac=" + mac + ", serial=" + serial + ", problema=" + problema + ", description=" + description
				+ ", verificationSerial=" + verificationSerial + ", observation=" + observation + ", invalidate="
				+ invalidate + "]";
	}



	

}
