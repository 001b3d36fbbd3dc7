/*
 * Holds one visit record as a flat bean whose fields are all annotated as table columns for the
 * project's database library, and 22 of them also carry Gson JSON names. Callers fill it through
 * setters and read it through getters. Each accessor reads or writes exactly one field, with no
 * checking, conversion or linking between values. Until set, strings are null, booleans false and
 * longs 0. toString is the only method that reads several fields at once.
 */
package com.zenlavia.solutionviva.database;

import android.graphics.Bitmap;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;
import com.google.gson.annotations.SerializedName;

@Table(schema=Schema.PUBLIC)
public class VisitasVsatLD {
	
	/**
	 * The only field flagged primary_key and auto_incrementing. A freshly constructed instance
	 * holds 0 here until something assigns it.
	 */
	@Column(primary_key=true, auto_incrementing=true)
	private long idVisitaVsatLD;
	
	@Column
	private long idTrabajo;
	
	@Column @SerializedName("claimFailure")
	private String claimFailure;
	
	@Column @SerializedName("claimProblem")
	private String claimProblem;
	
	@Column @SerializedName("claimType")
	private String claimType;
	
	@Column @SerializedName("cpeMac")
	private String cpeMac;
	
	@Column @SerializedName("cpeModel")
	private String cpeModel;
	
	@Column @SerializedName("cpeSerial")
	private String cpeSerial;
	
	@Column @SerializedName("idClaim")
	private String idClaim;
	
	@Column @SerializedName("madeForm")
	private String madeForm;
	
	@Column @SerializedName("numOdeco")
	private String numOdeco;
	
	@Column @SerializedName("serviceIdentifier")
	private String serviceIdentifier;
	
	@Column @SerializedName("tacState")
	private String tacState;
	
	@Column @SerializedName("telpuEquipment")
	private String telpuEquipment;
	
	@Column @SerializedName("telpuError")
	private String telpuError;
	
	@Column @SerializedName("telpuOpeningDays")
	private String telpuOpeningDays;
	
	@Column @SerializedName("telpuOpeningHours")
	private String telpuOpeningHours;
	
	/**
	 * Held as text even where a count might be expected. Nothing in this class parses it, so an
	 * empty or non-numeric value is stored exactly as given.
	 */
	@Column @SerializedName("telpuQuantity")
	private String telpuQuantity;
	
	@Column @SerializedName("telpuType")
	private String telpuType;
	
	@Column @SerializedName("typeConexion")
	private String typeConexion;
	
	@Column @SerializedName("visitingHours")
	private String visitingHours;
	
	@Column @SerializedName("visitingHoursObs")
	private String visitingHoursObs;
	
	@Column @SerializedName("wimaxPlan")
	private String wimaxPlan;
	
	/**
	 * The last field with a Gson name. In toString it is printed right after wimaxPlan, before
	 * idCod, matching this declaration order.
	 */
	@Column @SerializedName("form")
	private String form;
	
	@Column
	private String idCod;
	
	/**
	 * These status and reading fields are kept as raw strings. No unit, range or format is
	 * enforced by any method here.
	 */
	@Column
	private String sqf;
	
	@Column
	private String es_no;
	
	@Column
	private String buc_rx_power;
	
	@Column
	private String rx_status;
	
	@Column
	private String tx_status;
	
	@Column
	private String soft_status;
	
	@Column
	private String service_status;
	
	@Column
	private String tcp_aceleration_status;
	
	/**
	 * A plain boolean defaulting to false. It is stored apart from
	 * seleccionadoFotovolcaitaEnergia, and setting one never changes the other.
	 */
	@Column
	private boolean fotovolcaita;
	
	@Column
	private boolean energiaComercialLocalidad;
	
	@Column
	private String nombreEmpresa;
	
	@Column
	private boolean energiaComercialAC;
	
	@Column
	private boolean existenCartillaMaterial;
	
	@Column
	private boolean reemplazo;
	
	@Column
	private boolean cambioDelegado;
	
	@Column
	private boolean cambioCabina;
	
	@Column 
	private boolean otrosOperadores;
	
	/**
	 * Free text stored independently of the otrosOperadores flag. A record may hold names while
	 * the flag is false, or the reverse, because no method compares them.
	 */
	@Column
	private String  nombresOperadores;
	
	@Column
	private boolean seDejoNota;
	
	@Column
	private String nombreCliente;
	
	@Column
	private String correoCliente;
	
	@Column
	private String ciCliente;
	
	/**
	 * firmaCliente, desFirma and bmFirmaCliente are three separate fields. Setting the flag does
	 * not require or create a bitmap.
	 */
	@Column
	private boolean firmaCliente;
	
	@Column
	private String desFirma;
	
	/**
	 * enviadoWS and idWS are independent. Flipping the flag leaves idWS at whatever value it
	 * holds, 0 by default.
	 */
	@Column
	private boolean enviadoWS;
	
	@Column
	private long idWS;
	
	@Column
	private boolean clienteActual;
	
	/**
	 * Separate from enviadoWS, so the record and its signature each keep their own sent flag and
	 * their own id (idFirmaWS).
	 */
	@Column
	private boolean firmaEnviadoWS;
	
	/**
	 * An Android Bitmap object held by reference in a column-annotated field. How it is persisted
	 * is left to the database library.
	 */
	@Column
	private Bitmap bmFirmaCliente;
	
	@Column
	private long idFirmaWS;
	
	/**
	 * finalizado and fechaFinalizacion are not kept in step here. Marking the record finished does
	 * not fill in the date, and setting the date does not set the flag.
	 */
	@Column
	private boolean finalizado;
	
	/**
	 * Coordinates are kept as strings, so no numeric range check or parsing happens in this class.
	 */
	@Column
	private String latitud;
	
	@Column
	private String longitud;
	
	@Column
	private String fechaFinalizacion;
	
	/**
	 * Begins eight seleccionado booleans. Each sits beside a similarly named value flag above but
	 * is read and written on its own.
	 */
	@Column
	private boolean seleccionadoFotovolcaitaEnergia;
	
	@Column
	private boolean seleccionadoExisteCartilla;
	
	@Column
	private boolean seleccionadoReemplazo;
	
	@Column
	private boolean seleccionadoCambioDelegado;
	
	@Column
	private boolean seleccionadoCambioUbiCabina;
	
	@Column
	private boolean seleccionadoOtroOperador;
	
	@Column
	private boolean seleccionadoDejoNota;
	
	@Column
	private boolean seleccionadoEnergiaComercialAC;
	
	/**
	 * The last column. Like the eight seleccionado flags, it is not included in toString output.
	 */
	@Column
	private String comentario;
	
	

	/**
	 * Returns the key field as stored, 0 for a new instance.
	 */
	public long getIdVisitaVsatLD() {
		return idVisitaVsatLD;
	}

	/**
	 * Overwrites the field marked as primary key with no check, so any long value, including 0 or
	 * a negative one, is accepted.
	 */
	public void setIdVisitaVsatLD(long idVisitaVsatLD) {
		this.idVisitaVsatLD = idVisitaVsatLD;
	}

	public long getIdTrabajo() {
		return idTrabajo;
	}

	public void setIdTrabajo(long idTrabajo) {
		this.idTrabajo = idTrabajo;
	}

	public String getSqf() {
		return sqf;
	}

	/**
	 * Setters such as this store the reference they receive, including null. A later getter
	 * returns that same reference.
	 */
	public void setSqf(String sqf) {
		this.sqf = sqf;
	}

	public String getEs_no() {
		return es_no;
	}

	public void setEs_no(String es_no) {
		this.es_no = es_no;
	}
	

	public String getBuc_rx_power() {
		return buc_rx_power;
	}

	public void setBuc_rx_power(String buc_rx_power) {
		this.buc_rx_power = buc_rx_power;
	}

	public String getRx_status() {
		return rx_status;
	}

	public void setRx_status(String rx_status) {
		this.rx_status = rx_status;
	}

	public String getTx_status() {
		return tx_status;
	}

	public void setTx_status(String tx_status) {
		this.tx_status = tx_status;
	}

	public String getSoft_status() {
		return soft_status;
	}

	public void setSoft_status(String soft_status) {
		this.soft_status = soft_status;
	}

	public String getService_status() {
		return service_status;
	}

	public void setService_status(String service_status) {
		this.service_status = service_status;
	}

	public String getTcp_aceleration_status() {
		return tcp_aceleration_status;
	}

	public void setTcp_aceleration_status(String tcp_aceleration_status) {
		this.tcp_aceleration_status = tcp_aceleration_status;
	}

	/**
	 * Boolean accessors use the is prefix, while String and long accessors use get.
	 */
	public boolean isFotovolcaita() {
		return fotovolcaita;
	}

	public void setFotovolcaita(boolean fotovolcaita) {
		this.fotovolcaita = fotovolcaita;
	}

	public boolean isEnergiaComercialLocalidad() {
		return energiaComercialLocalidad;
	}

	public void setEnergiaComercialLocalidad(boolean energiaComercialLocalidad) {
		this.energiaComercialLocalidad = energiaComercialLocalidad;
	}

	public String getNombreEmpresa() {
		return nombreEmpresa;
	}

	public void setNombreEmpresa(String nombreEmpresa) {
		this.nombreEmpresa = nombreEmpresa;
	}

	public boolean isEnergiaComercialAC() {
		return energiaComercialAC;
	}

	public void setEnergiaComercialAC(boolean energiaComercialAC) {
		this.energiaComercialAC = energiaComercialAC;
	}

	public boolean isExistenCartillaMaterial() {
		return existenCartillaMaterial;
	}

	public void setExistenCartillaMaterial(boolean existenCartillaMaterial) {
		this.existenCartillaMaterial = existenCartillaMaterial;
	}

	public boolean isReemplazo() {
		return reemplazo;
	}

	public void setReemplazo(boolean reemplazo) {
		this.reemplazo = reemplazo;
	}

	public boolean isCambioDelegado() {
		return cambioDelegado;
	}

	public void setCambioDelegado(boolean cambioDelegado) {
		this.cambioDelegado = cambioDelegado;
	}

	public boolean isCambioCabina() {
		return cambioCabina;
	}

	public void setCambioCabina(boolean cambioCabina) {
		this.cambioCabina = cambioCabina;
	}

	public boolean isOtrosOperadores() {
		return otrosOperadores;
	}

	public void setOtrosOperadores(boolean otrosOperadores) {
		this.otrosOperadores = otrosOperadores;
	}

	public String getNombresOperadores() {
		return nombresOperadores;
	}

	public void setNombresOperadores(String nombresOperadores) {
		this.nombresOperadores = nombresOperadores;
	}

	public boolean isSeDejoNota() {
		return seDejoNota;
	}

	public void setSeDejoNota(boolean seDejoNota) {
		this.seDejoNota = seDejoNota;
	}

	public String getNombreCliente() {
		return nombreCliente;
	}

	/**
	 * Client fields accept any string. Empty, null or unformatted values are stored unchanged.
	 */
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

	public boolean isEnviadoWS() {
		return enviadoWS;
	}

	/**
	 * Only sets the flag. idWS must be set through its own setter.
	 */
	public void setEnviadoWS(boolean enviadoWS) {
		this.enviadoWS = enviadoWS;
	}

	public long getIdWS() {
		return idWS;
	}

	public void setIdWS(long idWS) {
		this.idWS = idWS;
	}

	public boolean isFirmaEnviadoWS() {
		return firmaEnviadoWS;
	}

	public void setFirmaEnviadoWS(boolean firmaEnviadoWS) {
		this.firmaEnviadoWS = firmaEnviadoWS;
	}

	/**
	 * Returns the stored Bitmap reference itself, so changes made to that bitmap by a caller are
	 * seen through this object too.
	 */
	public Bitmap getBmFirmaCliente() {
		return bmFirmaCliente;
	}

	/**
	 * Replaces the reference only. Setting null clears it without touching firmaCliente or
	 * desFirma.
	 */
	public void setBmFirmaCliente(Bitmap bmFirmaCliente) {
		this.bmFirmaCliente = bmFirmaCliente;
	}

	public long getIdFirmaWS() {
		return idFirmaWS;
	}

	public void setIdFirmaWS(long idFirmaWS) {
		this.idFirmaWS = idFirmaWS;
	}
	
	
	public boolean isFinalizado() {
		return finalizado;
	}

	/**
	 * Does not stamp fechaFinalizacion. That field has its own setter.
	 */
	public void setFinalizado(boolean finalizado) {
		this.finalizado = finalizado;
	}

	
	public boolean isClienteActual() {
		return clienteActual;
	}

	public void setClienteActual(boolean clienteActual) {
		this.clienteActual = clienteActual;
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

	/**
	 * Stores the date text exactly as passed. No format is checked or produced here.
	 */
	public void setFechaFinalizacion(String fechaFinalizacion) {
		this.fechaFinalizacion = fechaFinalizacion;
	}
	
	

	public String getClaimFailure() {
		return claimFailure;
	}

	public void setClaimFailure(String claimFailure) {
		this.claimFailure = claimFailure;
	}

	public String getClaimProblem() {
		return claimProblem;
	}

	public void setClaimProblem(String claimProblem) {
		this.claimProblem = claimProblem;
	}

	public String getClaimType() {
		return claimType;
	}

	public void setClaimType(String claimType) {
		this.claimType = claimType;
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

	public String getIdClaim() {
		return idClaim;
	}

	public void setIdClaim(String idClaim) {
		this.idClaim = idClaim;
	}

	public String getMadeForm() {
		return madeForm;
	}

	public void setMadeForm(String madeForm) {
		this.madeForm = madeForm;
	}

	public String getNumOdeco() {
		return numOdeco;
	}

	public void setNumOdeco(String numOdeco) {
		this.numOdeco = numOdeco;
	}

	public String getServiceIdentifier() {
		return serviceIdentifier;
	}

	public void setServiceIdentifier(String serviceIdentifier) {
		this.serviceIdentifier = serviceIdentifier;
	}

	public String getTacState() {
		return tacState;
	}

	public void setTacState(String tacState) {
		this.tacState = tacState;
	}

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

	/**
	 * A value like "3" or "three" is accepted equally, since the field is a String.
	 */
	public void setTelpuQuantity(String telpuQuantity) {
		this.telpuQuantity = telpuQuantity;
	}

	public String getTelpuType() {
		return telpuType;
	}

	public void setTelpuType(String telpuType) {
		this.telpuType = telpuType;
	}

	public String getTypeConexion() {
		return typeConexion;
	}

	public void setTypeConexion(String typeConexion) {
		this.typeConexion = typeConexion;
	}

	public String getVisitingHours() {
		return visitingHours;
	}

	public void setVisitingHours(String visitingHours) {
		this.visitingHours = visitingHours;
	}

	public String getVisitingHoursObs() {
		return visitingHoursObs;
	}

	public void setVisitingHoursObs(String visitingHoursObs) {
		this.visitingHoursObs = visitingHoursObs;
	}

	public String getWimaxPlan() {
		return wimaxPlan;
	}

	public void setWimaxPlan(String wimaxPlan) {
		this.wimaxPlan = wimaxPlan;
	}


	public String getIdCod() {
		return idCod;
	}

	/**
	 * idCod has no Gson name, unlike form below it. So its JSON key follows the Gson instance's
	 * field naming.
	 */
	public void setIdCod(String idCod) {
		this.idCod = idCod;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}
	
	
	
	

	public boolean isSeleccionadoFotovolcaitaEnergia() {
		return seleccionadoFotovolcaitaEnergia;
	}

	/**
	 * Writes only the selection flag. fotovolcaita and energiaComercialLocalidad are left as they
	 * were.
	 */
	public void setSeleccionadoFotovolcaitaEnergia(boolean seleccionadoFotovolcaitaEnergia) {
		this.seleccionadoFotovolcaitaEnergia = seleccionadoFotovolcaitaEnergia;
	}
	
	

	public boolean isSeleccionadoExisteCartilla() {
		return seleccionadoExisteCartilla;
	}

	public void setSeleccionadoExisteCartilla(boolean seleccionadoExisteCartilla) {
		this.seleccionadoExisteCartilla = seleccionadoExisteCartilla;
	}
	
	

	public boolean isSeleccionadoReemplazo() {
		return seleccionadoReemplazo;
	}

	public void setSeleccionadoReemplazo(boolean seleccionadoReemplazo) {
		this.seleccionadoReemplazo = seleccionadoReemplazo;
	}
	
	

	public boolean isSeleccionadoCambioDelegado() {
		return seleccionadoCambioDelegado;
	}

	public void setSeleccionadoCambioDelegado(boolean seleccionadoCambioDelegado) {
		this.seleccionadoCambioDelegado = seleccionadoCambioDelegado;
	}
	
	

	public boolean isSeleccionadoCambioUbiCabina() {
		return seleccionadoCambioUbiCabina;
	}

	public void setSeleccionadoCambioUbiCabina(boolean seleccionadoCambioUbiCabina) {
		this.seleccionadoCambioUbiCabina = seleccionadoCambioUbiCabina;
	}
	
	

	public boolean isSeleccionadoOtroOperador() {
		return seleccionadoOtroOperador;
	}

	public void setSeleccionadoOtroOperador(boolean seleccionadoOtroOperador) {
		this.seleccionadoOtroOperador = seleccionadoOtroOperador;
	}
	
	

	public boolean isSeleccionadoDejoNota() {
		return seleccionadoDejoNota;
	}

	public void setSeleccionadoDejoNota(boolean seleccionadoDejoNota) {
		this.seleccionadoDejoNota = seleccionadoDejoNota;
	}
	
	

	public boolean isSeleccionadoEnergiaComercialAC() {
		return seleccionadoEnergiaComercialAC;
	}

	/**
	 * The last of the eight selection setters. Like the others, it has no link to the matching
	 * value flag, energiaComercialAC.
	 */
	public void setSeleccionadoEnergiaComercialAC(boolean seleccionadoEnergiaComercialAC) {
		this.seleccionadoEnergiaComercialAC = seleccionadoEnergiaComercialAC;
	}
	
	

	public String getComentario() {
		return comentario;
	}

	/**
	 * Accepts null or any text. The value is persisted as a column but never appears in toString.
	 */
	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	/**
	 * Builds a bracketed name=value list using Java string concatenation. Null strings print as
	 * "null", booleans as true or false, and the Bitmap as its own toString form rather than pixel
	 * data.
	 */
	@Override
	public String toString() {
		// Prints fields in declaration order from idVisitaVsatLD through fechaFinalizacion,
		// skipping the eight seleccionado flags and comentario. A new field must be added here by
		// hand to appear.
		return "VisitasVsatLD [idVisitaVsatLD=" + idVisitaVsatLD
				+ ", idTrabajo=" + idTrabajo + ", claimFailure="
				+ claimFailure + ", claimProblem=" + claimProblem
				+ ", claimType=" + claimType + ", cpeMac=" + cpeMac
				+ ", cpeModel=" + cpeModel + ", cpeSerial=" + cpeSerial
				+ ", idClaim=" + idClaim + ", madeForm=" + madeForm
				+ ", numOdeco=" + numOdeco + ", serviceIdentifier="
				+ serviceIdentifier + ", tacState=" + tacState
				+ ", telpuEquipment=" + telpuEquipment + ", telpuError="
				+ telpuError + ", telpuOpeningDays=" + telpuOpeningDays
				+ ", telpuOpeningHours=" + telpuOpeningHours
				+ ", telpuQuantity=" + telpuQuantity + ", telpuType="
				+ telpuType + ", typeConexion=" + typeConexion
				+ ", visitingHours=" + visitingHours + ", visitingHoursObs="
				+ visitingHoursObs + ", wimaxPlan=" + wimaxPlan + ", form="
				+ form + ", idCod=" + idCod + ", sqf=" + sqf + ", es_no="
				+ es_no + ", buc_rx_power=" + buc_rx_power + ", rx_status="
				+ rx_status + ", tx_status=" + tx_status + ", soft_status="
				+ soft_status + ", service_status=" + service_status
				+ ", tcp_aceleration_status=" + tcp_aceleration_status
				+ ", fotovolcaita=" + fotovolcaita
				+ ", energiaComercialLocalidad=" + energiaComercialLocalidad
				+ ", nombreEmpresa=" + nombreEmpresa + ", energiaComercialAC="
				+ energiaComercialAC + ", existenCartillaMaterial="
				+ existenCartillaMaterial + ", reemplazo=" + reemplazo
				+ ", cambioDelegado=" + cambioDelegado + ", cambioCabina="
				+ cambioCabina + ", otrosOperadores=" + otrosOperadores
				+ ", nombresOperadores=" + nombresOperadores + ", seDejoNota="
				+ seDejoNota + ", nombreCliente=" + nombreCliente
				+ ", correoCliente=" + correoCliente + ", ciCliente="
				+ ciCliente + ", firmaCliente=" + firmaCliente + ", desFirma="
				+ desFirma + ", enviadoWS=" + enviadoWS + ", idWS=" + idWS
				+ ", clienteActual=" + clienteActual + ", firmaEnviadoWS="
				+ firmaEnviadoWS + ", bmFirmaCliente=" + bmFirmaCliente
				+ ", idFirmaWS=" + idFirmaWS + ", finalizado=" + finalizado
				+ ", latitud=" + latitud + ", longitud=" + longitud
				+ ", fechaFinalizacion=" + fechaFinalizacion + "]";
	}
	
	
}
