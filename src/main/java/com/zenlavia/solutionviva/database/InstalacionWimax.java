/*
 * Holds one record of form answers as a plain mutable bean. @Table places it in Schema.PUBLIC, and
 * each @Column field is a column: a primary key, a job id, yes/no answers with free-text notes,
 * equipment data, client details, coordinates, photo paths, a signature Bitmap, and flag/id pairs
 * for each attachment. Four fields also carry Gson @SerializedName keys for JSON. Every accessor
 * reads or writes one field with no validation or derived values, so keeping flags, paths and ids
 * consistent is left to the callers.
 */
package com.zenlavia.solutionviva.database;

import android.graphics.Bitmap;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;
import com.google.gson.annotations.SerializedName;

@Table(schema = Schema.PUBLIC)
public class InstalacionWimax {

	/**
	 * Primary key marked auto_incrementing; the object holds the long default 0 until
	 * setIdInstalacionWimax is called.
	 */
	@Column(primary_key = true, auto_incrementing = true)
	private long idInstalacionWimax;
	/**
	 * A plain long column with no key flag, so nothing in this class checks it against another
	 * table; it stays 0 until set.
	 */
	@Column
	private long idTrabajo;
	@Column
	@SerializedName("connectionType")
	private String connectionType;
	@Column
	@SerializedName("formId")
	private String formId;
	@Column
	@SerializedName("processId")
	private String processId;
	@Column
	@SerializedName("tacState")
	private String tacState;
	/**
	 * Like every boolean column here, finalizado starts false and changes only through its setter;
	 * no method in this class reads it to decide anything.
	 */
	@Column
	private boolean finalizado;
	@Column
	private boolean direccionCorrecta;
	/**
	 * obsDireccion and obsPcRequisitos are free text stored apart from direccionCorrecta and
	 * pcRequisitosMinimos, so a note can be present whatever the matching flag says.
	 */
	@Column
	private String obsDireccion;
	@Column
	private boolean pcRequisitosMinimos;
	@Column
	private String obsPcRequisitos;
	@Column
	private boolean conexionINDOOR;
	@Column
	private String serial;
	@Column
	private String mac;
	@Column
	private String ubicacionEquipo;
	@Column
	private String tipoSujecion;
	/**
	 * Only the path String is stored; nothing here opens, checks or deletes the file it names.
	 */
	@Column
	private String rutaFotoEstadoSenUno;
	@Column
	private String rutaFotoEstadoSenDos;
	@Column
	private boolean equipoOperable;
	@Column
	private boolean cambioTipoConexion;
	@Column
	private String nomCliente;
	@Column
	private String ciCliente;
	@Column
	private String correoCliente;
	@Column
	private boolean clienteActual;
	@Column
	private boolean firmaCliente;
	@Column
	private String desFirma;
	/**
	 * latitud and longitud are Strings, so no numeric parsing or range check happens and any text,
	 * including null, is accepted.
	 */
	@Column
	private String latitud;
	@Column
	private String longitud;
	@Column
	private String fechaFinalizacion;
	@Column
	private String otroTipoSujecion;
	/**
	 * enviadoFirma/idFirmaWS, enviadoFotoEstadoA/idFotoEstadoAWS and
	 * enviadoFotoEstadoB/idFotoEstadoBWS form three flag/id pairs. Each member is set on its own,
	 * and an id stays 0 until a setter writes it.
	 */
	@Column
	private boolean enviadoFirma;
	@Column
	private long idFirmaWS;
	@Column
	private long idFotoEstadoAWS;
	@Column
	private boolean enviadoFotoEstadoA;
	@Column
	private long idFotoEstadoBWS;
	@Column
	private boolean enviadoFotoEstadoB;
	/**
	 * Unlike the numeric ids above, idCod is a String and may be null.
	 */
	@Column
	private String idCod;
	@Column
	private String comentario;
	/**
	 * The field name is spelled desisntalacionTraslado, and its accessors and toString use the
	 * same spelling, so any rename must change all of them together.
	 */
	@Column
	private boolean desisntalacionTraslado;
	@Column
	private boolean cpe;
	@Column
	private boolean antenaExterna;
	@Column
	private boolean fuente;
	/**
	 * The setter stores the Bitmap reference it receives, with no copy, so later drawing into that
	 * Bitmap shows through getBmFirmaCliente.
	 */
	@Column
	private Bitmap bmFirmaCliente;
	/**
	 * seleccionTrasladoCorte and seleccionIndoorOutdoor are the only column fields that toString
	 * leaves out, so their values never show in its output.
	 */
	@Column
	private boolean seleccionTrasladoCorte;
	@Column
	private boolean seleccionIndoorOutdoor;

	public long getIdInstalacionWimax() {
		return idInstalacionWimax;
	}

	public void setIdInstalacionWimax(long idInstalacionWimax) {
		this.idInstalacionWimax = idInstalacionWimax;
	}

	public long getIdTrabajo() {
		return idTrabajo;
	}

	public void setIdTrabajo(long idTrabajo) {
		this.idTrabajo = idTrabajo;
	}

	public boolean isFinalizado() {
		return finalizado;
	}

	public void setFinalizado(boolean finalizado) {
		this.finalizado = finalizado;
	}

	public boolean isDireccionCorrecta() {
		return direccionCorrecta;
	}

	public void setDireccionCorrecta(boolean direccionCorrecta) {
		this.direccionCorrecta = direccionCorrecta;
	}

	public String getObsDireccion() {
		return obsDireccion;
	}

	public void setObsDireccion(String obsDireccion) {
		this.obsDireccion = obsDireccion;
	}

	public boolean isPcRequisitosMinimos() {
		return pcRequisitosMinimos;
	}

	public void setPcRequisitosMinimos(boolean pcRequisitosMinimos) {
		this.pcRequisitosMinimos = pcRequisitosMinimos;
	}

	public String getObsPcRequisitos() {
		return obsPcRequisitos;
	}

	public void setObsPcRequisitos(String obsPcRequisitos) {
		this.obsPcRequisitos = obsPcRequisitos;
	}

	public boolean isConexionINDOOR() {
		return conexionINDOOR;
	}

	public void setConexionINDOOR(boolean conexionINDOOR) {
		this.conexionINDOOR = conexionINDOOR;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getUbicacionEquipo() {
		return ubicacionEquipo;
	}

	public void setUbicacionEquipo(String ubicacionEquipo) {
		this.ubicacionEquipo = ubicacionEquipo;
	}

	public String getTipoSujecion() {
		return tipoSujecion;
	}

	public void setTipoSujecion(String tipoSujecion) {
		this.tipoSujecion = tipoSujecion;
	}

	public String getRutaFotoEstadoSenUno() {
		return rutaFotoEstadoSenUno;
	}

	public void setRutaFotoEstadoSenUno(String rutaFotoEstadoSenUno) {
		this.rutaFotoEstadoSenUno = rutaFotoEstadoSenUno;
	}

	public String getRutaFotoEstadoSenDos() {
		return rutaFotoEstadoSenDos;
	}

	public void setRutaFotoEstadoSenDos(String rutaFotoEstadoSenDos) {
		this.rutaFotoEstadoSenDos = rutaFotoEstadoSenDos;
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

	public String getCorreoCliente() {
		return correoCliente;
	}

	public void setCorreoCliente(String correoCliente) {
		this.correoCliente = correoCliente;
	}

	public boolean isClienteActual() {
		return clienteActual;
	}

	public void setClienteActual(boolean clienteActual) {
		this.clienteActual = clienteActual;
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

	public String getFechaFinalizacion() {
		return fechaFinalizacion;
	}

	public void setFechaFinalizacion(String fechaFinalizacion) {
		this.fechaFinalizacion = fechaFinalizacion;
	}

	public boolean isEquipoOperable() {
		return equipoOperable;
	}

	public void setEquipoOperable(boolean equipoOperable) {
		this.equipoOperable = equipoOperable;
	}

	/**
	 * Returns the same Bitmap instance that was set, or null if none was.
	 */
	public Bitmap getBmFirmaCliente() {
		return bmFirmaCliente;
	}

	public void setBmFirmaCliente(Bitmap bmFirmaCliente) {
		this.bmFirmaCliente = bmFirmaCliente;
	}

	public String getIdCod() {
		return idCod;
	}

	public void setIdCod(String idCod) {
		this.idCod = idCod;
	}

	public String getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getTacState() {
		return tacState;
	}

	public void setTacState(String tacState) {
		this.tacState = tacState;
	}

	public String getOtroTipoSujecion() {
		return otroTipoSujecion;
	}

	public void setOtroTipoSujecion(String otroTipoSujecion) {
		this.otroTipoSujecion = otroTipoSujecion;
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

	public long getIdFotoEstadoAWS() {
		return idFotoEstadoAWS;
	}

	public void setIdFotoEstadoAWS(long idFotoEstadoAWS) {
		this.idFotoEstadoAWS = idFotoEstadoAWS;
	}

	public boolean isEnviadoFotoEstadoA() {
		return enviadoFotoEstadoA;
	}

	public void setEnviadoFotoEstadoA(boolean enviadoFotoEstadoA) {
		this.enviadoFotoEstadoA = enviadoFotoEstadoA;
	}

	public long getIdFotoEstadoBWS() {
		return idFotoEstadoBWS;
	}

	public void setIdFotoEstadoBWS(long idFotoEstadoBWS) {
		this.idFotoEstadoBWS = idFotoEstadoBWS;
	}

	public boolean isEnviadoFotoEstadoB() {
		return enviadoFotoEstadoB;
	}

	public void setEnviadoFotoEstadoB(boolean enviadoFotoEstadoB) {
		this.enviadoFotoEstadoB = enviadoFotoEstadoB;
	}

	public boolean isDesisntalacionTraslado() {
		return desisntalacionTraslado;
	}

	public void setDesisntalacionTraslado(boolean desisntalacionTraslado) {
		this.desisntalacionTraslado = desisntalacionTraslado;
	}

	public boolean isCpe() {
		return cpe;
	}

	public void setCpe(boolean cpe) {
		this.cpe = cpe;
	}

	public boolean isAntenaExterna() {
		return antenaExterna;
	}

	public void setAntenaExterna(boolean antenaExterna) {
		this.antenaExterna = antenaExterna;
	}

	public boolean isFuente() {
		return fuente;
	}

	public void setFuente(boolean fuente) {
		this.fuente = fuente;
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	public boolean isSeleccionTrasladoCorte() {
		return seleccionTrasladoCorte;
	}

	public void setSeleccionTrasladoCorte(boolean seleccionTrasladoCorte) {
		this.seleccionTrasladoCorte = seleccionTrasladoCorte;
	}

	/**
	 * seleccionIndoorOutdoor is stored separately from conexionINDOOR; setting one never changes
	 * the other.
	 */
	public boolean isSeleccionIndoorOutdoor() {
		return seleccionIndoorOutdoor;
	}

	public void setSeleccionIndoorOutdoor(boolean seleccionIndoorOutdoor) {
		this.seleccionIndoorOutdoor = seleccionIndoorOutdoor;
	}

	/**
	 * This accessor pair sits at the end although the field is declared next to equipoOperable;
	 * the order of methods has no effect on behaviour.
	 */
	public boolean isCambioTipoConexion() {
		return cambioTipoConexion;
	}

	public void setCambioTipoConexion(boolean cambioTipoConexion) {
		this.cambioTipoConexion = cambioTipoConexion;
	}

	/**
	 * Concatenates the column fields in declaration order, from idInstalacionWimax through
	 * bmFirmaCliente, leaving out only the two seleccion fields. Null Strings print as "null", and
	 * the Bitmap prints through its own toString. Its output includes the client name, ci and
	 * email fields, so anything that logs it logs those values.
	 */
	@Override
	public String toString() {
		return "InstalacionWimax [idInstalacionWimax=" + idInstalacionWimax + ", idTrabajo=" + idTrabajo
				+ ", connectionType=" + connectionType + ", formId=" + formId + ", processId=" + processId
				+ ", tacState=" + tacState + ", finalizado=" + finalizado + ", direccionCorrecta=" + direccionCorrecta
				+ ", obsDireccion=" + obsDireccion + ", pcRequisitosMinimos=" + pcRequisitosMinimos
				+ ", obsPcRequisitos=" + obsPcRequisitos + ", conexionINDOOR=" + conexionINDOOR + ", serial=" + serial
				+ ", mac=" + mac + ", ubicacionEquipo=" + ubicacionEquipo + ", tipoSujecion=" + tipoSujecion
				+ ", rutaFotoEstadoSenUno=" + rutaFotoEstadoSenUno + ", rutaFotoEstadoSenDos=" + rutaFotoEstadoSenDos
				+ ", equipoOperable=" + equipoOperable + ", cambioTipoConexion=" + cambioTipoConexion + ", nomCliente="
				+ nomCliente + ", ciCliente=" + ciCliente + ", correoCliente=" + correoCliente + ", clienteActual="
				+ clienteActual + ", firmaCliente=" + firmaCliente + ", desFirma=" + desFirma + ", latitud=" + latitud
				+ ", longitud=" + longitud + ", fechaFinalizacion=" + fechaFinalizacion + ", otroTipoSujecion="
				+ otroTipoSujecion + ", enviadoFirma=" + enviadoFirma + ", idFirmaWS=" + idFirmaWS
				+ ", idFotoEstadoAWS=" + idFotoEstadoAWS + ", enviadoFotoEstadoA=" + enviadoFotoEstadoA
				+ ", idFotoEstadoBWS=" + idFotoEstadoBWS + ", enviadoFotoEstadoB=" + enviadoFotoEstadoB + ", idCod="
				+ idCod + ", comentario=" + comentario + ", desisntalacionTraslado=" + desisntalacionTraslado + ", cpe="
				+ cpe + ", antenaExterna=" + antenaExterna + ", fuente=" + fuente + ", bmFirmaCliente=" + bmFirmaCliente
				+ "]";
	}

}
