/*
 * Holds one visit record as a plain mutable bean. Its fields are marked as table columns by the
 * annotations on the class and fields, and a subset is tied to fixed JSON keys for Gson. Nothing
 * in the class computes or checks anything: each getter returns its field and each setter
 * overwrites it, so callers decide which fields to fill and in what order. Several values that
 * look related, such as the two signature bitmaps, the two client-name strings and each flag with
 * its "seleccionado" counterpart, live in separate fields that no method keeps in sync. toString
 * is the only method that reads many fields at once.
 */
package com.zenlavia.solutionviva.database;

import android.graphics.Bitmap;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;
import com.google.gson.annotations.SerializedName;

@Table(schema = Schema.PUBLIC)
public class VisitasLDGSM
{
	/**
	 * Declared as the primary key with auto-incrementing set, and it is the only field so marked.
	 * A freshly constructed instance holds 0 here until something assigns it through
	 * setIdVisitaLdGsm.
	 */
	@Column(primary_key = true, auto_incrementing = true)
	private long idVisitaLdGsm;

	/**
	 * Plain long column with no JSON name attached. It defaults to 0, so reading this object alone
	 * cannot tell a stored 0 from a value that was never set.
	 */
	@Column
	private long idTrabajo;
	
	@Column
	@SerializedName("claimFailure")
	private String claimFailure;
	
	@Column
	@SerializedName("claimProblem")
	private String claimProblem;
	
	@Column
	@SerializedName("claimType")
	private String claimType;
	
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
	@SerializedName("idClaim")
	private String idClaim;
	
	@Column
	@SerializedName("madeForm")
	private String madeForm;
	
	@Column
	@SerializedName("numOdeco")
	private String numOdeco;
	
	@Column
	@SerializedName("serviceIdentifier")
	private String serviceIdentifier;
	
	@Column
	@SerializedName("tacState")
	private String tacState;
	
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
	
	/**
	 * Kept as a String even though the name suggests a count. A value such as "3" is neither
	 * parsed nor range-checked here, so callers that need a number must convert it themselves and
	 * handle null or non-numeric text.
	 */
	@Column
	@SerializedName("telpuQuantity")
	private String telpuQuantity;
	
	@Column
	@SerializedName("telpuType")
	private String telpuType;
	
	@Column
	@SerializedName("typeConexion")
	private String typeConexion;
	
	@Column
	@SerializedName("visitingHours")
	private String visitingHours;
	
	@Column
	@SerializedName("visitingHoursObs")
	private String visitingHoursObs;
	
	@Column
	@SerializedName("wimaxPlan")
	private String wimaxPlan;
	
	@Column
	@SerializedName("form")
	private String form;
	
	/**
	 * First field after the block of JSON-keyed fields. Like every String field, it starts as
	 * null, not as an empty string.
	 */
	@Column
	private String idCod;
	
	/**
	 * enviadoFirma and idFirmaWS are independent columns. Setting the flag to true does not assign
	 * an id, and an id of 0 is also what a record holds when nothing has been set.
	 */
	@Column
	private boolean enviadoFirma;

	@Column
	private long idFirmaWS;
		
	@Column
	private boolean cambioTarifador;

	@Column
	private boolean existenCartillas;
	
	@Column
	private boolean reemplazo;
	
	@Column
	private boolean cambioDelegado;
	
	@Column
	private boolean cambioUbicacionCabina;
	
	@Column
	private boolean existeOtrosOperadores;
	
	@Column
	private String nombresOperadores;
	
	@Column
	private boolean notaConstancia;
	
	/**
	 * nomCliente here and nombreCliente further down are two separate columns, each with its own
	 * getter and setter. Writing one leaves the other unchanged, so code that reads a client name
	 * must use the same field its writer used.
	 */
	@Column
	private String nomCliente;

	@Column
	private String ciCliente;
	
	@Column
	private String correoCliente;

	/**
	 * No method derives firmaCliente from imagenFirma or bmFirmaCliente. It can be true while both
	 * bitmaps are null, or false while one of them is set.
	 */
	@Column
	private boolean firmaCliente;

	/**
	 * The setter stores the Bitmap reference it is given without making a copy. A caller that
	 * later recycles or mutates that bitmap therefore changes what this object holds.
	 */
	@Column
	private Bitmap imagenFirma;

	@Column
	private String desFirma;

	/**
	 * Signal-related values are kept as free text; nivelSen and tipoSen are separate columns and
	 * no code here checks one against the other.
	 */
	@Column
	private String nivelSen;
	
	@Column
	private String radioBase;

	/**
	 * Coordinates are kept as text, so a reading such as "-16.5" is stored exactly as given. No
	 * conversion, range check or locale handling happens in this class.
	 */
	@Column
	private String latitud;

	@Column
	private String longitud;

	/**
	 * The finish date is a String with no format enforced by its setter. The finished flag lives
	 * separately in finalizado, and neither field changes when the other is set.
	 */
	@Column
	private String fechafinalizacion;
	
	@Column
	private String nombreCliente;
	
	/**
	 * enviadoWS and idWS form another flag-and-id pair with no link in code. They default to false
	 * and 0.
	 */
	@Column
	private boolean enviadoWS;

	@Column
	private long idWS;
	
	@Column
	private boolean clienteActual;
	
	@Column
	private boolean finalizado;

	@Column
	private boolean cambioEquipo;
	
	@Column
	private String comentario;
	
	/**
	 * Second Bitmap column, separate from imagenFirma and also stored by reference. toString
	 * prints each bitmap through the Bitmap object's own toString, which describes the object
	 * rather than its pixels.
	 */
	@Column
	private Bitmap bmFirmaCliente;
	
	/**
	 * The six seleccionado flags sit beside the plain flags declared earlier but are separate
	 * columns. For example, calling setReemplazo(true) leaves seleccionadoReemplazo false, and the
	 * reverse also holds.
	 */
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
	
	/**
	 * Last declared column. It has a getter and a setter like the others but is not printed by
	 * toString.
	 */
	@Column
	private String tipoSen;

	/**
	 * Leaves every field at its Java default: false for booleans, 0 for longs, and null for
	 * Strings and Bitmaps. When Gson builds an instance through this no-argument constructor, any
	 * field missing from the JSON keeps that default.
	 */
	public VisitasLDGSM() {
	}

	public long getIdVisitaLdGsm() {
		return idVisitaLdGsm;
	}

	/**
	 * Overwrites the key unconditionally, even for an object whose row already exists. Nothing
	 * here rejects 0 or a negative value.
	 */
	public void setIdVisitaLdGsm(long idVisitaLdGsm) {
		this.idVisitaLdGsm = idVisitaLdGsm;
	}

	public long getIdTrabajo() {
		return idTrabajo;
	}

	public void setIdTrabajo(long idTrabajo) {
		this.idTrabajo = idTrabajo;
	}
	
	/**
	 * Every boolean field is exposed with an "is" getter and every other field with a "get"
	 * getter. Keep that pattern when adding fields so that accessor-based tools still find the
	 * property by its field name.
	 */
	public boolean isCambioTarifador() {
		return cambioTarifador;
	}

	public void setCambioTarifador(boolean cambioTarifador) {
		this.cambioTarifador = cambioTarifador;
	}

	public boolean isExistenCartillas() {
		return existenCartillas;
	}

	public void setExistenCartillas(boolean existenCartillas) {
		this.existenCartillas = existenCartillas;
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

	public boolean isCambioUbicacionCabina() {
		return cambioUbicacionCabina;
	}

	public void setCambioUbicacionCabina(boolean cambioUbicacionCabina) {
		this.cambioUbicacionCabina = cambioUbicacionCabina;
	}

	public boolean isExisteOtrosOperadores() {
		return existeOtrosOperadores;
	}

	public void setExisteOtrosOperadores(boolean existeOtrosOperadores) {
		this.existeOtrosOperadores = existeOtrosOperadores;
	}

	public String getNombresOperadores() {
		return nombresOperadores;
	}

	public void setNombresOperadores(String nombresOperadores) {
		this.nombresOperadores = nombresOperadores;
	}

	public boolean isNotaConstancia() {
		return notaConstancia;
	}

	public void setNotaConstancia(boolean notaConstancia) {
		this.notaConstancia = notaConstancia;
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

	public boolean isFirmaCliente() {
		return firmaCliente;
	}

	public void setFirmaCliente(boolean firmaCliente) {
		this.firmaCliente = firmaCliente;
	}

	public Bitmap getImagenFirma() {
		return imagenFirma;
	}

	public void setImagenFirma(Bitmap imagenFirma) {
		this.imagenFirma = imagenFirma;
	}

	public String getDesFirma() {
		return desFirma;
	}

	public void setDesFirma(String desFirma) {
		this.desFirma = desFirma;
	}

	public String getNivelSen() {
		return nivelSen;
	}

	public void setNivelSen(String nivelSen) {
		this.nivelSen = nivelSen;
	}

	public String getRadioBase() {
		return radioBase;
	}

	public void setRadioBase(String radioBase) {
		this.radioBase = radioBase;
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

	public String getFechafinalizacion() {
		return fechafinalizacion;
	}

	public void setFechafinalizacion(String fechafinalizacion) {
		this.fechafinalizacion = fechafinalizacion;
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

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getIdCod() {
		return idCod;
	}

	public void setIdCod(String idCod) {
		this.idCod = idCod;
	}

	public String getNombreCliente() {
		return nombreCliente;
	}

	public void setNombreCliente(String nombreCliente) {
		this.nombreCliente = nombreCliente;
	}

	public boolean isEnviadoWS() {
		return enviadoWS;
	}

	public void setEnviadoWS(boolean enviadoWS) {
		this.enviadoWS = enviadoWS;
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

	public boolean isFinalizado() {
		return finalizado;
	}

	public void setFinalizado(boolean finalizado) {
		this.finalizado = finalizado;
	}

	public boolean isCambioEquipo() {
		return cambioEquipo;
	}

	public void setCambioEquipo(boolean cambioEquipo) {
		this.cambioEquipo = cambioEquipo;
	}

	public boolean isEnviadoFirma() {
		return enviadoFirma;
	}

	public void setEnviadoFirma(boolean enviadoFirma) {
		this.enviadoFirma = enviadoFirma;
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

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	public String getTipoSen() {
		return tipoSen;
	}

	public void setTipoSen(String tipoSen) {
		this.tipoSen = tipoSen;
	}

	/**
	 * Builds the text by string concatenation, following the field declaration order from
	 * idVisitaLdGsm through cambioEquipo; null Strings and Bitmaps print as "null". It omits
	 * comentario, tipoSen and all six seleccionado flags, so a newly added field appears here only
	 * if it is appended by hand.
	 */
	@Override
	public String toString() {
		return "VisitasLDGSM [idVisitaLdGsm=" + idVisitaLdGsm + ", idTrabajo="
				+ idTrabajo + ", claimFailure=" + claimFailure
				+ ", claimProblem=" + claimProblem + ", claimType=" + claimType
				+ ", cpeMac=" + cpeMac + ", cpeModel=" + cpeModel
				+ ", cpeSerial=" + cpeSerial + ", idClaim=" + idClaim
				+ ", madeForm=" + madeForm + ", numOdeco=" + numOdeco
				+ ", serviceIdentifier=" + serviceIdentifier + ", tacState="
				+ tacState + ", telpuEquipment=" + telpuEquipment
				+ ", telpuError=" + telpuError + ", telpuOpeningDays="
				+ telpuOpeningDays + ", telpuOpeningHours=" + telpuOpeningHours
				+ ", telpuQuantity=" + telpuQuantity + ", telpuType="
				+ telpuType + ", typeConexion=" + typeConexion
				+ ", visitingHours=" + visitingHours + ", visitingHoursObs="
				+ visitingHoursObs + ", wimaxPlan=" + wimaxPlan + ", form="
				+ form + ", idCod=" + idCod + ", enviadoFirma=" + enviadoFirma
				+ ", idFirmaWS=" + idFirmaWS + ", cambioTarifador="
				+ cambioTarifador + ", existenCartillas=" + existenCartillas
				+ ", reemplazo=" + reemplazo + ", cambioDelegado="
				+ cambioDelegado + ", cambioUbicacionCabina="
				+ cambioUbicacionCabina + ", existeOtrosOperadores="
				+ existeOtrosOperadores + ", nombresOperadores="
				+ nombresOperadores + ", notaConstancia=" + notaConstancia
				+ ", nomCliente=" + nomCliente + ", ciCliente=" + ciCliente
				+ ", correoCliente=" + correoCliente + ", firmaCliente="
				+ firmaCliente + ", imagenFirma=" + imagenFirma
				+ ", desFirma=" + desFirma + ", nivelSen=" + nivelSen
				+ ", radioBase=" + radioBase + ", latitud=" + latitud
				+ ", longitud=" + longitud + ", fechafinalizacion="
				+ fechafinalizacion + ", nombreCliente=" + nombreCliente
				+ ", enviadoWS=" + enviadoWS + ", idWS=" + idWS
				+ ", clienteActual=" + clienteActual + ", bmFirmaCliente="
				+ bmFirmaCliente + ", finalizado=" + finalizado
				+ ", cambioEquipo=" + cambioEquipo + "]";
	}	

}
