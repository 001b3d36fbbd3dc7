/*
 * InstallLte is a plain record annotated for storage: @Table puts it in the public schema, and
 * each @Column field is marked as one column of that table. Callers fill and read it only through
 * the getters and setters, none of which checks, converts or copies anything. Four fields also
 * carry Gson @SerializedName keys, so the same object can be turned to and from JSON. toString
 * joins every instance field into one line for inspection, and the two static strings spell out
 * the names of the id columns.
 */
package com.zenlavia.solutionviva.database;

import android.graphics.Bitmap;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;
import com.google.gson.annotations.SerializedName;

/**
 * The annotation gives only the schema. Any table name the framework uses is not stated here.
 */
@Table(schema = Schema.PUBLIC)
public class InstallLte {
    /**
     * The id is flagged as both auto-incrementing and the primary key. A freshly built object
     * holds 0 until a value is set through setIdInstallLte or assigned when the row is stored.
     */
    @Column(auto_incrementing = true, primary_key = true)
    private long idInstallLte;
    /**
     * This is the work id that ID_WORK names. Since ID_WORK spells this field's name as text,
     * renaming the field breaks any lookup that uses that constant.
     */
    @Column
    private long idTrabajo;
    @Column
    private boolean nueva_Inst;
    @Column
    private String tipoPuntoInst;
    @Column
    private String sin_firma;
    @Column
    private boolean firmaCliente;
    @Column
    private boolean finalizado;
    @Column
    private String tipoRechazo;
    /**
     * The signal level, the radio base and both coordinates are kept as Strings. Nothing in this
     * class parses them or checks a range, so a value such as "-12.5" is stored exactly as given
     * and callers must convert it themselves.
     */
    @Column
    private String nivel_senal;
    @Column
    private String Radio_base;
    @Column
    private String latitud;
    @Column
    private String longitud;
    @Column
    private boolean clienteActual;
    /**
     * The installation state is a bare int with no constants defined in this class. An object that
     * was never set reports 0.
     */
    @Column
    private int estadoInstalacion;
    @Column
    private String nomCliente;
    @Column
    private String ciCliente;
    @Column
    private String correoCliente;
    @Column
    private String comment;
    @Column
    private String desFirma;
    @Column
    private boolean hasComment;
    /**
     * These two values are separate columns. No code here keeps the sent flag and the signature id
     * consistent, so callers must update both together.
     */
    @Column
    private boolean enviadoFirma;
    @Column
    private long idFirmaWS;
    @Column
    private String idCod;
    @Column
    private String correoElectronico;
    @Column
    private String tipoSen;

    @SerializedName("connectionType")
    @Column
    private String connectionType;
    @SerializedName("formId")
    @Column
    private String formId;
    @SerializedName("processId")
    @Column
    private String processId;
    @SerializedName("tacState")
    @Column
    private String tacState;
    @Column
    private String locationDevice;
    @Column
    private boolean deviceOperable;
    @Column
    private boolean changeTypeConexion;

    @Column
    private Bitmap bmFirmaCliente;

    /**
     * ID_WORK and ID hold the literal names of idTrabajo and idInstallLte. They are static, so
     * toString does not print them. They are not final either, so every user of this class reads
     * whatever value they hold at that moment.
     */
    public static String ID_WORK="idTrabajo";
    public static String ID="idInstallLte";

    /**
     * Paths de imagenes
    **/
    @Column
    private String pathImageStateInit;
    @Column
    private String pathImageStateEnd;

    /**
     * The end date is a String, and no date format is enforced in this class. It keeps whatever
     * text a caller sets.
     */
    @Column
    private String fechaFinalizacion;
    /**
     * The Ini and End groups mirror each other, each with a sent flag and an id. Their defaults
     * are false and 0 until set.
     */
    @Column
    private boolean sendStateImageSignalIni;
    @Column
    private long idStateImageSignalIni;
    @Column
    private boolean sendStateImageSignalEnd;
    @Column
    private long idStateImageSignalEnd;
    @Column
    private String pathImageMeasurer;
    @Column
    private String pathImageFacade;
    @Column
    private String pathImageClient;
    @Column
    private String pathImageDiagnostic;
    @Column
    private String pathImageSpeed;

    /**
     * Every accessor from here on reads or writes exactly one field. None of them guards against
     * null or out-of-range values, so all validation belongs to callers.
     */
    public long getIdInstallLte() {
        return idInstallLte;
    }

    public void setIdInstallLte(long idInstallLte) {
        this.idInstallLte = idInstallLte;
    }

    public long getIdTrabajo() {
        return idTrabajo;
    }

    public void setIdTrabajo(long idTrabajo) {
        this.idTrabajo = idTrabajo;
    }

    public boolean isNueva_Inst() {
        return nueva_Inst;
    }

    public void setNueva_Inst(boolean nueva_Inst) {
        this.nueva_Inst = nueva_Inst;
    }

    public String getTipoPuntoInst() {
        return tipoPuntoInst;
    }

    public void setTipoPuntoInst(String tipoPuntoInst) {
        this.tipoPuntoInst = tipoPuntoInst;
    }

    public String getSin_firma() {
        return sin_firma;
    }

    public void setSin_firma(String sin_firma) {
        this.sin_firma = sin_firma;
    }

    public boolean isFirmaCliente() {
        return firmaCliente;
    }

    public void setFirmaCliente(boolean firmaCliente) {
        this.firmaCliente = firmaCliente;
    }

    public boolean isFinalizado() {
        return finalizado;
    }

    public void setFinalizado(boolean finalizado) {
        this.finalizado = finalizado;
    }

    public String getTipoRechazo() {
        return tipoRechazo;
    }

    public void setTipoRechazo(String tipoRechazo) {
        this.tipoRechazo = tipoRechazo;
    }

    public String getNivel_senal() {
        return nivel_senal;
    }

    public void setNivel_senal(String nivel_senal) {
        this.nivel_senal = nivel_senal;
    }

    public String getRadio_base() {
        return Radio_base;
    }

    /**
     * The field starts with a capital R while the parameter is lower case, so the names differ and
     * the assignment works without "this.". If the parameter is renamed to match the field, the
     * line would assign the parameter to itself.
     */
    public void setRadio_base(String radio_base) {
        Radio_base = radio_base;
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

    public boolean isClienteActual() {
        return clienteActual;
    }

    public void setClienteActual(boolean clienteActual) {
        this.clienteActual = clienteActual;
    }

    public int getEstadoInstalacion() {
        return estadoInstalacion;
    }

    public void setEstadoInstalacion(int estadoInstalacion) {
        this.estadoInstalacion = estadoInstalacion;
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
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

    public String getIdCod() {
        return idCod;
    }

    public void setIdCod(String idCod) {
        this.idCod = idCod;
    }

    public String getCorreoElectronico() {
        return correoElectronico;
    }

    public void setCorreoElectronico(String correoElectronico) {
        this.correoElectronico = correoElectronico;
    }

    public String getTipoSen() {
        return tipoSen;
    }

    public void setTipoSen(String tipoSen) {
        this.tipoSen = tipoSen;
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

    public String getLocationDevice() {
        return locationDevice;
    }

    public void setLocationDevice(String locationDevice) {
        this.locationDevice = locationDevice;
    }

    /**
     * This setter sits apart from its getter, isDeviceOperable, further down. Both still use the
     * same deviceOperable field.
     */
    public void setDeviceOperable(boolean deviceOperable) {
        this.deviceOperable = deviceOperable;
    }

    public boolean isChangeTypeConexion() {
        return changeTypeConexion;
    }

    public void setChangeTypeConexion(boolean changeTypeConexion) {
        this.changeTypeConexion = changeTypeConexion;
    }

    public boolean isDeviceOperable() {
        return deviceOperable;
    }

    public String getCorreoCliente() {
        return correoCliente;
    }

    public void setCorreoCliente(String correoCliente) {
        this.correoCliente = correoCliente;
    }

    public String getDesFirma() {
        return desFirma;
    }

    public void setDesFirma(String desFirma) {
        this.desFirma = desFirma;
    }

    /**
     * This returns the stored Bitmap reference itself, so a caller that changes the returned
     * bitmap changes the one this object holds.
     */
    public Bitmap getBmFirmaCliente() {
        return bmFirmaCliente;
    }

    public void setBmFirmaCliente(Bitmap bmFirmaCliente) {
        this.bmFirmaCliente = bmFirmaCliente;
    }

    public boolean isHasComment() {
        return hasComment;
    }

    public void setHasComment(boolean hasComment) {
        this.hasComment = hasComment;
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

    public String getFechaFinalizacion() {
        return fechaFinalizacion;
    }

    public void setFechaFinalizacion(String fechaFinalizacion) {
        this.fechaFinalizacion = fechaFinalizacion;
    }

    public boolean isSendStateImageSignalIni() {
        return sendStateImageSignalIni;
    }

    public void setSendStateImageSignalIni(boolean sendStateImageSignalIni) {
        this.sendStateImageSignalIni = sendStateImageSignalIni;
    }

    public boolean isSendStateImageSignalEnd() {
        return sendStateImageSignalEnd;
    }

    public void setSendStateImageSignalEnd(boolean sendStateImageSignalEnd) {
        this.sendStateImageSignalEnd = sendStateImageSignalEnd;
    }

    public long getIdStateImageSignalIni() {
        return idStateImageSignalIni;
    }

    public void setIdStateImageSignalIni(long idStateImageSignalIni) {
        this.idStateImageSignalIni = idStateImageSignalIni;
    }

    public long getIdStateImageSignalEnd() {
        return idStateImageSignalEnd;
    }

    public void setIdStateImageSignalEnd(long idStateImageSignalEnd) {
        this.idStateImageSignalEnd = idStateImageSignalEnd;
    }

    public String getPathImageMeasurer() {
        return pathImageMeasurer;
    }

    public void setPathImageMeasurer(String pathImageMeasurer) {
        this.pathImageMeasurer = pathImageMeasurer;
    }

    public String getPathImageFacade() {
        return pathImageFacade;
    }

    public void setPathImageFacade(String pathImageFacade) {
        this.pathImageFacade = pathImageFacade;
    }

    public String getPathImageClient() {
        return pathImageClient;
    }

    public void setPathImageClient(String pathImageClient) {
        this.pathImageClient = pathImageClient;
    }

    public String getPathImageDiagnostic() {
        return pathImageDiagnostic;
    }

    public void setPathImageDiagnostic(String pathImageDiagnostic) {
        this.pathImageDiagnostic = pathImageDiagnostic;
    }

    public String getPathImageSpeed() {
        return pathImageSpeed;
    }

    public void setPathImageSpeed(String pathImageSpeed) {
        this.pathImageSpeed = pathImageSpeed;
    }

    /**
     * The text is built by plain concatenation, so null strings come out as "null" and booleans as
     * true or false. For example, a new object starts "InstallLte [idInstallLte=0, idTrabajo=0,
     * nueva_Inst=false, tipoPuntoInst=null". The Bitmap appears as whatever its own toString
     * returns, not as pixel data. A field added to the class shows up here only if it is also
     * appended to this chain.
     */
    @Override
    public String toString() {
        return "InstallLte [idInstallLte=" + idInstallLte + ", idTrabajo="
                + idTrabajo + ", nueva_Inst=" + nueva_Inst
                + ", tipoPuntoInst=" + tipoPuntoInst + ", sin_firma="
                + sin_firma + ", firmaCliente=" + firmaCliente
                + ", finalizado=" + finalizado + ", tipoRechazo="
                + tipoRechazo + ", nivel_senal=" + nivel_senal
                + ", Radio_base=" + Radio_base + ", latitud=" + latitud
                + ", longitud=" + longitud + ", clienteActual="
                + clienteActual + ", estadoInstalacion=" + estadoInstalacion
                + ", nomCliente=" + nomCliente + ", ciCliente=" + ciCliente
                + ", correoCliente=" + correoCliente + ", comment=" + comment
                + ", desFirma=" + desFirma + ", hasComment=" + hasComment
                + ", enviadoFirma=" + enviadoFirma + ", idFirmaWS="
                + idFirmaWS + ", idCod=" + idCod + ", correoElectronico="
                + correoElectronico + ", tipoSen=" + tipoSen
                + ", connectionType=" + connectionType
                + ", formId=" + formId + ", processId=" + processId
                + ", tacState=" + tacState + ", locationDevice="
                + locationDevice + ", deviceOperable=" + deviceOperable+", changeTypeConexion="+changeTypeConexion
                +", bmFirmaCliente=" + bmFirmaCliente
                +", pathImageStateInit=" + pathImageStateInit
                +", pathImageStateEnd=" + pathImageStateEnd
                +", fechaFinalizacion="+fechaFinalizacion
                +", sendStateImageSignalIni=" + sendStateImageSignalIni
                +", idStateImageSignalIni=" + idStateImageSignalIni
                +", sendStateImageSignalEnd=" + sendStateImageSignalEnd
                +", idStateImageSignalEnd=" + idStateImageSignalEnd
                +", pathImageMeasurer=" + pathImageMeasurer
                +", pathImageFacade=" + pathImageFacade
                +", pathImageClient=" + pathImageClient
                +", pathImageDiagnostic=" + pathImageDiagnostic
                +", pathImageSpeed=" + pathImageSpeed
                + "]";
    }
}
