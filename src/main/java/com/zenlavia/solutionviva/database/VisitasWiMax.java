/*
 * Holds one visit record as a plain mutable bean: private fields, each paired with a getter and
 * setter that read or write it directly, with no checks or conversion. The class-level @Table and
 * the per-field @Column annotations describe its table, and VivaATT_DB passes this class to
 * ConectorDB.generateSQLCreateTable when it creates the schema. Gson @SerializedName annotations
 * fix the JSON keys of the claim, CPE, telpu, visiting and plan fields. toString joins the field
 * values into one line for logging.
 */
package com.zenlavia.solutionviva.database;

import android.graphics.Bitmap;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;
import com.google.gson.annotations.SerializedName;

@Table(schema = Schema.PUBLIC)
public class VisitasWiMax {
	@Column(primary_key = true, auto_incrementing = true)
	private long idVisitWiMax;

	/**
	 * Stored as a plain long column; its annotation declares no key or relation, so any link to
	 * another record is kept only by value.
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
	private String idCod;

	/**
	 * Like every boolean column here, it reads false on a new instance until set.
	 */
	@Column
	private boolean cambioCPE;

	@Column
	private String rutaFotoEstadoSenIni;

	/**
	 * The name is spelled rutaForoEstadoSenFin, and its getter and setter keep that spelling, so
	 * callers must use it as written.
	 */
	@Column
	private String rutaForoEstadoSenFin;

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
	 * Latitude and longitude are kept as strings; nothing in this class parses them or checks
	 * their range.
	 */
	@Column
	private String latitud;

	@Column
	private String longitud;

	/**
	 * Kept as free text; this class enforces no date format.
	 */
	@Column
	private String fechaFinalizacion;

	/**
	 * Holds a reference to an android.graphics.Bitmap rather than a path string like the photo
	 * fields above.
	 */
	@Column
	private Bitmap bmFirmaCliente;

	@Column
	private boolean finalizado;

	/**
	 * The sent flags and the WS ids below are separate fields with separate setters: enviadoFirma
	 * beside idFirmaWS, enviadoFotoEstadoIni beside idFotoEstadoIniWS, enviadoFotoEstadoFin beside
	 * idFotoEstadoFinWS; changing one never changes its partner.
	 */
	@Column
	private boolean enviadoFirma;

	/**
	 * Reads 0 until set, so a value of 0 cannot be told apart from one that was never assigned.
	 */
	@Column
	private long idFirmaWS;

	@Column
	private long idFotoEstadoIniWS;

	@Column
	private boolean enviadoFotoEstadoIni;

	@Column
	private long idFotoEstadoFinWS;

	@Column
	private boolean enviadoFotoEstadoFin;

	@Column
	private boolean seleccionIndoorOutdoor;

	@Column
	private String comentario;

	/**
	 * Returns the stored key as is, which is 0 unless setIdVisitWiMax was called.
	 */
	public long getIdVisitWiMax() {
		return idVisitWiMax;
	}

	/**
	 * Stores any long without checks, including 0 or negative values.
	 */
	public void setIdVisitWiMax(long idVisitWiMax) {
		this.idVisitWiMax = idVisitWiMax;
	}

	public long getIdTrabajo() {
		return idTrabajo;
	}

	public void setIdTrabajo(long idTrabajo) {
		this.idTrabajo = idTrabajo;
	}

	public String getClaimFailure() {
		return claimFailure;
	}

	/**
	 * Like every String setter here, it stores null or an empty string exactly as given.
	 */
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

	public String getIdCod() {
		return idCod;
	}

	public void setIdCod(String idCod) {
		this.idCod = idCod;
	}

	public boolean isCambioCPE() {
		return cambioCPE;
	}

	public void setCambioCPE(boolean cambioCPE) {
		this.cambioCPE = cambioCPE;
	}

	public String getRutaFotoEstadoSenIni() {
		return rutaFotoEstadoSenIni;
	}

	public void setRutaFotoEstadoSenIni(String rutaFotoEstadoSenIni) {
		this.rutaFotoEstadoSenIni = rutaFotoEstadoSenIni;
	}

	public String getRutaForoEstadoSenFin() {
		return rutaForoEstadoSenFin;
	}

	public void setRutaForoEstadoSenFin(String rutaForoEstadoSenFin) {
		this.rutaForoEstadoSenFin = rutaForoEstadoSenFin;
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

	/**
	 * Returns the same Bitmap reference that was stored, not a copy.
	 */
	public Bitmap getBmFirmaCliente() {
		return bmFirmaCliente;
	}

	/**
	 * Keeps the caller's reference, so later changes to that bitmap are seen through this object
	 * too.
	 */
	public void setBmFirmaCliente(Bitmap bmFirmaCliente) {
		this.bmFirmaCliente = bmFirmaCliente;
	}

	public boolean isFinalizado() {
		return finalizado;
	}

	/**
	 * Only changes the flag; no other field is touched when a visit is marked finished.
	 */
	public void setFinalizado(boolean finalizado) {
		this.finalizado = finalizado;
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

	public long getIdFotoEstadoIniWS() {
		return idFotoEstadoIniWS;
	}

	public void setIdFotoEstadoIniWS(long idFotoEstadoIniWS) {
		this.idFotoEstadoIniWS = idFotoEstadoIniWS;
	}

	public boolean isEnviadoFotoEstadoIni() {
		return enviadoFotoEstadoIni;
	}

	public void setEnviadoFotoEstadoIni(boolean enviadoFotoEstadoIni) {
		this.enviadoFotoEstadoIni = enviadoFotoEstadoIni;
	}

	public long getIdFotoEstadoFinWS() {
		return idFotoEstadoFinWS;
	}

	public void setIdFotoEstadoFinWS(long idFotoEstadoFinWS) {
		this.idFotoEstadoFinWS = idFotoEstadoFinWS;
	}

	public boolean isEnviadoFotoEstadoFin() {
		return enviadoFotoEstadoFin;
	}

	public void setEnviadoFotoEstadoFin(boolean enviadoFotoEstadoFin) {
		this.enviadoFotoEstadoFin = enviadoFotoEstadoFin;
	}

	public String getNumOdeco() {
		return numOdeco;
	}

	public void setNumOdeco(String numOdeco) {
		this.numOdeco = numOdeco;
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

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	public boolean isSeleccionIndoorOutdoor() {
		return seleccionIndoorOutdoor;
	}

	public void setSeleccionIndoorOutdoor(boolean seleccionIndoorOutdoor) {
		this.seleccionIndoorOutdoor = seleccionIndoorOutdoor;
	}

	@Override
	public String toString() {
		// String concatenation turns each null field into the text null, so the result is built
		// even for a fresh, unfilled instance.
		return "VisitasWiMax [idVisitWiMax=" + idVisitWiMax + ", idTrabajo=" + idTrabajo + ", claimFailure=" + claimFailure + ", claimProblem=" + claimProblem + ", claimType=" + claimType + ", cpeMac="
				+ cpeMac + ", cpeModel=" + cpeModel + ", cpeSerial=" + cpeSerial + ", idClaim=" + idClaim + ", madeForm=" + madeForm + ", numOdeco=" + numOdeco + ", serviceIdentifier=" + serviceIdentifier
				+ ", tacState=" + tacState + ", telpuEquipment=" + telpuEquipment + ", telpuError=" + telpuError + ", telpuOpeningDays=" + telpuOpeningDays + ", telpuOpeningHours=" + telpuOpeningHours + ", telpuQuantity=" + telpuQuantity + ", telpuType=" + telpuType + ", typeConexion=" + typeConexion
				+ ", visitingHours=" + visitingHours + ", visitingHoursObs=" + visitingHoursObs + ", wimaxPlan=" + wimaxPlan + ", idCod=" + idCod + ", cambioCPE=" + cambioCPE + ", rutaFotoEstadoSenIni="
				+ rutaFotoEstadoSenIni + ", rutaForoEstadoSenFin=" + rutaForoEstadoSenFin + ", nomCliente=" + nomCliente + ", ciCliente=" + ciCliente + ", correoCliente=" + correoCliente + ", clienteActual="
				+ clienteActual + ", firmaCliente=" + firmaCliente + ", desFirma=" + desFirma + ", latitud=" + latitud + ", longitud=" + longitud + ", fechaFinalizacion=" + fechaFinalizacion
				+ ", bmFirmaCliente=" + bmFirmaCliente + ", finalizado=" + finalizado + ", enviadoFirma=" + enviadoFirma + ", idFirmaWS=" + idFirmaWS + ", idFotoEstadoIniWS=" + idFotoEstadoIniWS
				+ ", enviadoFotoEstadoIni=" + enviadoFotoEstadoIni + ", idFotoEstadoFinWS=" + idFotoEstadoFinWS + ", enviadoFotoEstadoFin=" + enviadoFotoEstadoFin + "]";
	}
}
