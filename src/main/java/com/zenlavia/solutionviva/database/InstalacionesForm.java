/*
 * Holds one record of installation answers as a plain mutable bean. @Table places it in
 * Schema.PUBLIC, each @Column field is a column, and idInst is the auto-incrementing primary key.
 * The accessors only copy values in and out, so a signature Bitmap, the firmaCliente flag and the
 * sin_firma text can be set in any combination without the class reacting.
 */
package com.zenlavia.solutionviva.database;

import android.graphics.Bitmap;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;

@Table(schema = Schema.PUBLIC)
public class InstalacionesForm {

	@Column(primary_key = true, auto_incrementing = true)
	private long idInst;
	@Column
	private long idTrabajo;
	/**
	 * Because of the underscore, the boolean accessor is named isNueva_Inst; frameworks that
	 * derive property names from getters see "nueva_Inst".
	 */
	@Column
	private boolean nueva_Inst;
	@Column
	private String tipoPuntoInst;
	/**
	 * Stores the Bitmap reference passed to setFirmaClienteImage, with no copy.
	 */
	@Column
	private Bitmap firmaClienteImage;
	@Column
	private String sin_firma;
	@Column
	private boolean firmaCliente;
	@Column
	private boolean finalizado;
	@Column
	private String tipoRechazo;
	@Column
	private String nivel_senal;
	/**
	 * The field name starts with a capital letter. The setter assigns it without "this." because
	 * the parameter radio_base differs only by case, and Java treats the two as separate names.
	 */
	@Column
	private String Radio_base;
	@Column
	private String lat_inst;
	@Column
	private String long_inst;
	@Column
	private String fecha_finalizacion;
	@Column
	private boolean clienteActual;
	/**
	 * The only int column here; the class defines no allowed range or named states for it, so any
	 * int is stored.
	 */
	@Column
	private int estadoInstalacion;
	@Column
	private String nomCliente;
	@Column
	private String ciCliente;
	/**
	 * comentarioIns holds the text and comentario is a separate boolean. getComentarioIns returns
	 * the text, while isComentario returns only the flag.
	 */
	@Column
	private String comentarioIns;
	@Column
	private boolean comentario;
	/**
	 * enviadoFirma and idFirmaWS are written independently; idFirmaWS stays 0 until setIdFirmaWS
	 * runs.
	 */
	@Column
	private boolean enviadoFirma;
	@Column
	private long idFirmaWS;
	@Column
	private String idCod;
	@Column
	private String correoElectronico;
	/**
	 * tipoSen is the only column that toString leaves out.
	 */
	@Column
	private String tipoSen;

	public long getIdInst() {
		return idInst;
	}

	public void setIdInst(long idInst) {
		this.idInst = idInst;
	}

	public long getIdTrabajo() {
		return idTrabajo;
	}

	public void setIdTrabajo(long idTrabajo) {
		this.idTrabajo = idTrabajo;
	}

	public boolean isNueva_Inst() {
		return nueva_Inst;
	}

	public void setNueva_Inst(boolean nueva_Inst) {
		this.nueva_Inst = nueva_Inst;
	}

	public String getTipoPuntoInst() {
		return tipoPuntoInst;
	}

	public void setTipoPuntoInst(String tipoPuntoInst) {
		this.tipoPuntoInst = tipoPuntoInst;
	}

	public Bitmap getFirmaClienteImage() {
		return firmaClienteImage;
	}

	public void setFirmaClienteImage(Bitmap firmaClienteImage) {
		this.firmaClienteImage = firmaClienteImage;
	}

	public String getSin_firma() {
		return sin_firma;
	}

	public void setSin_firma(String sin_firma) {
		this.sin_firma = sin_firma;
	}

	public boolean isFirmaCliente() {
		return firmaCliente;
	}

	public void setFirmaCliente(boolean firmaCliente) {
		this.firmaCliente = firmaCliente;
	}

	public boolean isFinalizado() {
		return finalizado;
	}

	public void setFinalizado(boolean finalizado) {
		this.finalizado = finalizado;
	}

	public String getTipoRechazo() {
		return tipoRechazo;
	}

	public void setTipoRechazo(String tipoRechazo) {
		this.tipoRechazo = tipoRechazo;
	}

	public String getNivel_senal() {
		return nivel_senal;
	}

	/**
	 * The parameter is spelled with ñ, which is a legal Java identifier, while the field uses
	 * plain n; renaming either one does not affect the other.
	 */
	public void setNivel_senal(String nivel_señal) {
		this.nivel_senal = nivel_señal;
	}

	public String getRadio_base() {
		return Radio_base;
	}

	public void setRadio_base(String radio_base) {
		Radio_base = radio_base;
	}

	public String getLat_inst() {
		return lat_inst;
	}

	public void setLat_inst(String lat_inst) {
		this.lat_inst = lat_inst;
	}

	public String getLong_inst() {
		return long_inst;
	}

	public void setLong_inst(String long_inst) {
		this.long_inst = long_inst;
	}

	public String getFecha_finalizacion() {
		return fecha_finalizacion;
	}

	public void setFecha_finalizacion(String fecha_finalizacion) {
		this.fecha_finalizacion = fecha_finalizacion;
	}

	public boolean isClienteActual() {
		return clienteActual;
	}

	public void setClienteActual(boolean clienteActual) {
		this.clienteActual = clienteActual;
	}

	public String getNomCliente() {
		return nomCliente;
	}

	public void setNomCliente(String nomCliente) {
		this.nomCliente = nomCliente;
	}

	public String getCiCliente() {
		return ciCliente;
	}

	public void setCiCliente(String ciCliente) {
		this.ciCliente = ciCliente;
	}

	public int getEstadoInstalacion() {
		return estadoInstalacion;
	}

	public void setEstadoInstalacion(int estadoInstalacion) {
		this.estadoInstalacion = estadoInstalacion;
	}

	public String getComentarioIns() {
		return comentarioIns;
	}

	public void setComentarioIns(String comentarioIns) {
		this.comentarioIns = comentarioIns;
	}

	public boolean isComentario() {
		return comentario;
	}

	public void setComentario(boolean comentario) {
		this.comentario = comentario;
	}

	public boolean isEnviadoFirma() {
		return enviadoFirma;
	}

	public void setEnviadoFirma(boolean enviadoFirma) {
		this.enviadoFirma = enviadoFirma;
	}

	public long getIdFirmaWS() {
		return idFirmaWS;
	}

	public void setIdFirmaWS(long idFirmaWS) {
		this.idFirmaWS = idFirmaWS;
	}

	public String getIdCod() {
		return idCod;
	}

	public void setIdCod(String idCod) {
		this.idCod = idCod;
	}

	public String getCorreoElectronico() {
		return correoElectronico;
	}

	public void setCorreoElectronico(String correoElectronico) {
		this.correoElectronico = correoElectronico;
	}

	public String getTipoSen() {
		return tipoSen;
	}

	public void setTipoSen(String tipoSen) {
		this.tipoSen = tipoSen;
	}

	/**
	 * Concatenates every column field except tipoSen in declaration order; null Strings print as
	 * "null" and the Bitmap prints through its own toString.
	 */
	@Override
	public String toString() {
		return "InstalacionesForm [idInst=" + idInst + ", idTrabajo=" + idTrabajo + ", nueva_Inst=" + nueva_Inst
				+ ", tipoPuntoInst=" + tipoPuntoInst + ", firmaClienteImage=" + firmaClienteImage + ", sin_firma="
				+ sin_firma + ", firmaCliente=" + firmaCliente + ", finalizado=" + finalizado + ", tipoRechazo="
				+ tipoRechazo + ", nivel_senal=" + nivel_senal + ", Radio_base=" + Radio_base + ", lat_inst=" + lat_inst
				+ ", long_inst=" + long_inst + ", fecha_finalizacion=" + fecha_finalizacion + ", clienteActual="
				+ clienteActual + ", estadoInstalacion=" + estadoInstalacion + ", nomCliente=" + nomCliente
				+ ", ciCliente=" + ciCliente + ", comentarioIns=" + comentarioIns + ", comentario=" + comentario
				+ ", enviadoFirma=" + enviadoFirma + ", idFirmaWS=" + idFirmaWS + ", idCod=" + idCod
				+ ", correoElectronico=" + correoElectronico + "]";
	}

}
