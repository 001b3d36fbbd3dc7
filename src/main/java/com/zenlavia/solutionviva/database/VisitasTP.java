/*
 * Holds one visit record as a plain mutable bean, with no logic beyond reading and writing its own
 * fields. Each field carries two mappings: @Column marks it for the table declared by @Table, and
 * Gson's @SerializedName fixes the JSON key for the CPE and telpu fields. Because no method
 * validates, derives or cross-checks anything, callers may fill the fields in any order. Primitive
 * fields read 0 or false until set, and object fields read null.
 */
package com.zenlavia.solutionviva.database;

import android.graphics.Bitmap;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;
import com.google.gson.annotations.SerializedName;

@Table(schema = Schema.PUBLIC)
public class VisitasTP {

	
	
	/**
	 * idVisitTP is the auto-incrementing primary key, so an instance that was never given a key
	 * reports 0 here.
	 */
	public long getIdVisitTP() {
		return idVisitTP;
	}
	public void setIdVisitTP(long idVisitTP) {
		this.idVisitTP = idVisitTP;
	}
	/**
	 * This pair keeps the field's own spelling, while the JSON key is "claimProblem", as set on
	 * the field further down.
	 */
	public String getClaimProbem() {
		return claimProbem;
	}
	public void setClaimProbem(String claimProbem) {
		this.claimProbem = claimProbem;
	}
	public String getCpeMac() {
		return cpeMac;
	}
	public void setCpeMac(String cpeMac) {
		this.cpeMac = cpeMac;
	}
	public String getCpeModel() {
		return cpeModel;
	}
	public void setCpeModel(String cpeModel) {
		this.cpeModel = cpeModel;
	}
	public String getCpeSerial() {
		return cpeSerial;
	}
	public void setCpeSerial(String cpeSerial) {
		this.cpeSerial = cpeSerial;
	}
	public String getServiceIdentifier() {
		return serviceIdentifier;
	}
	public void setServiceIdentifier(String serviceIdentifier) {
		this.serviceIdentifier = serviceIdentifier;
	}
	
	/**
	 * idTrab is a plain long, so an unset value reads as 0 rather than null, and callers cannot
	 * tell "unset" from an id of zero.
	 */
	public long getIdTrab() {
		return idTrab;
	}
	public void setIdTrab(long idTrab) {
		this.idTrab = idTrab;
	}
	
	/**
	 * The finish date is kept as free text, so nothing here parses or checks its format; the
	 * setter stores whatever string it receives and the getter returns it unchanged.
	 */
	public String getFechaFinalizacion() {
		return fechaFinalizacion;
	}
	public void setFechaFinalizacion(String fechaFinalizacion) {
		this.fechaFinalizacion = fechaFinalizacion;
	}
	public String getDesOtroFallaTp() {
		return desOtroFallaTp;
	}
	public void setDesOtroFallaTp(String desOtroFallaTp) {
		this.desOtroFallaTp = desOtroFallaTp;
	}
	/**
	 * All the ids share one String, so any separator or list format is set by the caller; this
	 * class never splits or joins the value.
	 */
	public String getIdsProblemaAjeno() {
		return idsProblemaAjeno;
	}
	public void setIdsProblemaAjeno(String idsProblemaAjeno) {
		this.idsProblemaAjeno = idsProblemaAjeno;
	}
	public String getDesOtroProblemAjeno() {
		return desOtroProblemAjeno;
	}
	public void setDesOtroProblemAjeno(String desOtroProblemAjeno) {
		this.desOtroProblemAjeno = desOtroProblemAjeno;
	}
	/**
	 * Both cable counts are Strings, so no numeric parse, range check or sum happens here.
	 */
	public String getNumCabFalla() {
		return numCabFalla;
	}
	public void setNumCabFalla(String numCabFalla) {
		this.numCabFalla = numCabFalla;
	}
	public String getNumCabSinFalla() {
		return numCabSinFalla;
	}
	public void setNumCabSinFalla(String numCabSinFalla) {
		this.numCabSinFalla = numCabSinFalla;
	}
	
	public String getNomGrantia() {
		return nomGrantia;
	}
	public void setNomGrantia(String nomGrantia) {
		this.nomGrantia = nomGrantia;
	}
	public String getNomNoGarantia() {
		return nomNoGarantia;
	}
	public void setNomNoGarantia(String nomNoGarantia) {
		this.nomNoGarantia = nomNoGarantia;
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
	/**
	 * The signature flag is independent of firmaImage and desNoFirma, and nothing here keeps them
	 * consistent. For example, setting the flag to true leaves firmaImage null until setFirmaImage
	 * is called.
	 */
	public boolean isFirmaCliente() {
		return firmaCliente;
	}
	public void setFirmaCliente(boolean firmaCliente) {
		this.firmaCliente = firmaCliente;
	}

	/**
	 * The setter stores the Bitmap reference as given and the getter returns that same object. Any
	 * drawing on, or recycling of, the bitmap by the caller is therefore seen through this record
	 * too.
	 */
	public Bitmap getFirmaImage() {
		return firmaImage;
	}
	public void setFirmaImage(Bitmap firmaImage) {
		this.firmaImage = firmaImage;
	}
	public boolean isFinalizado() {
		return finalizado;
	}
	public void setFinalizado(boolean finalizado) {
		this.finalizado = finalizado;
	}
	
	public String getNivelSen() {
		return nivelSen;
	}
	public void setNivelSen(String nivelSen) {
		this.nivelSen = nivelSen;
	}
	
	public String getRadBase() {
		return radBase;
	}
	public void setRadBase(String radBase) {
		this.radBase = radBase;
	}
	
	public String getLan() {
		return lan;
	}
	public void setLan(String lan) {
		this.lan = lan;
	}
	public String getLog() {
		return log;
	}
	public void setLog(String log) {
		this.log = log;
	}
	/**
	 * The reason for a missing signature is free text, and it stays null until set, even when
	 * firmaCliente is false.
	 */
	public String getDesNoFirma() {
		return desNoFirma;
	}
	public void setDesNoFirma(String desNoFirma) {
		this.desNoFirma = desNoFirma;
	}
	/**
	 * These boolean accessors read primitive fields, so a freshly built record reports false for
	 * every flag until a setter runs.
	 */
	public boolean isClienteActual() {
		return clienteActual;
	}
	public void setClienteActual(boolean clienteActual) {
		this.clienteActual = clienteActual;
	}
	public String getTipoRechazo() {
		return tipoRechazo;
	}
	public void setTipoRechazo(String tipoRechazo) {
		this.tipoRechazo = tipoRechazo;
	}
	

	public boolean isComentario() {
		return comentario;
	}
	public void setComentario(boolean comentario) {
		this.comentario = comentario;
	}
	public String getComVisit() {
		return comVisit;
	}
	public void setComVisit(String comVisit) {
		this.comVisit = comVisit;
	}

	/**
	 * The telpu values are all Strings, including quantity, days and hours, so counts and time
	 * ranges arrive as text and are not checked here.
	 */
	public String getTelpuEquipment() {
		return telpuEquipment;
	}
	public void setTelpuEquipment(String telpuEquipment) {
		this.telpuEquipment = telpuEquipment;
	}
	public String getTelpuError() {
		return telpuError;
	}
	public void setTelpuError(String telpuError) {
		this.telpuError = telpuError;
	}
	public String getTelpuOpeningDays() {
		return telpuOpeningDays;
	}
	public void setTelpuOpeningDays(String telpuOpeningDays) {
		this.telpuOpeningDays = telpuOpeningDays;
	}
	public String getTelpuOpeningHours() {
		return telpuOpeningHours;
	}
	public void setTelpuOpeningHours(String telpuOpeningHours) {
		this.telpuOpeningHours = telpuOpeningHours;
	}
	public String getTelpuQuantity() {
		return telpuQuantity;
	}
	public void setTelpuQuantity(String telpuQuantity) {
		this.telpuQuantity = telpuQuantity;
	}
	public String getTelpuType() {
		return telpuType;
	}
	public void setTelpuType(String telpuType) {
		this.telpuType = telpuType;
	}

	public boolean isMantenimientoRutina() {
		return mantenimientoRutina;
	}
	public void setMantenimientoRutina(boolean mantenimientoRutina) {
		this.mantenimientoRutina = mantenimientoRutina;
	}

	public boolean isCredito() {
		return credito;
	}
	public void setCredito(boolean credito) {
		this.credito = credito;
	}

	public boolean isDireccionActual() {
		return direccionActual;
	}
	public void setDireccionActual(boolean direccionActual) {
		this.direccionActual = direccionActual;
	}

	public String getIdCod() {
		return idCod;
	}
	public void setIdCod(String idCod) {
		this.idCod = idCod;
	}

	public String getCorreo() {
		return correo;
	}
	public void setCorreo(String correo) {
		this.correo = correo;
	}

	/**
	 * envioFirmaWS and idFirmaWS are set separately, so a record can hold true with an id of 0, or
	 * the reverse, unless callers set both.
	 */
	public boolean isEnvioFirmaWS() {
		return envioFirmaWS;
	}
	public void setEnvioFirmaWS(boolean envioFirmaWS) {
		this.envioFirmaWS = envioFirmaWS;
	}

	public long getIdFirmaWS() {
		return idFirmaWS;
	}
	public void setIdFirmaWS(long idFirmaWS) {
		this.idFirmaWS = idFirmaWS;
	}

	public boolean isSeleccionCreditoSiNo() {
		return seleccionCreditoSiNo;
	}
	public void setSeleccionCreditoSiNo(boolean seleccionCreditoSiNo) {
		this.seleccionCreditoSiNo = seleccionCreditoSiNo;
	}

	/**
	 * The accessor name keeps the field's triple-c spelling, so any code that finds properties by
	 * getter name sees it spelled that way.
	 */
	public boolean isSelecccionDirErroneaSiNo() {
		return selecccionDirErroneaSiNo;
	}
	public void setSelecccionDirErroneaSiNo(boolean selecccionDirErroneaSiNo) {
		this.selecccionDirErroneaSiNo = selecccionDirErroneaSiNo;
	}

	public boolean isCambioTarifador() {
		return cambioTarifador;
	}
	public void setCambioTarifador(boolean cambioTarifador) {
		this.cambioTarifador = cambioTarifador;
	}
	public String getTipoSen() {
		return tipoSen;
	}
	public void setTipoSen(String tipoSen) {
		this.tipoSen = tipoSen;
	}
	/**
	 * Builds a one-line dump by concatenating the fields. Null Strings print as "null", and
	 * firmaImage contributes only its toString text, not its pixels, so the output stays short
	 * even when a signature is held.
	 */
	@Override
	public String toString() {
		return "VisitasTP [idVisitTP=" + idVisitTP + ", claimProbem=" + claimProbem + ", cpeMac=" + cpeMac
				+ ", cpeModel=" + cpeModel + ", cpeSerial=" + cpeSerial + ", serviceIdentifier=" + serviceIdentifier
				+ ", telpuEquipment=" + telpuEquipment + ", telpuError=" + telpuError + ", telpuOpeningDays="
				+ telpuOpeningDays + ", telpuOpeningHours=" + telpuOpeningHours + ", telpuQuantity=" + telpuQuantity
				+ ", telpuType=" + telpuType + ", idTrab=" + idTrab + ", tipoRechazo=" + tipoRechazo
				+ ", fechaFinalizacion=" + fechaFinalizacion + ", desOtroFallaTp=" + desOtroFallaTp
				+ ", idsProblemaAjeno=" + idsProblemaAjeno + ", desOtroProblemAjeno=" + desOtroProblemAjeno
				+ ", numCabFalla=" + numCabFalla + ", numCabSinFalla=" + numCabSinFalla + ", nomGrantia=" + nomGrantia
				+ ", nomNoGarantia=" + nomNoGarantia + ", nomCliente=" + nomCliente + ", ciCliente=" + ciCliente
				+ ", firmaCliente=" + firmaCliente + ", firmaImage=" + firmaImage + ", desNoFirma=" + desNoFirma
				+ ", finalizado=" + finalizado + ", nivelSen=" + nivelSen + ", radBase=" + radBase + ", lan=" + lan
				+ ", log=" + log + ", clienteActual=" + clienteActual + ", comentario=" + comentario + ", comVisit="
				+ comVisit + ", mantenimientoRutina=" + mantenimientoRutina + ", credito=" + credito
				+ ", direccionActual=" + direccionActual + ", idCod=" + idCod + ", correo=" + correo + ", envioFirmaWS="
				+ envioFirmaWS + ", idFirmaWS=" + idFirmaWS + ", cambioTarifador=" + cambioTarifador
				+ ", seleccionCreditoSiNo=" + seleccionCreditoSiNo + ", selecccionDirErroneaSiNo="
				+ selecccionDirErroneaSiNo + "]";
	}

	/**
	 * The JSON key "claimProblem" differs from the field name, so Gson reads and writes that key.
	 * Renaming the Java field leaves the JSON contract unchanged.
	 */
	@Column
	@SerializedName("claimProblem")
	private String claimProbem;

	@Column(primary_key = true, auto_incrementing = true)
	private long idVisitTP;

	@Column
	@SerializedName("cpeMac")
	private String cpeMac;

	@Column
	@SerializedName("cpeModel")
	private String cpeModel;

	@Column
	@SerializedName("cpeSerial")
	private String cpeSerial;

	@Column
	@SerializedName("serviceIdentifier")
	private String serviceIdentifier;

	@Column
	private long idTrab;

	/**
	 * The telpu keys are pinned the same way as the CPE keys above, so the JSON names survive a
	 * Java rename.
	 */
	@Column
	@SerializedName("telpuEquipment")
	private String telpuEquipment;

	@Column
	@SerializedName("telpuError")
	private String telpuError;

	@Column
	@SerializedName("telpuOpeningDays")
	private String telpuOpeningDays;

	@Column
	@SerializedName("telpuOpeningHours")
	private String telpuOpeningHours;

	@Column
	@SerializedName("telpuQuantity")
	private String telpuQuantity;	

	@Column
	@SerializedName("telpuType")
	private String telpuType;	

	@Column
	private String tipoRechazo;
	
	@Column
	private String fechaFinalizacion;

	@Column
	private String desOtroFallaTp;

	@Column
	private String idsProblemaAjeno;

	@Column
	private String desOtroProblemAjeno;

	@Column
	private String numCabFalla;

	@Column
	private String numCabSinFalla;

	@Column
	private String nomGrantia;

	@Column
	private String nomNoGarantia;

	@Column
	private String nomCliente;

	@Column
	private String ciCliente;

	/**
	 * This primitive boolean defaults to false, so a record built without it reads as unsigned.
	 */
	@Column
	private boolean firmaCliente;

	/**
	 * Unlike the other columns, this one holds an in-memory Android Bitmap rather than text or a
	 * primitive.
	 */
	@Column
	private Bitmap firmaImage;

	@Column
	private String desNoFirma;

	/**
	 * finalizado is a plain flag that this class never ties to fechaFinalizacion. A record can be
	 * marked finished with a null date, or the reverse.
	 */
	@Column
	private boolean finalizado;

	@Column
	private String nivelSen;

	@Column
	private String radBase;

	@Column
	private String lan;

	@Column
	private String log;

	@Column
	private boolean clienteActual;

	@Column
	private boolean comentario;

	@Column
	private String comVisit;

	@Column
	private boolean mantenimientoRutina;

	@Column
	private boolean credito;

	@Column
	private boolean direccionActual;

	@Column
	private String idCod;

	@Column
	private String correo;

	/**
	 * The send flag defaults to false, and idFirmaWS below defaults to 0.
	 */
	@Column
	private boolean envioFirmaWS;

	@Column
	private long idFirmaWS;

	@Column
	private boolean cambioTarifador;

	@Column
	private boolean seleccionCreditoSiNo;

	@Column
	private boolean selecccionDirErroneaSiNo;

	@Column
	private String tipoSen;
	
}
