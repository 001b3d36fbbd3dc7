/*
 * Maps a record with eleven columns to a table in the PUBLIC schema as a mutable bean. The key
 * idFoto is auto-incremented, and the other columns are plain values that the accessors read and
 * assign without checks.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;

@Table(schema = Schema.PUBLIC)
public class Fotografias {

	/**
	 * Primary key marked auto_incrementing. It holds 0 on a new bean until setIdFoto, declared
	 * further down, assigns it.
	 */
	@Column(primary_key = true, auto_incrementing = true)
	private long idFoto;
	/**
	 * tipoForm and idForm are both plain longs, and nothing here checks that the pair matches an
	 * existing record.
	 */
	@Column
	private long tipoForm;
	@Column
	private long idForm;
	@Column
	private String rutaFoto;
	@Column
	private String mobileCode;
	@Column
	private String nomFoto;
	@Column
	private long idTrab;
	@Column
	private boolean enviadoWS;
	@Column
	private long idFotoWS;
	/**
	 * borrador and enviadoWS start false, and idFotoWS starts at 0, on a new instance.
	 */
	@Column
	private boolean borrador;

	@Column
	private String comment;

	

	
	public long getIdFoto() {
		return idFoto;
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

	public void setIdFoto(long idFoto) {
		this.idFoto = idFoto;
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

	public String getMobileCode() {
		return mobileCode;
	}

	public void setMobileCode(String mobileCode) {
		this.mobileCode = mobileCode;
	}

	public boolean isBorrador() {
		return borrador;
	}

	public void setBorrador(boolean borrador) {
		this.borrador = borrador;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public String toString() {
		// Lists all eleven fields in declaration order. For example, a new bean with nomFoto set
		// to "a.jpg" prints idFoto=0, tipoForm=0, idForm=0, rutaFoto=null, mobileCode=null and
		// nomFoto=a.jpg, followed by the remaining defaults.
		return "Fotografias [idFoto=" + idFoto + ", tipoForm=" + tipoForm + ", idForm=" + idForm + ", rutaFoto="
				+ rutaFoto + ", mobileCode=" + mobileCode + ", nomFoto=" + nomFoto + ", idTrab=" + idTrab
				+ ", enviadoWS=" + enviadoWS + ", idFotoWS=" + idFotoWS + ", borrador=" + borrador + ", comment="
				+ comment + "]";
	}

	

}
