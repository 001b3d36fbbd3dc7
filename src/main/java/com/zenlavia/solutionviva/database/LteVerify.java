/*
 * Holds one LTE verification record as a mutable bean carrying customer identity and contact data,
 * address parts, coverage and signal readings, signature state and local photo paths. Two mappings
 * share the same fields. Gson reads and writes the JSON keys named in @SerializedName, while the
 * @Table and @Column annotations mark every field for persistence in the PUBLIC schema, with
 * idLteVerify flagged as an auto-incrementing primary key. Each setter only assigns, with no
 * validation or derived state, so callers must keep related fields in step themselves. The static
 * strings at the end spell some field names for code that refers to columns by name.
 */
package com.zenlavia.solutionviva.database;

import android.graphics.Bitmap;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;
import com.google.gson.annotations.SerializedName;

/**
 * Only the implicit no-arg constructor exists, so an instance built by Gson starts from Java
 * defaults: 0 for the ids and numbers, false for every boolean and null for every String. Any JSON
 * key that is absent leaves its default in place.
 */
@Table(schema = Schema.PUBLIC)
public class LteVerify {

	@Column(primary_key = true, auto_incrementing = true)
	private long idLteVerify;

	/**
	 * Here the JSON key equals the field name, as it does for most annotated fields. The
	 * annotation pins the wire name, so renaming the Java field alone keeps JSON binding intact,
	 * while editing the annotation string changes which incoming key fills the field.
	 */
	@SerializedName("idTacVerifyLte")
	@Column
	private String idTacVerifyLte;

	@SerializedName("customerName")
	@Column
	private String customerName;

	@SerializedName("customerCi")
	@Column
	private String customerCi;

	@SerializedName("documentType")
	@Column
	private String documentType;
	
	@SerializedName("customerAddress")
	@Column
	private String customerAddress;

	@SerializedName("phoneContact")
	@Column
	private String phoneContact;

	@SerializedName("phoneReference")
	@Column
	private String phoneReference;

	@SerializedName("phoneReferenceTwo")
	@Column
	private String phoneReferenceTwo;

	/**
	 * The JSON key keeps the spelling "departamentName"; changing it in the annotation would stop
	 * matching incoming data that uses that key.
	 */
	@SerializedName("departamentName")
	@Column
	private String departamentName;

	@SerializedName("cityName")
	@Column
	private String cityName;

	@SerializedName("zoneName")
	@Column
	private String zoneName;

	@SerializedName("build")
	@Column
	private String build;

	@SerializedName("floor")
	@Column
	private String floor;

	@SerializedName("streetAvenue")
	@Column
	private String streetAvenue;

	@SerializedName("planType")
	@Column
	private String planType;

	/**
	 * Primitive double, so a missing JSON value reads as 0.0 rather than null; a record at
	 * latitude 0.0 and longitude 0.0 cannot be told apart from one whose coordinates were never
	 * sent.
	 */
	@SerializedName("latitude")
	@Column
	private double latitude;

	@SerializedName("longitude")
	@Column
	private double longitude;

	/**
	 * Dates in this class are Strings, stored exactly as received with no parsing, so any ordering
	 * or comparison done on them is textual and depends on the format the source used.
	 */
	@SerializedName("tacEndDate")
	@Column
	private String tacEndDate;

	@SerializedName("tacState")
	@Column
	private String tacState;
	
	@SerializedName("customerAddressObs")
	@Column
	private String customerAddressObs;	

	// campos para la insercion y modificacion

	@Column
	private String dateSave;

	@Column
	private String dateUpdate;

	/**
	 * This is the one field whose JSON key differs from its field name: "audUpdateDate" fills
	 * dateUpdateLit. Code that needs the update date sent in the JSON must read getDateUpdateLit,
	 * not getDateUpdate.
	 */
	@SerializedName("audUpdateDate")
	@Column
	private String dateUpdateLit;

	@Column
	private String dateSaveLit;

	@SerializedName("lastAssignedUser")
	@Column
	private String lastAssignedUser;

	@SerializedName("lastComment")
	@Column
	private String lastComment;

	/**
	 * Has no JSON key and defaults to false, so every record reads false here until setEraser
	 * changes it.
	 */
	@Column
	private boolean eraser;

	@SerializedName("audCreateDate")
	@Column
	private String audCreateDate;

	@SerializedName("audCreateUser")
	@Column
	private String audCreateUser;

	/**
	 * Primitive boolean, so a JSON payload that omits "audEnabled" yields false, which cannot be
	 * told apart from an explicit false.
	 */
	@SerializedName("audEnabled")
	@Column
	private boolean audEnabled;

	@SerializedName("audUpdateUser")
	@Column
	private String audUpdateUser;

	@SerializedName("betweenStreet1")
	@Column
	private String betweenStreet1;

	@SerializedName("betweenStreet2")
	@Column
	private String betweenStreet2;

	/**
	 * Same default-false rule as audEnabled. No code here links this flag to typeCoverage, so each
	 * must be set on its own.
	 */
	@SerializedName("hasCoverage")
	@Column
	private boolean hasCoverage;

	@SerializedName("idUserAssigned")
	@Column
	private String idUserAssigned;

	/**
	 * Kept as a String, so the digits are stored as given text, including any leading zeros, with
	 * no length or digit check.
	 */
	@SerializedName("imei")
	@Column
	private String imei;

	@SerializedName("madeForm")
	@Column
	private String madeForm;

	@SerializedName("numberHome")
	@Column
	private String numberHome;

	@SerializedName("observation")
	@Column
	private String observation;

	@SerializedName("productType")
	@Column
	private String productType;

	/**
	 * Stored as a String even though the name suggests a count. A caller needing a number must
	 * parse it, and a null or non-numeric value fails at that parse, not here.
	 */
	@SerializedName("quantity")
	@Column
	private String quantity;

	@SerializedName("rejectDesc")
	@Column
	private String rejectDesc;

	@SerializedName("sell")
	@Column
	private String sell;

	/**
	 * signalLevel and sinrLevel come from JSON as text. nivel_senal and tipoSen further down are
	 * separate columns with no JSON key, and nothing in this class copies values between the two
	 * groups.
	 */
	@SerializedName("signalLevel")
	@Column
	private String signalLevel;

	@SerializedName("sinrLevel")
	@Column
	private String sinrLevel;
	
	@SerializedName("fieldWork")
	@Column
	private String fieldWork;
	
	@SerializedName("finalizeDesc")
	@Column
	private String finalizeDesc;
	
	@Column
	private boolean indoor;
	
	/**
	 * Defaults to 0 until set. The static ID_TRABAJO spells this field's exact name, so renaming
	 * the field means updating that string too.
	 */
	@Column
	private long idTrabajo;

	/**
	 * sin_firma, firmaCliente, desFirma, enviadoFirma, idFirmaWS and bmFirmaCliente are
	 * independent fields; setting one never updates another, so callers keep them consistent.
	 */
	@Column
	private String sin_firma;

	@Column
	private boolean firmaCliente;

	@Column
	private boolean finalizado;
	
	@Column
	private String tipoRechazo;

	@Column
	private String nivel_senal;

	@Column
	private String radio_base;
	
	@Column
	private String idCod;

	@Column
	private String fechaFinalizacion;

	/**
	 * Text forms stored beside the double latitude and longitude. Nothing derives one from the
	 * other: for example, setLatitude(-17.78) leaves latitudText unchanged, so both must be set
	 * when both are read later.
	 */
	@Column
	private String latitudText;

	@Column
    private String longitudText;

	@Column
	private boolean clienteActual;
	
	/**
	 * Plain int with no range check; it is 0 on a new instance, so 0 cannot be told apart from
	 * never having been set.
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
	private String correoElectronico;
	
	@Column
	private String tipoSen;
	
	@Column
	private boolean hasComment;

	@Column
	private boolean enviadoFirma;

	/**
	 * Defaults to 0 until setIdFirmaWS assigns a value.
	 */
	@Column
	private long idFirmaWS;

	/**
	 * Holds an in-memory Android Bitmap rather than a path or bytes. The getter and setter pass
	 * the same object reference, so any change made to the Bitmap through either is visible
	 * through this record.
	 */
	@Column
	private Bitmap bmFirmaCliente;
	
	@SerializedName("typeCoverage")
	@Column
	private String typeCoverage;
	
	@SerializedName("tacStateVerify")
	@Column
	private String tacStateVerify;

	/**
	 * The path fields store whatever String is passed in. No check is made that a file exists
	 * there, and each stays null until its setter runs.
	 */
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
	
	@Column
	private String pathDniFront;
	
	@Column
	private String pathDniBack;
	
	@Column
	private String pathInvoiceLigth;
	
	/**
	 * Returns the stored reference itself rather than a copy, so the caller shares the Bitmap with
	 * this record.
	 */
	public Bitmap getBmFirmaCliente() {
		return bmFirmaCliente;
	}

	public void setBmFirmaCliente(Bitmap bmFirmaCliente) {
		this.bmFirmaCliente = bmFirmaCliente;
	}

	/**
	 * Returns 0 on a record whose key has not been assigned through this setter or JSON binding.
	 */
	public long getIdLteVerify() {
		return idLteVerify;
	}

	public void setIdLteVerify(long idLteVerify) {
		this.idLteVerify = idLteVerify;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerCi() {
		return customerCi;
	}

	public void setCustomerCi(String customerCi) {
		this.customerCi = customerCi;
	}

	public String getDocumentType() {
		return documentType;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	public String getCustomerAddress() {
		return customerAddress;
	}

	public void setCustomerAddress(String customerAddress) {
		this.customerAddress = customerAddress;
	}

	public String getPhoneContact() {
		return phoneContact;
	}

	public void setPhoneContact(String phoneContact) {
		this.phoneContact = phoneContact;
	}

	public String getPhoneReference() {
		return phoneReference;
	}

	public void setPhoneReference(String phoneReference) {
		this.phoneReference = phoneReference;
	}

	public String getPhoneReferenceTwo() {
		return phoneReferenceTwo;
	}

	public void setPhoneReferenceTwo(String phoneReferenceTwo) {
		this.phoneReferenceTwo = phoneReferenceTwo;
	}

	public String getDepartamentName() {
		return departamentName;
	}

	public void setDepartamentName(String departamentName) {
		this.departamentName = departamentName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	public String getBuild() {
		return build;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getStreetAvenue() {
		return streetAvenue;
	}

	public void setStreetAvenue(String streetAvenue) {
		this.streetAvenue = streetAvenue;
	}

	public String getPlanType() {
		return planType;
	}

	public void setPlanType(String planType) {
		this.planType = planType;
	}

	/**
	 * Returns 0.0 both for a real zero latitude and for one never set; latitudText is not
	 * consulted.
	 */
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getTacEndDate() {
		return tacEndDate;
	}

	public void setTacEndDate(String tacEndDate) {
		this.tacEndDate = tacEndDate;
	}

	public String getTacState() {
		return tacState;
	}

	public void setTacState(String tacState) {
		this.tacState = tacState;
	}

	public String getDateSave() {
		return dateSave;
	}

	public void setDateSave(String dateSave) {
		this.dateSave = dateSave;
	}

	public String getDateUpdate() {
		return dateUpdate;
	}

	public void setDateUpdate(String dateUpdate) {
		this.dateUpdate = dateUpdate;
	}

	public String getDateSaveLit() {
		return dateSaveLit;
	}

	public void setDateSaveLit(String dateSaveLit) {
		this.dateSaveLit = dateSaveLit;
	}

	public String getDateUpdateLit() {
		return dateUpdateLit;
	}

	public void setDateUpdateLit(String dateUpdateLit) {
		this.dateUpdateLit = dateUpdateLit;
	}

	public String getLastAssignedUser() {
		return lastAssignedUser;
	}

	public void setLastAssignedUser(String lastAssignedUser) {
		this.lastAssignedUser = lastAssignedUser;
	}

	public String getLastComment() {
		return lastComment;
	}

	public void setLastComment(String lastComment) {
		this.lastComment = lastComment;
	}

	public boolean isEraser() {
		return eraser;
	}

	public void setEraser(boolean eraser) {
		this.eraser = eraser;
	}

	public String getAudCreateDate() {
		return audCreateDate;
	}

	public void setAudCreateDate(String audCreateDate) {
		this.audCreateDate = audCreateDate;
	}

	public String getAudCreateUser() {
		return audCreateUser;
	}

	public void setAudCreateUser(String audCreateUser) {
		this.audCreateUser = audCreateUser;
	}

	public boolean isAudEnabled() {
		return audEnabled;
	}

	public void setAudEnabled(boolean audEnabled) {
		this.audEnabled = audEnabled;
	}

	public String getAudUpdateUser() {
		return audUpdateUser;
	}

	public void setAudUpdateUser(String audUpdateUser) {
		this.audUpdateUser = audUpdateUser;
	}

	public String getBetweenStreet1() {
		return betweenStreet1;
	}

	public void setBetweenStreet1(String betweenStreet1) {
		this.betweenStreet1 = betweenStreet1;
	}

	public String getBetweenStreet2() {
		return betweenStreet2;
	}

	public void setBetweenStreet2(String betweenStreet2) {
		this.betweenStreet2 = betweenStreet2;
	}

	public boolean isHasCoverage() {
		return hasCoverage;
	}

	public void setHasCoverage(boolean hasCoverage) {
		this.hasCoverage = hasCoverage;
	}

	public String getIdTacVerifyLte() {
		return idTacVerifyLte;
	}

	public void setIdTacVerifyLte(String idTacVerifyLte) {
		this.idTacVerifyLte = idTacVerifyLte;
	}

	public String getIdUserAssigned() {
		return idUserAssigned;
	}

	public void setIdUserAssigned(String idUserAssigned) {
		this.idUserAssigned = idUserAssigned;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getMadeForm() {
		return madeForm;
	}

	public void setMadeForm(String madeForm) {
		this.madeForm = madeForm;
	}

	public String getNumberHome() {
		return numberHome;
	}

	public void setNumberHome(String numberHome) {
		this.numberHome = numberHome;
	}

	public String getObservation() {
		return observation;
	}

	public void setObservation(String observation) {
		this.observation = observation;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getRejectDesc() {
		return rejectDesc;
	}

	public void setRejectDesc(String rejectDesc) {
		this.rejectDesc = rejectDesc;
	}

	public String getSell() {
		return sell;
	}

	public void setSell(String sell) {
		this.sell = sell;
	}

	public String getSignalLevel() {
		return signalLevel;
	}

	public void setSignalLevel(String signalLevel) {
		this.signalLevel = signalLevel;
	}

	public String getSinrLevel() {
		return sinrLevel;
	}

	public void setSinrLevel(String sinrLevel) {
		this.sinrLevel = sinrLevel;
	}

	public String getCustomerAddressObs() {
		return customerAddressObs;
	}

	public void setCustomerAddressObs(String customerAddressObs) {
		this.customerAddressObs = customerAddressObs;
	}

	public String getFieldWork() {
		return fieldWork;
	}

	public void setFieldWork(String fieldWork) {
		this.fieldWork = fieldWork;
	}

	public String getFinalizeDesc() {
		return finalizeDesc;
	}

	public void setFinalizeDesc(String finalizeDesc) {
		this.finalizeDesc = finalizeDesc;
	}

	public boolean isIndoor() {
		return indoor;
	}

	public void setIndoor(boolean indoor) {
		this.indoor = indoor;
	}

	public long getIdTrabajo() {
		return idTrabajo;
	}

	public void setIdTrabajo(long idTrabajo) {
		this.idTrabajo = idTrabajo;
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
		return radio_base;
	}

	public void setRadio_base(String radio_base) {
		this.radio_base = radio_base;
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

	public String getCorreoCliente() {
		return correoCliente;
	}

	public void setCorreoCliente(String correoCliente) {
		this.correoCliente = correoCliente;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDesFirma() {
		return desFirma;
	}

	public void setDesFirma(String desFirma) {
		this.desFirma = desFirma;
	}

	public boolean isHasComment() {
		return hasComment;
	}

	public void setHasComment(boolean hasComment) {
		this.hasComment = hasComment;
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

	public String getFechaFinalizacion() {
		return fechaFinalizacion;
	}

	public void setFechaFinalizacion(String fechaFinalizacion) {
		this.fechaFinalizacion = fechaFinalizacion;
	}

	public String getLatitudText() {
		return latitudText;
	}

	public void setLatitudText(String latitudText) {
		this.latitudText = latitudText;
	}

	public String getLongitudText() {
		return longitudText;
	}

	public void setLongitudText(String longitudText) {
		this.longitudText = longitudText;
	}

	public String getTypeCoverage() {
		return typeCoverage;
	}

	public void setTypeCoverage(String typeCoverage) {
		this.typeCoverage = typeCoverage;
	}

	/**
	 * Value comes from the JSON key "tacStateVerify"; it is a separate field from tacState, whose
	 * name the static TAC_STATE spells.
	 */
	public String getTacStateVerify() {
		return tacStateVerify;
	}

	public void setTacStateVerify(String tacStateVerify) {
		this.tacStateVerify = tacStateVerify;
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

	public String getPathDniFront() {
		return pathDniFront;
	}

	public void setPathDniFront(String pathDniFront) {
		this.pathDniFront = pathDniFront;
	}

	public String getPathDniBack() {
		return pathDniBack;
	}

	public void setPathDniBack(String pathDniBack) {
		this.pathDniBack = pathDniBack;
	}

	public String getPathInvoiceLigth() {
		return pathInvoiceLigth;
	}

	public void setPathInvoiceLigth(String pathInvoiceLigth) {
		this.pathInvoiceLigth = pathInvoiceLigth;
	}

	/**
	 * Concatenates every instance field, excluding the statics, in a fixed order that puts
	 * idTrabajo right after the primary key. Null fields print as "null", booleans as true or
	 * false, doubles in Java's default form such as 0.0, and the Bitmap through its own toString
	 * rather than its pixels.
	 */
	@Override
	public String toString() {
		return "LteVerify [idLteVerify=" + idLteVerify + ", idTrabajo=" + idTrabajo + ", customerName=" + customerName
				+ ", customerCi=" + customerCi + ", documentType=" + documentType + ", customerAddress="
				+ customerAddress + ", phoneContact=" + phoneContact + ", phoneReference=" + phoneReference
				+ ", phoneReferenceTwo=" + phoneReferenceTwo + ", departamentName=" + departamentName + ", cityName="
				+ cityName + ", zoneName=" + zoneName + ", build=" + build + ", floor=" + floor + ", streetAvenue="
				+ streetAvenue + ", planType=" + planType + ", latitude=" + latitude + ", longitude=" + longitude
				+ ", tacEndDate=" + tacEndDate + ", tacState=" + tacState + ", customerAddressObs=" + customerAddressObs
				+ ", dateSave=" + dateSave + ", dateUpdate=" + dateUpdate + ", dateSaveLit=" + dateSaveLit
				+ ", dateUpdateLit=" + dateUpdateLit + ", lastAssignedUser=" + lastAssignedUser + ", lastComment="
				+ lastComment + ", eraser=" + eraser + ", audCreateDate=" + audCreateDate + ", audCreateUser="
				+ audCreateUser + ", audEnabled=" + audEnabled + ", audUpdateUser=" + audUpdateUser
				+ ", betweenStreet1=" + betweenStreet1 + ", betweenStreet2=" + betweenStreet2 + ", hasCoverage="
				+ hasCoverage + ", idTacVerifyLte=" + idTacVerifyLte + ", idUserAssigned=" + idUserAssigned + ", imei="
				+ imei + ", madeForm=" + madeForm + ", numberHome=" + numberHome + ", observation=" + observation
				+ ", productType=" + productType + ", quantity=" + quantity + ", rejectDesc=" + rejectDesc + ", sell="
				+ sell + ", signalLevel=" + signalLevel + ", sinrLevel=" + sinrLevel + ", fieldWork=" + fieldWork
				+ ", finalizeDesc=" + finalizeDesc + ", indoor=" + indoor + ", sin_firma=" + sin_firma
				+ ", firmaCliente=" + firmaCliente + ", finalizado=" + finalizado + ", tipoRechazo=" + tipoRechazo
				+ ", nivel_senal=" + nivel_senal + ", radio_base=" + radio_base + ", latitudText=" + latitudText
				+ ", longitudText=" + longitudText + ", clienteActual=" + clienteActual + ", estadoInstalacion="
				+ estadoInstalacion + ", nomCliente=" + nomCliente + ", ciCliente=" + ciCliente + ", correoCliente="
				+ correoCliente + ", comment=" + comment + ", desFirma=" + desFirma + ", hasComment=" + hasComment
				+ ", enviadoFirma=" + enviadoFirma + ", idFirmaWS=" + idFirmaWS + ", idCod=" + idCod
				+ ", correoElectronico=" + correoElectronico + ", tipoSen=" + tipoSen + ", bmFirmaCliente="
				+ bmFirmaCliente + ", fechaFinalizacion=" + fechaFinalizacion + ", typeCoverage=" + typeCoverage
				+ ", tacStateVerify=" + tacStateVerify + ", pathImageMeasurer=" + pathImageMeasurer
				+ ", pathImageFacade=" + pathImageFacade + ", pathImageClient=" + pathImageClient
				+ ", pathImageDiagnostic=" + pathImageDiagnostic + ", pathImageSpeed=" + pathImageSpeed
				+ ", pathDniFront=" + pathDniFront + ", pathDniBack=" + pathDniBack + ", pathInvoiceLigth="
				+ pathInvoiceLigth + "]";
	}
	
	/**
	 * ID, TAC_STATE and ID_TRABAJO hold the exact field names idLteVerify, tacState and idTrabajo.
	 * Renaming any of those fields needs the matching string changed too, or lookups by these
	 * names stop matching.
	 */
	public static String ID="idLteVerify";
	public static String TAC="tac";
	public static String TAC_STATE="tacState";
	public static String ID_TRABAJO="idTrabajo";
	
}
