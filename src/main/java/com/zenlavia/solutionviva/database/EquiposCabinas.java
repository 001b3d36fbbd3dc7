/*
 * Holds one equipment record for a table in the PUBLIC schema. It combines columns that the
 * zenlavia library maps with the Gson key names used by the fields that arrive as JSON. Nine
 * fields carry @SerializedName with keys equal to their own names, so Gson reads
 * consumptionEntityId, imei, sim and the rest straight from those keys. The remaining fields have
 * no annotation, and Gson falls back to the field name for them too. All accessors read or assign
 * without checks.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;
import com.google.gson.annotations.SerializedName;

@Table(schema = Schema.PUBLIC)
public class EquiposCabinas {

	/**
	 * This column is declared before the primary key and is named with a capital N. Its setter is
	 * the only one that assigns without this: the parameter numEquipoAntiguo differs in case, so
	 * it does not shadow the field.
	 */
	@Column
	private String NumEquipoAntiguo;

	/**
	 * Primary key marked auto_incrementing. A new bean holds 0 here until setIdEquipo is called.
	 */
	@Column(primary_key = true, auto_incrementing = true)
	private long idEquipo;
	@Column
	private long idTrabajo;
	@Column
	private boolean seRecoge;
	@Column
	private long idNuevoEquipo;
	/**
	 * The consumption entity id, name and type are all kept as text, and nothing here checks them
	 * against each other.
	 */
	@Column
	@SerializedName("consumptionEntityId")
	private String consumptionEntityId;
	@Column
	@SerializedName("consumptionEntityName")
	private String consumptionEntityName;
	@Column
	@SerializedName("consumptionEntityType")
	private String consumptionEntityType;
	/**
	 * idItem is a primitive long, so JSON that lacks the idItem key leaves it at 0 rather than
	 * null.
	 */
	@Column
	@SerializedName("idItem")
	private long idItem;
	@Column
	@SerializedName("imei")
	private String imei;
	@Column
	@SerializedName("serial")
	private String serial;
	@Column
	@SerializedName("mac")
	private String mac;
	@Column
	@SerializedName("serviceIdentifier")
	private String serviceIdentifier;
	@Column
	@SerializedName("sim")
	private String sim;
	@Column
	private long idTacInstalledTpItem;

	@Column
	private boolean enviadoWS;
	@Column
	private long idEquipoWS;

	@Column
	private String mobileCode;
	
	@Column
	private String descripcionFalla;

	public String getNumEquipoAntiguo() {
		return NumEquipoAntiguo;
	}

	public void setNumEquipoAntiguo(String numEquipoAntiguo) {
		NumEquipoAntiguo = numEquipoAntiguo;
	}

	public long getIdEquipo() {
		return idEquipo;
	}

	public void setIdEquipo(long idEquipo) {
		this.idEquipo = idEquipo;
	}

	public long getIdTrabajo() {
		return idTrabajo;
	}

	public void setIdTrabajo(long idTrabajo) {
		this.idTrabajo = idTrabajo;
	}

	public long getIdNuevoEquipo() {
		return idNuevoEquipo;
	}

	public void setIdNuevoEquipo(long idNuevoEquipo) {
		this.idNuevoEquipo = idNuevoEquipo;
	}

	public String getConsumptionEntityId() {
		return consumptionEntityId;
	}

	public void setConsumptionEntityId(String consumptionEntityId) {
		this.consumptionEntityId = consumptionEntityId;
	}

	public String getConsumptionEntityName() {
		return consumptionEntityName;
	}

	public void setConsumptionEntityName(String consumptionEntityName) {
		this.consumptionEntityName = consumptionEntityName;
	}

	public String getConsumptionEntityType() {
		return consumptionEntityType;
	}

	public void setConsumptionEntityType(String consumptionEntityType) {
		this.consumptionEntityType = consumptionEntityType;
	}

	public long getIdItem() {
		return idItem;
	}

	public void setIdItem(long idItem) {
		this.idItem = idItem;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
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

	public String getServiceIdentifier() {
		return serviceIdentifier;
	}

	public void setServiceIdentifier(String serviceIdentifier) {
		this.serviceIdentifier = serviceIdentifier;
	}

	public String getSim() {
		return sim;
	}

	public void setSim(String sim) {
		this.sim = sim;
	}

	public long getIdEquipoWS() {
		return idEquipoWS;
	}

	public void setIdEquipoWS(long idEquipoWS) {
		this.idEquipoWS = idEquipoWS;
	}

	public long getIdTacInstalledTpItem() {
		return idTacInstalledTpItem;
	}

	public void setIdTacInstalledTpItem(long idTacInstalledTpItem) {
		this.idTacInstalledTpItem = idTacInstalledTpItem;
	}

	public boolean isEnviadoWS() {
		return enviadoWS;
	}

	public void setEnviadoWS(boolean enviadoWS) {
		this.enviadoWS = enviadoWS;
	}

	public String getMobileCode() {
		return mobileCode;
	}

	public void setMobileCode(String mobileCode) {
		this.mobileCode = mobileCode;
	}

	public boolean isSeRecoge() {
		return seRecoge;
	}

	public void setSeRecoge(boolean seRecoge) {
		this.seRecoge = seRecoge;
	}

	public String getDescripcionFalla() {
		return descripcionFalla;
	}

	public void setDescripcionFalla(String descripcionFalla) {
		this.descripcionFalla = descripcionFalla;
	}

	@Override
	public String toString() {
		// Covers every field except NumEquipoAntiguo, in an order different from declaration, with
		// idEquipo first. For example, a new bean with only imei set to "X" prints idEquipo=0,
		// idTrabajo=0, seRecoge=false, then the consumption entity fields as null, idItem=0,
		// imei=X and serial=null.
		return "EquiposCabinas [idEquipo=" + idEquipo + ", idTrabajo=" + idTrabajo + ", seRecoge=" + seRecoge
				+ ", idNuevoEquipo=" + idNuevoEquipo + ", consumptionEntityId=" + consumptionEntityId
				+ ", consumptionEntityName=" + consumptionEntityName + ", consumptionEntityType="
				+ consumptionEntityType + ", idItem=" + idItem + ", imei=" + imei + ", serial=" + serial + ", mac="
				+ mac + ", serviceIdentifier=" + serviceIdentifier + ", sim=" + sim + ", idTacInstalledTpItem="
				+ idTacInstalledTpItem + ", enviadoWS=" + enviadoWS + ", idEquipoWS=" + idEquipoWS + ", mobileCode="
				+ mobileCode + ", descripcionFalla=" + descripcionFalla + "]";
	}

	
	



}
