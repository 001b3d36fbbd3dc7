/*
 * Holds one visit record as a plain data object, with no logic beyond storing and returning
 * values. The fields in the first block carry Gson @SerializedName keys, so JSON is read and
 * written under those keys. The fields after them have only @Column, so they are marked for the
 * table mapping, and Gson falls back to their field names under its default naming. Every field is
 * private and reached through a getter and setter pair that stores values as given, with no
 * checks, copies or derived values. toString joins most fields into one bracketed line.
 */
package com.zenlavia.solutionviva.database;

import android.graphics.Bitmap;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;
import com.google.gson.annotations.SerializedName;

@Table(schema= Schema.PUBLIC)
public class VisitasMovil {

    @SerializedName("claimFailure")
    @Column
    private String claimFailure;
    @SerializedName("claimProblem")
    @Column
    private String claimProblem;
    @SerializedName("claimType")
    @Column
    private String claimType;
    @SerializedName("cpeMac")
    @Column
    private String cpeMac;
    @SerializedName("cpeModel")
    @Column
    private String cpeModel;
    @SerializedName("cpeSerial")
    @Column
    private String cpeSerial;
    @Column(primary_key = true, auto_incrementing = true)
    private long idVisitaMovil;
    @SerializedName("idClaim")
    @Column
    private String idClaim;
    @SerializedName("madeForm")
    @Column
    private String madeForm;
    @SerializedName("numOdeco")
    @Column
    private String numOdeco;
    @SerializedName("serviceIdentifier")
    @Column
    private String serviceIdentifier;
    @SerializedName("tacState")
    @Column
    private String tacState;
    @SerializedName("telpuEquipment")
    @Column
    private String telpuEquipment;
    @SerializedName("telpuError")
    @Column
    private String telpuError;
    @SerializedName("telpuOpeningDays")
    @Column
    private String telpuOpeningDays;
    @SerializedName("telpuOpeningHours")
    @Column
    private String telpuOpeningHours;
    @SerializedName("telpuQuantity")
    @Column
    private String telpuQuantity;
    @SerializedName("telpuType")
    @Column
    private String telpuType;
    @SerializedName("typeConexion")
    @Column
    private String typeConexion;
    @SerializedName("visitingHours")
    @Column
    private String visitingHours;
    @SerializedName("visitingHoursObs")
    @Column
    private String visitingHoursObs;
    @SerializedName("wimaxPlan")
    @Column
    private String wimaxPlan;
    /**
     * This is the last field with an explicit JSON key; every field from idCod onward relies on
     * its own name instead.
     */
    @SerializedName("form")
    @Column
    private String form;
    @Column
    private String idCod;
    /**
     * This is a long rather than a String like most identifiers here, so it defaults to 0 when
     * never set.
     */
    @Column
    private long idTrabajo;
    @Column
    private String nomCliente;
    @Column
    private String ciCliente;
    @Column
    private String correoCliente;
    /**
     * Like the other boolean columns, this is a primitive, so an unset record reads false rather
     * than null.
     */
    @Column
    private boolean firmaCliente;
    /**
     * This column holds an android.graphics.Bitmap object, unlike the text and number columns
     * around it.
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
     * Latitude and longitude are kept as text; nothing in this class parses or range-checks them,
     * so callers convert them when they need numbers.
     */
    @Column
    private String latitud;
    @Column
    private String longitud;
    /**
     * The finish date is a String, so its format is whatever the caller writes; this class neither
     * formats nor validates it.
     */
    @Column
    private String fechafinalizacion;
    @Column
    private String datoConexion;
    /**
     * finalizado, clienteActual and enviadoFirma are independent flags; no code here sets one
     * based on another.
     */
    @Column
    private boolean finalizado;
    @Column
    private boolean clienteActual;
    @Column
    private boolean enviadoFirma;
    /**
     * This is a long, so it reads 0 until set.
     */
    @Column
    private long idFirmaWS;
    @Column
    private String comentario;
    @Column
    private String tipoSen;

    /**
     * Returns the key the class marks as auto-incrementing; it stays 0 unless setIdVisitaMovil or
     * other code assigns it.
     */
    public long getIdVisitaMovil() {
        return idVisitaMovil;
    }

    /**
     * Overwrites the primary key with no check, so a caller can give two objects the same id.
     */
    public void setIdVisitaMovil(long idVisitaMovil) {
        this.idVisitaMovil = idVisitaMovil;
    }

    public long getIdTrabajo() {
        return idTrabajo;
    }

    public void setIdTrabajo(long idTrabajo) {
        this.idTrabajo = idTrabajo;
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

    /**
     * Boolean getters use the "is" prefix, so anything that looks up accessors by name must expect
     * isFirmaCliente rather than getFirmaCliente.
     */
    public boolean isFirmaCliente() {
        return firmaCliente;
    }

    public void setFirmaCliente(boolean firmaCliente) {
        this.firmaCliente = firmaCliente;
    }

    /**
     * Returns the stored Bitmap reference itself, so changes made through it are seen by this
     * record too.
     */
    public Bitmap getImagenFirma() {
        return imagenFirma;
    }

    /**
     * Stores the reference passed in without copying it. Null is accepted and is later printed as
     * "null" by toString.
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

    /**
     * Returns the raw latitude text, or null if it was never set.
     */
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

    public String getIdCod() {
        return idCod;
    }

    public void setIdCod(String idCod) {
        this.idCod = idCod;
    }

    public String getClaimFailure() {
        return claimFailure;
    }

    /**
     * Like every setter here, this assigns the argument directly; null and empty strings are kept
     * as they are.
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

    /**
     * Reports the stored flag only; this class itself never sets it to true.
     */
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

    /**
     * Written on one line but behaves like the other accessors: it returns the field unchanged.
     */
    public String getTipoSen() { return tipoSen; }

    public void setTipoSen(String tipoSen) { this.tipoSen = tipoSen; }

    /**
     * Returns the connection text field as stored, or null if it was never set.
     */
    public String getDatoConexion() {
        return datoConexion;
    }

    public void setDatoConexion(String datoConexion) {
        this.datoConexion = datoConexion;
    }

    /**
     * Builds the text by string concatenation, so null fields print as "null" and booleans as true
     * or false.
     */
    @Override
    public String toString() {
        // The output starts with the two numeric ids and then roughly follows the field
        // declaration order. For example, a fresh object begins "VisitasMovil [idVisitaMovil=0,
        // idTrabajo=0, claimFailure=null".
        return "VisitasMovil [idVisitaMovil=" + idVisitaMovil + ", idTrabajo=" + idTrabajo + ", claimFailure=" + claimFailure
                + ", claimProblem=" + claimProblem + ", claimType=" + claimType + ", cpeMac=" + cpeMac
                + ", cpeModel=" + cpeModel + ", cpeSerial=" + cpeSerial + ", idClaim=" + idClaim
                + ", madeForm=" + madeForm + ", numOdeco=" + numOdeco + ", serviceIdentifier="
                + serviceIdentifier + ", tacState=" + tacState + ", telpuEquipment=" + telpuEquipment
                + ", telpuError=" + telpuError + ", telpuOpeningDays=" + telpuOpeningDays + ", telpuOpeningHours="
                + telpuOpeningHours + ", telpuQuantity=" + telpuQuantity + ", telpuType=" + telpuType
                + ", typeConexion=" + typeConexion + ", visitingHours=" + visitingHours + ", visitingHoursObs="
                + visitingHoursObs + ", wimaxPlan=" + wimaxPlan + ", form=" + form + ", idCod="
                + idCod + ", nomCliente=" + nomCliente + ", ciCliente=" + ciCliente
                + ", correoCliente=" + correoCliente + ", firmaCliente=" + firmaCliente + ", imagenFirma="
                + imagenFirma + ", desFirma=" + desFirma + ", nivelSen=" + nivelSen + ", radioBase="
                + radioBase + ", latitud=" + latitud + ", longitud=" + longitud + ", fechafinalizacion="
                + fechafinalizacion + ", finalizado=" + finalizado + ", clienteActual=" + clienteActual
                + ", enviadoFirma=" + enviadoFirma + ", idFirmaWS="  + idFirmaWS +  ", comentario="  + comentario +   ", tipoSen=" + tipoSen +
                "]";
    }
}
