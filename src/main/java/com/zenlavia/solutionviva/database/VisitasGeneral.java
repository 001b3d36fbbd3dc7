/*
 * Holds one visit record as a mutable bean that serves two mappings at once: the @Table and
 * @Column annotations let the project's database layer store it as a row in the public schema, and
 * Gson uses the @SerializedName keys when the object is turned into or read from JSON. No method
 * carries logic. Each getter returns its field and each setter overwrites it without checks, so
 * null Strings, a null Bitmap and any long value are kept as given. Until a setter or a mapper
 * fills them, long fields hold 0, booleans hold false, and Strings and the Bitmap hold null.
 */
package com.zenlavia.solutionviva.database;

import android.graphics.Bitmap;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;
import com.google.gson.annotations.SerializedName;

/**
 * Schema.PUBLIC places the table in the public schema; the class itself keeps no reference to the
 * database layer and only carries annotations for it to read.
 */
@Table(schema = Schema.PUBLIC)
public class VisitasGeneral {

	/**
	 * Marked as the primary key and auto-incrementing, so the numbering is left to the database
	 * layer; a new instance holds 0 here until setIdVisitaGeneral or that layer assigns a value.
	 */
	@Column(primary_key = true, auto_incrementing = true)
	private long idVisitaGeneral;
	/**
	 * Plain long column with no JSON key annotation; like idVisitaGeneral it reads 0 when never
	 * set.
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
    @SerializedName("form")
	private String form;
	@Column
	private String idCod;
	@Column
	private String tipoAccion;
	@Column
	private String desTrabajoRealizado;
	@Column
	private String nomCliente;
	@Column
	private String ciCliente;
	@Column
	private String correoCliente;
	/**
	 * Boolean flag stored apart from imagenFirma and desFirma; the bean does not tie them
	 * together, so this can be true while imagenFirma is still null.
	 */
	@Column
	private boolean firmaCliente;
	/**
	 * Holds an android.graphics.Bitmap rather than a String or byte array; how a Bitmap becomes a
	 * column value or a JSON field is up to the mapper and the Gson setup, since this class does
	 * no conversion.
	 */
	@Column
	private Bitmap imagenFirma;
	@Column
	private String desFirma;
	@Column
	private String nivelSen;
	@Column
	private String radioBase;
	/**
	 * Latitude and longitude are kept as Strings, so no numeric range or format is enforced here;
	 * any text, including an empty String, is accepted.
	 */
	@Column
	private String latitud;
	@Column
	private String longitud;
	/**
	 * Kept as a String rather than a date type, so the format is whatever the caller writes; it is
	 * not checked or parsed here.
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
     * A long with 0 as its default, so an unset value cannot be told apart from a stored 0 by this
     * class alone.
     */
    @Column
    private long idFirmaWS;
    @Column
    private boolean seleccionFinalizadoRechazado;
    @Column
    private String comentario;
    
	/**
	 * Every accessor pair below follows the same pattern: the getter returns the field and the
	 * setter assigns it directly, with no validation, copying or change notification.
	 */
	public long getIdVisitaGeneral() {
		return idVisitaGeneral;
	}
	public void setIdVisitaGeneral(long idVisitaGeneral) {
		this.idVisitaGeneral = idVisitaGeneral;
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
	public String getTipoAccion() {
		return tipoAccion;
	}
	public void setTipoAccion(String tipoAccion) {
		this.tipoAccion = tipoAccion;
	}
	public String getDesTrabajoRealizado() {
		return desTrabajoRealizado;
	}
	public void setDesTrabajoRealizado(String desTrabajoRealizado) {
		this.desTrabajoRealizado = desTrabajoRealizado;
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
	/**
	 * Returns the same Bitmap reference that was stored; changes made to the returned object also
	 * show up through this bean.
	 */
	public Bitmap getImagenFirma() {
		return imagenFirma;
	}
	/**
	 * Stores the reference as passed; the bean does not copy, recycle or scale the Bitmap.
	 */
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
	/**
	 * Builds a bracketed name=value list for logging or debugging, with nothing escaped or
	 * reformatted.
	 */
	@Override
	public String toString() {
		// Joins fields in declaration order from idVisitaGeneral through fechafinalizacion. Null
		// fields print as "null" and imagenFirma prints through the Bitmap's own toString. A field
		// is listed only if it is added to this chain by hand; for example, a bean with only
		// idTrabajo set to 7 prints idVisitaGeneral=0, idTrabajo=7, then claimFailure=null and so
		// on.
		return "VisitasGeneral [idVisitaGeneral=" + idVisitaGeneral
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
				+ form + ", idCod=" + idCod + ", tipoAccion=" + tipoAccion
				+ ", desTrabajoRealizado=" + desTrabajoRealizado
				+ ", nomCliente=" + nomCliente + ", ciCliente=" + ciCliente
				+ ", correoCliente=" + correoCliente + ", firmaCliente="
				+ firmaCliente + ", imagenFirma=" + imagenFirma + ", desFirma="
				+ desFirma + ", nivelSen=" + nivelSen + ", radioBase="
				+ radioBase + ", latitud=" + latitud + ", longitud="
				+ longitud + ", fechafinalizacion=" + fechafinalizacion + "]";
	}
	/**
	 * enviadoFirma, idFirmaWS, seleccionFinalizadoRechazado and comentario are declared last and
	 * their accessors sit after toString, yet they follow the same plain get/set pattern as the
	 * rest.
	 */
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
	public boolean isSeleccionFinalizadoRechazado() {
		return seleccionFinalizadoRechazado;
	}
	public void setSeleccionFinalizadoRechazado(boolean seleccionFinalizadoRechazado) {
		this.seleccionFinalizadoRechazado = seleccionFinalizadoRechazado;
	}
	public String getComentario() {
		return comentario;
	}
	public void setComentario(String comentario) {
		this.comentario = comentario;
	}
	
}
