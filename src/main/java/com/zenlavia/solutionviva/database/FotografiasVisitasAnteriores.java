/*
 * Holds one photo record as a plain mutable bean: @Table places the class in Schema.PUBLIC and
 * each @Column field is a column. Every getter and setter reads or writes only its own field, with
 * no checks and no cross-field updates, so a null String or a 0 id is kept exactly as given.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;

@Table(schema = Schema.PUBLIC)
public class FotografiasVisitasAnteriores {

	/**
	 * Flagged as primary key and auto_incrementing in the annotation; in the object itself it
	 * holds the long default 0 until setIdFoto runs.
	 */
	@Column(primary_key = true, auto_incrementing = true)
	private long idFoto;
	@Column
	private long tipoForm;
	@Column
	private long idForm;
	@Column
	private String rutaFoto;
	/**
	 * The date is kept as a String, so nothing here parses it or checks its format.
	 */
	@Column
	private String fecha;
	@Column
	private String mobileCode;
	@Column
	private String nomFoto;
	@Column
	private long idTrab;
	/**
	 * The enviadoWS flag and idFotoWS are independent columns: no setter changes one when the
	 * other is written, so callers must set both together.
	 */
	@Column
	private boolean enviadoWS;
	@Column
	private long idFotoWS;
	@Column
	private long idVisitaEspera;

	public long getIdFoto() {
		return idFoto;
	}

	public void setIdFoto(long idFoto) {
		this.idFoto = idFoto;
	}

	public long getTipoForm() {
		return tipoForm;
	}

	public void setTipoForm(long tipoForm) {
		this.tipoForm = tipoForm;
	}

	public long getIdForm() {
		return idForm;
	}

	public void setIdForm(long idForm) {
		this.idForm = idForm;
	}

	public String getRutaFoto() {
		return rutaFoto;
	}

	public void setRutaFoto(String rutaFoto) {
		this.rutaFoto = rutaFoto;
	}

	public String getMobileCode() {
		return mobileCode;
	}

	public void setMobileCode(String mobileCode) {
		this.mobileCode = mobileCode;
	}

	public String getNomFoto() {
		return nomFoto;
	}

	public void setNomFoto(String nomFoto) {
		this.nomFoto = nomFoto;
	}

	public long getIdTrab() {
		return idTrab;
	}

	public void setIdTrab(long idTrab) {
		this.idTrab = idTrab;
	}

	public boolean isEnviadoWS() {
		return enviadoWS;
	}

	public void setEnviadoWS(boolean enviadoWS) {
		this.enviadoWS = enviadoWS;
	}

	public long getIdFotoWS() {
		return idFotoWS;
	}

	public void setIdFotoWS(long idFotoWS) {
		this.idFotoWS = idFotoWS;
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
	 * Concatenates all eleven column fields in declaration order into one line; a null String
	 * prints as "null" and unset numbers print as 0.
	 */
	@Override
	public String toString() {
		return "FotografiasVisitasAnteriores [idFoto=" + idFoto + ", tipoForm=" + tipoForm + ", idForm=" + idForm
				+ ", rutaFoto=" + rutaFoto + ", fecha=" + fecha + ", mobileCode=" + mobileCode + ", nomFoto=" + nomFoto
				+ ", idTrab=" + idTrab + ", enviadoWS=" + enviadoWS + ", idFotoWS=" + idFotoWS + ", idVisitaEspera="
				+ idVisitaEspera + "]";
	}

}
