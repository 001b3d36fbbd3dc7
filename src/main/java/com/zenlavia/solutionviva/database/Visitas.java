/*
 * Holds one visit record as a mutable bean whose private fields, each marked with the project's
 * Column annotation, are read and written only through plain getters and setters, with toString
 * listing every field in declaration order. It has no Gson annotations; its client, signature,
 * coordinate and status fields are set independently, so nothing but the calling code keeps the
 * flags, ids and bitmap consistent with each other.
 */
package com.zenlavia.solutionviva.database;

import android.graphics.Bitmap;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;

@Table(schema = Schema.PUBLIC)
public class Visitas {

	/**
	 * Auto-incrementing primary key; as a primitive long it is 0 on a fresh object, as are
	 * idTrabajo, idWS and idFirmaWS, so 0 is the only unset value code can test for.
	 */
	@Column(primary_key=true, auto_incrementing=true)
	private long idVisita;
	@Column
	private long idTrabajo;
	/**
	 * The visit date and both coordinates are plain strings, stored and returned unchanged with no
	 * format or range check.
	 */
	@Column
	private String fechaVisita;
	@Column
	private String latitud;
	@Column
	private String longitud;
	@Column
	private String comentario;
	@Column
	private String nombreCliente;
	@Column
	private String correoCliente;
	@Column
	private String ciCliente;
	@Column
	private boolean firmaCliente;
	@Column
	private String desFirma;
	/**
	 * Two flags pair with two ids, enviadoWS with idWS and firmaEnviadoWS with idFirmaWS further
	 * down; each setter changes only its own field, so setting a flag leaves the matching id at
	 * its old value.
	 */
	@Column
	private boolean enviadoWS;
	@Column
	private long idWS;
	@Column
	private boolean clienteActual;
	@Column
	private boolean firmaEnviadoWS;
	/**
	 * The bitmap reference is stored and returned without copying, so every holder of this object
	 * shares the same Bitmap instance.
	 */
	@Column
	private Bitmap bmFirmaCliente;
	@Column
	private long idFirmaWS;
	
	public long getIdVisita() {
		return idVisita;
	}
	public void setIdVisita(long idVisita) {
		this.idVisita = idVisita;
	}
	public long getIdTrabajo() {
		return idTrabajo;
	}
	public void setIdTrabajo(long idTrabajo) {
		this.idTrabajo = idTrabajo;
	}
	public String getFechaVisita() {
		return fechaVisita;
	}
	public void setFechaVisita(String fechaVisita) {
		this.fechaVisita = fechaVisita;
	}
	public String getLatitud() {
		return latitud;
	}
	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}
	public String getLongitud() {
		return longitud;
	}
	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}
	public boolean isEnviadoWS() {
		return enviadoWS;
	}
	public void setEnviadoWS(boolean enviadoWS) {
		this.enviadoWS = enviadoWS;
	}
	public String getComentario() {
		return comentario;
	}
	public void setComentario(String comentario) {
		this.comentario = comentario;
	}
	public String getNombreCliente() {
		return nombreCliente;
	}
	public void setNombreCliente(String nombreCliente) {
		this.nombreCliente = nombreCliente;
	}
	public String getCorreoCliente() {
		return correoCliente;
	}
	public void setCorreoCliente(String correoCliente) {
		this.correoCliente = correoCliente;
	}
	public String getCiCliente() {
		return ciCliente;
	}
	public void setCiCliente(String ciCliente) {
		this.ciCliente = ciCliente;
	}
	public boolean isFirmaCliente() {
		return firmaCliente;
	}
	public void setFirmaCliente(boolean firmaCliente) {
		this.firmaCliente = firmaCliente;
	}
	public String getDesFirma() {
		return desFirma;
	}
	public void setDesFirma(String desFirma) {
		this.desFirma = desFirma;
	}
	public long getIdWS() {
		return idWS;
	}
	public void setIdWS(long idWS) {
		this.idWS = idWS;
	}
	public boolean isClienteActual() {
		return clienteActual;
	}
	public void setClienteActual(boolean clienteActual) {
		this.clienteActual = clienteActual;
	}
	public boolean isFirmaEnviadoWS() {
		return firmaEnviadoWS;
	}
	public void setFirmaEnviadoWS(boolean firmaEnviadoWS) {
		this.firmaEnviadoWS = firmaEnviadoWS;
	}
	public Bitmap getBmFirmaCliente() {
		return bmFirmaCliente;
	}
	public void setBmFirmaCliente(Bitmap bmFirmaCliente) {
		this.bmFirmaCliente = bmFirmaCliente;
	}
	public long getIdFirmaWS() {
		return idFirmaWS;
	}
	public void setIdFirmaWS(long idFirmaWS) {
		this.idFirmaWS = idFirmaWS;
	}
	@Override
	public String toString() {
		return "Visitas [idVisita=" + idVisita + ", idTrabajo=" + idTrabajo
				+ ", fechaVisita=" + fechaVisita + ", latitud=" + latitud
				+ ", longitud=" + longitud + ", comentario=" + comentario
				+ ", nombreCliente=" + nombreCliente + ", correoCliente="
				+ correoCliente + ", ciCliente=" + ciCliente
				+ ", firmaCliente=" + firmaCliente + ", desFirma=" + desFirma
				+ ", enviadoWS=" + enviadoWS + ", idWS=" + idWS
				+ ", clienteActual=" + clienteActual + ", firmaEnviadoWS="
				+ firmaEnviadoWS + ", bmFirmaCliente=" + bmFirmaCliente
				+ ", idFirmaWS=" + idFirmaWS + "]";
	}
	
}
