/*
 * Holds one record of a field visit as a plain mutable bean: each stored value is a private field
 * marked with the project's Column annotation and reached only through a matching getter and
 * setter, and toString prints them all on one line. Setters store the argument as given with no
 * checks, so null, empty or malformed strings are kept unchanged, and no setter updates any other
 * field. Some string fields also carry Gson SerializedName annotations, so the same object can be
 * read from or written to JSON as well as mapped to the table declared on the class.
 */
package com.zenlavia.solutionviva.database;

import android.graphics.Bitmap;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;
import com.google.gson.annotations.SerializedName;

/**
 * The Table annotation comes from the project's own database package and selects the PUBLIC value
 * of its Schema enum. The class declares no constructor, so Java supplies a public no-argument
 * one; adding a constructor with parameters would remove it unless a no-argument one is also
 * written.
 */
@Table(schema = Schema.PUBLIC)
public class VisitLte {
	
	/**
	 * Accessors for the key and the job id sit ahead of the field declarations, which Java allows;
	 * both fields are primitive longs, so a fresh object reports 0 for each until set.
	 */
	public long getIdVisitLte() {
		return idVisitLte;
	}

	public void setIdVisitLte(long idVisitLte) {
		this.idVisitLte = idVisitLte;
	}

	public long getIdTrabajo() {
		return idTrabajo;
	}

	public void setIdTrabajo(long idTrabajo) {
		this.idTrabajo = idTrabajo;
	}
	
	/**
	 * Marked as an auto-incrementing primary key; as a primitive long it cannot hold null, so 0 is
	 * the value a new object carries before any key is assigned to it.
	 */
	@Column(primary_key=true, auto_incrementing=true)
	private long idVisitLte;
	
	/**
	 * A plain column with no key flags; the value is whatever the caller sets, and nothing in this
	 * class checks it against any other record.
	 */
	@Column
	private long idTrabajo;
	
	/**
	 * The SerializedName here repeats the field name, so the JSON key equals what Gson's default
	 * naming would give; it matters on a rename, since it keeps the JSON key fixed while an
	 * unannotated field such as idCod would change its key along with its name.
	 */
	@Column
	@SerializedName("form")
	private String form;
	
	@Column
	private String idCod;
	
	@Column
	private String nomCliente;
	
	@Column
	private String ciCliente;
	
	@Column
	private String correoCliente;
	
	/**
	 * Boolean columns like this one are false on a new object, and nothing here ties firmaCliente
	 * to desFirma, bmFirmaCliente, enviadoFirma or idFirmaWS, so callers must keep them consistent
	 * themselves.
	 */
	@Column
	private boolean firmaCliente;
	
	@Column
	private String desFirma;
	
	@Column
	private String nivelSen;
	
	@Column
	private String radioBase;
	
	/**
	 * Coordinates are kept as text, not numbers, so no parsing, range check or rounding happens
	 * here; a value such as "-12.0464" is stored and returned exactly as given.
	 */
	@Column
	private String latitud;
	
	@Column
	private String longitud;
	
	/**
	 * The finish date is also plain text with no enforced format, so any parsing, comparison or
	 * ordering by date has to happen outside this class.
	 */
	@Column
	private String fechafinalizacion;
	
	@Column
	private boolean finalizado;
	
	@Column
	private boolean clienteActual;
	
	@Column
	private boolean enviadoFirma;
	
	/**
	 * A long, unlike the string ids below, so an unset value reads as 0 rather than null; code
	 * that checks whether this id was set has only 0 to test for.
	 */
	@Column
	private long idFirmaWS;
	
	@Column
	private String comentario;
	
	@Column
	private String tipoSen;
	
	@Column
	private String datoConexion;
	
	/**
	 * From here on, the annotated string fields follow the same pattern as form: each JSON name
	 * equals the field name, so renaming one of these fields in Java leaves its JSON key
	 * unchanged.
	 */
	@Column
	@SerializedName("claimProblem")
	private String claimProblem;
	
	@Column
	@SerializedName("typeConexion")
	private String typeConexion;
	
	@Column
	private String ltePlan;
	
	@Column
	@SerializedName("cpeModel")
	private String cpeModel;
	
	@Column
	@SerializedName("serviceIdentifier")
	private String serviceIdentifier;
	
	@Column
	@SerializedName("claimType")
	private String claimType;
	
	@Column
	@SerializedName("claimFailure")
	private String claimFailure;
	
	@Column
	@SerializedName("visitingHours")
	private String visitingHours;
	
	@Column
	@SerializedName("visitingHoursObs")
	private String visitingHoursObs;
	
	@Column
	@SerializedName("cpeMac")
	private String cpeMac;
	
	@Column
	@SerializedName("idClaim")
	private String idClaim;
	
	@Column
	@SerializedName("madeForm")
	private String madeForm;
	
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
	@SerializedName("wimaxPlan")
	private String wimaxPlan;
	
	@Column
	@SerializedName("telpuType")
	private String telpuType;
	
	/**
	 * comment and comentario are two separate columns; setComment never touches comentario or the
	 * reverse, so a value written through one is not seen through the other.
	 */
	@Column
	private String comment;
	
	/**
	 * changeCpe and selectChangeCpe are independent flags with separate setters; no method here
	 * derives one from the other.
	 */
	@Column
	private boolean changeCpe;
	
	@Column
	private boolean selectChangeCpe;
	
	/**
	 * Each image has three separate fields, a path string, a boolean sent flag and a long id; the
	 * setters update one field at a time, so after a path is set the flag stays false and the id
	 * stays 0 until each is set on its own.
	 */
	@Column
	private String pathImageStateInit;
	
	@Column
	private String pathImageStateEnd;
	
	@Column
	private boolean sendImageStateInit;
	
	@Column
	private boolean sendImageStateEnd;
	
	@Column
	private long idImageStateInit;
	
	@Column
	private long idImageStateEnd;
	
	/**
	 * The getter and setter pass the same Bitmap reference through without copying, so every
	 * holder of this object shares one bitmap instance.
	 */
	@Column
	private Bitmap bmFirmaCliente;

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

	public boolean isFinalizado() {
		return finalizado;
	}

	public void setFinalizado(boolean finalizado) {
		this.finalizado = finalizado;
	}

	public boolean isClienteActual() {
		return clienteActual;
	}

	public void setClienteActual(boolean clienteActual) {
		this.clienteActual = clienteActual;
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

	public String getDatoConexion() {
		return datoConexion;
	}

	public void setDatoConexion(String datoConexion) {
		this.datoConexion = datoConexion;
	}

	public String getClaimProblem() {
		return claimProblem;
	}

	public void setClaimProblem(String claimProblem) {
		this.claimProblem = claimProblem;
	}

	public String getTypeConexion() {
		return typeConexion;
	}

	public void setTypeConexion(String typeConexion) {
		this.typeConexion = typeConexion;
	}

	public String getLtePlan() {
		return ltePlan;
	}

	public void setLtePlan(String ltePlan) {
		this.ltePlan = ltePlan;
	}

	public String getCpeModel() {
		return cpeModel;
	}

	public void setCpeModel(String cpeModel) {
		this.cpeModel = cpeModel;
	}

	public String getServiceIdentifier() {
		return serviceIdentifier;
	}

	public void setServiceIdentifier(String serviceIdentifier) {
		this.serviceIdentifier = serviceIdentifier;
	}

	public String getClaimType() {
		return claimType;
	}

	public void setClaimType(String claimType) {
		this.claimType = claimType;
	}

	public String getClaimFailure() {
		return claimFailure;
	}

	public void setClaimFailure(String claimFailure) {
		this.claimFailure = claimFailure;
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

	public String getCpeMac() {
		return cpeMac;
	}

	public void setCpeMac(String cpeMac) {
		this.cpeMac = cpeMac;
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

	public String getWimaxPlan() {
		return wimaxPlan;
	}

	public void setWimaxPlan(String wimaxPlan) {
		this.wimaxPlan = wimaxPlan;
	}

	public String getTelpuType() {
		return telpuType;
	}

	public void setTelpuType(String telpuType) {
		this.telpuType = telpuType;
	}

	public Bitmap getBmFirmaCliente() {
		return bmFirmaCliente;
	}

	public void setBmFirmaCliente(Bitmap bmFirmaCliente) {
		this.bmFirmaCliente = bmFirmaCliente;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean isChangeCpe() {
		return changeCpe;
	}

	public void setChangeCpe(boolean changeCpe) {
		this.changeCpe = changeCpe;
	}

	public String getPathImageStateInit() {
		return pathImageStateInit;
	}

	public void setPathImageStateInit(String pathImageStateInit) {
		this.pathImageStateInit = pathImageStateInit;
	}

	public String getPathImageStateEnd() {
		return pathImageStateEnd;
	}

	public void setPathImageStateEnd(String pathImageStateEnd) {
		this.pathImageStateEnd = pathImageStateEnd;
	}

	public boolean isSelectChangeCpe() {
		return selectChangeCpe;
	}

	public void setSelectChangeCpe(boolean selectChangeCpe) {
		this.selectChangeCpe = selectChangeCpe;
	}

	public boolean isSendImageStateInit() {
		return sendImageStateInit;
	}

	public void setSendImageStateInit(boolean sendImageStateInit) {
		this.sendImageStateInit = sendImageStateInit;
	}

	public boolean isSendImageStateEnd() {
		return sendImageStateEnd;
	}

	public void setSendImageStateEnd(boolean sendImageStateEnd) {
		this.sendImageStateEnd = sendImageStateEnd;
	}

	public long getIdImageStateInit() {
		return idImageStateInit;
	}

	public void setIdImageStateInit(long idImageStateInit) {
		this.idImageStateInit = idImageStateInit;
	}

	public long getIdImageStateEnd() {
		return idImageStateEnd;
	}

	public void setIdImageStateEnd(long idImageStateEnd) {
		this.idImageStateEnd = idImageStateEnd;
	}

	@Override
	public String toString() {
		// Concatenates every field in declaration order into a single line; null strings appear as
		// the text null and primitives print their current values, so an unset key shows as
		// idVisitLte=0.
		return "VisitLte [idVisitLte=" + idVisitLte + ", idTrabajo="
				+ idTrabajo + ", form=" + form + ", idCod=" + idCod
				+ ", nomCliente=" + nomCliente + ", ciCliente=" + ciCliente
				+ ", correoCliente=" + correoCliente + ", firmaCliente="
				+ firmaCliente + ", desFirma=" + desFirma + ", nivelSen="
				+ nivelSen + ", radioBase=" + radioBase + ", latitud="
				+ latitud + ", longitud=" + longitud + ", fechafinalizacion="
				+ fechafinalizacion + ", finalizado=" + finalizado
				+ ", clienteActual=" + clienteActual + ", enviadoFirma="
				+ enviadoFirma + ", idFirmaWS=" + idFirmaWS + ", comentario="
				+ comentario + ", tipoSen=" + tipoSen + ", datoConexion="
				+ datoConexion + ", claimProblem=" + claimProblem
				+ ", typeConexion=" + typeConexion + ", ltePlan=" + ltePlan
				+ ", cpeModel=" + cpeModel + ", serviceIdentifier="
				+ serviceIdentifier + ", claimType=" + claimType
				+ ", claimFailure=" + claimFailure + ", visitingHours="
				+ visitingHours + ", visitingHoursObs=" + visitingHoursObs
				+ ", cpeMac=" + cpeMac + ", idClaim=" + idClaim + ", madeForm="
				+ madeForm + ", tacState=" + tacState + ", telpuEquipment="
				+ telpuEquipment + ", telpuError=" + telpuError
				+ ", telpuOpeningDays=" + telpuOpeningDays
				+ ", telpuOpeningHours=" + telpuOpeningHours
				+ ", telpuQuantity=" + telpuQuantity + ", wimaxPlan="
				+ wimaxPlan + ", telpuType=" + telpuType + ", comment="
				+ comment + ", changeCpe=" + changeCpe + ", selectChangeCpe="
				+ selectChangeCpe + ", pathImageStateInit="
				+ pathImageStateInit + ", pathImageStateEnd=" + pathImageStateEnd
				+ ", sendImageStateInit=" + sendImageStateInit
				+ ", sendImageStateEnd=" + sendImageStateEnd
				+ ", idImageStateInit=" + idImageStateInit
				+ ", idImageStateEnd=" + idImageStateEnd
				+ ", bmFirmaCliente=" + bmFirmaCliente + "]";
	}
}
