/*
 * Holds one user record read or written with Gson, mapping Spanish-language JSON keys such as
 * "nombre" and "documento" onto fields with different names. Unlike the other classes in this
 * package, it has no @Table or @Column annotations, so nothing here marks it as a table row. The
 * last two fields have no @SerializedName and use their own names as JSON keys.
 */
package com.zenlavia.solutionviva.database;

import com.google.gson.annotations.SerializedName;

public class Usuarios {

	/**
	 * Read from the JSON key "user_id"; when that key is missing, the field stays 0.
	 */
	@SerializedName("user_id")
	private long idUsuario;
	@SerializedName("nombre")
	private String nomUsuario;
	@SerializedName("apellido_paterno")
	private String apeUsuario;
	/**
	 * The JSON key "username" lands in aliUsuario, so the username is read through getAliUsuario.
	 */
	@SerializedName("username")
	private String aliUsuario;
	@SerializedName("rol")
	private String rolUsuario;
	@SerializedName("grupo")
	private String gruUsuario;
	@SerializedName("imei")
	private String imeiDevice;
	@SerializedName("email")
	private String emaUsuario;
	@SerializedName("telefono")
	private String telUsuario;
	@SerializedName("ciudad")
	private String ciuUsuario;
	/**
	 * The JSON key is "documento" while the field is ciUsuario. Renaming the field keeps the key,
	 * but changing the annotation does not.
	 */
	@SerializedName("documento")
	private String ciUsuario;
	private String logUsuario;
	private String ultimaActualizacion;

	public long getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(long idUsuario) {
		this.idUsuario = idUsuario;
	}

	public String getNomUsuario() {
		return nomUsuario;
	}

	public void setNomUsuario(String nomUsuario) {
		this.nomUsuario = nomUsuario;
	}

	public String getApeUsuario() {
		return apeUsuario;
	}

	public void setApeUsuario(String apeUsuario) {
		this.apeUsuario = apeUsuario;
	}

	public String getAliUsuario() {
		return aliUsuario;
	}

	public void setAliUsuario(String aliUsuario) {
		this.aliUsuario = aliUsuario;
	}

	public String getRolUsuario() {
		return rolUsuario;
	}

	public void setRolUsuario(String rolUsuario) {
		this.rolUsuario = rolUsuario;
	}

	public String getGruUsuario() {
		return gruUsuario;
	}

	public void setGruUsuario(String gruUsuario) {
		this.gruUsuario = gruUsuario;
	}

	public String getImeiDevice() {
		return imeiDevice;
	}

	public void setImeiDevice(String imeiDevice) {
		this.imeiDevice = imeiDevice;
	}

	public String getEmaUsuario() {
		return emaUsuario;
	}

	public void setEmaUsuario(String emaUsuario) {
		this.emaUsuario = emaUsuario;
	}

	public String getTelUsuario() {
		return telUsuario;
	}

	public void setTelUsuario(String telUsuario) {
		this.telUsuario = telUsuario;
	}

	public String getCiuUsuario() {
		return ciuUsuario;
	}

	public void setCiuUsuario(String ciuUsuario) {
		this.ciuUsuario = ciuUsuario;
	}

	public String getCiUsuario() {
		return ciUsuario;
	}

	public void setCiUsuario(String ciUsuario) {
		this.ciUsuario = ciUsuario;
	}

	public String getLogUsuario() {
		return logUsuario;
	}

	public void setLogUsuario(String logUsuario) {
		this.logUsuario = logUsuario;
	}

	public String getUltimaActualizacion() {
		return ultimaActualizacion;
	}

	public void setUltimaActualizacion(String ultimaActualizacion) {
		this.ultimaActualizacion = ultimaActualizacion;
	}

	@Override
	public String toString() {
		// Prints every field under its Java name rather than its JSON key, including the stored
		// imei, email and phone values.
		return "Usuarios [idUsuario=" + idUsuario + ", nomUsuario=" + nomUsuario + ", apeUsuario=" + apeUsuario
				+ ", aliUsuario=" + aliUsuario + ", rolUsuario=" + rolUsuario + ", gruUsuario=" + gruUsuario
				+ ", imeiDevice=" + imeiDevice + ", emaUsuario=" + emaUsuario + ", telUsuario=" + telUsuario
				+ ", ciuUsuario=" + ciuUsuario + ", ciUsuario=" + ciUsuario + ", logUsuario=" + logUsuario
				+ ", ultimaActualizacion=" + ultimaActualizacion + "]";
	}

}
