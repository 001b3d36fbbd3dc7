/*
 * Holds one work-order row. It combines values that arrive under JSON keys with local columns such
 * as a web-service id, a sent flag, a state and a draft flag. Fields with @SerializedName map to
 * the keys given there, while the rest have no annotation, so Gson uses their Java names as keys.
 * Every instance field is also an annotated column in the public schema, with id_trabajo as an
 * auto-incrementing primary key. The class only stores values: dates and times stay raw strings
 * with no parsing.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;
import com.google.gson.annotations.SerializedName;

@Table(schema = Schema.PUBLIC)
public class Trabajos {

	/**
	 * Spells the primary-key column name exactly as the field id_trabajo, so anything built from
	 * this constant stays correct only while the two spellings agree. Because it is static, Gson
	 * leaves it out of serialization by default.
	 */
	public static String ID = "id_trabajo";

	@Column(auto_incrementing = true, primary_key = true)
	private long id_trabajo;
	@Column
	@SerializedName("consumptionEntityType")
	private String consumptionEntityType;
	@Column
	@SerializedName("codForm")
	private String codForm;
	@Column
	@SerializedName("tac")
	private String tac;
	/**
	 * Kept as a String, so no date format is checked either on set or on JSON read, and startDate
	 * behaves the same way.
	 */
	@Column
	@SerializedName("endDate")
	private String endDate;
	@Column
	@SerializedName("customerName")
	private String customerName;
	@Column
	@SerializedName("consumptionEntityId")
	private String consumptionEntityId;
	@Column
	@SerializedName("consumptionEntityName")
	private String consumptionEntityName;
	@Column
	@SerializedName("customerAsl")
	private String customerAsl;
	@Column
	@SerializedName("customerLocality")
	private String customerLocality;
	@Column
	@SerializedName("customerAddress")
	private String customerAddress;
	@Column
	@SerializedName("tacAction")
	private String tacAction;
	/**
	 * The JSON key "tacSubAction" differs from the field name subAction. Renaming the field leaves
	 * Gson matching the same key, but editing the annotation changes which key is matched.
	 */
	@Column
	@SerializedName("tacSubAction")
	private String subAction;
	/**
	 * Also held as text; whatever the JSON carries is stored without conversion.
	 */
	@Column
	@SerializedName("maxHourAtention")
	private String maxHourAtention;
	@Column
	@SerializedName("customerAddressRef")
	private String customerAddressRef;
	@Column
	@SerializedName("customerPhone")
	private String customerPhone;
	@Column
	@SerializedName("customerDepto")
	private String customerDepto;
	@Column
	@SerializedName("customerProv")
	private String customerProv;
	@Column
	@SerializedName("imProblem")
	private String imProblem;
	/**
	 * A key absent from the JSON leaves this false, the boolean default.
	 */
	@Column
	@SerializedName("enabled")
	private boolean enabled;
	@Column
	@SerializedName("startDate")
	private String startDate;
	@Column
	private long id_tipo_formulario;
	@Column
	private String ciCliente;
	/**
	 * A numeric id kept apart from id_trabajo; it defaults to 0 until set.
	 */
	@Column
	private long idWS;
	/**
	 * A newly built object starts with this flag false, and only setEnviadoWS or a reader changes
	 * it.
	 */
	@Column()
	private boolean enviadoWS;
	/*
	 * Esta columna guarda el detalle del trabajo
	 */
	@Column()
	private String detalle_trab;
	/*
	 * Esta columna guarda el estado para saber cual es el estado actual del trabajo
	 */
	@Column()
	private long estadoTrab;
	/**
	 * Text kept beside estadoTrab. Nothing in this class ties the two together, so setting one
	 * does not update the other.
	 */
	@Column()
	private String desEstadoTrab;
	/*
	 * Esta columna guarda el estado para saber si el trabajo guardo un borrador
	 */
	@Column
	private boolean guardadoBorrador;
	/**
	 * Nullable text, matched in JSON by its own field name.
	 */
	@Column
	private String nameTipoForm;

	public long getId_trabajo() {
		return id_trabajo;
	}

	/**
	 * Lets a caller overwrite the auto-incrementing key directly; the value is stored without
	 * checks.
	 */
	public void setId_trabajo(long id_trabajo) {
		this.id_trabajo = id_trabajo;
	}

	public String getConsumptionEntityType() {
		return consumptionEntityType;
	}

	public void setConsumptionEntityType(String consumptionEntityType) {
		this.consumptionEntityType = consumptionEntityType;
	}

	public String getCodForm() {
		return codForm;
	}

	public void setCodForm(String codForm) {
		this.codForm = codForm;
	}

	public String getTac() {
		return tac;
	}

	public void setTac(String tac) {
		this.tac = tac;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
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

	public String getCustomerAsl() {
		return customerAsl;
	}

	public void setCustomerAsl(String customerAsl) {
		this.customerAsl = customerAsl;
	}

	public String getCustomerLocality() {
		return customerLocality;
	}

	public void setCustomerLocality(String customerLocality) {
		this.customerLocality = customerLocality;
	}

	public String getCustomerAddress() {
		return customerAddress;
	}

	public void setCustomerAddress(String customerAddress) {
		this.customerAddress = customerAddress;
	}

	public String getTacAction() {
		return tacAction;
	}

	public void setTacAction(String tacAction) {
		this.tacAction = tacAction;
	}

	public String getSubAction() {
		return subAction;
	}

	public void setSubAction(String subAction) {
		this.subAction = subAction;
	}

	public String getMaxHourAtention() {
		return maxHourAtention;
	}

	public void setMaxHourAtention(String maxHourAtention) {
		this.maxHourAtention = maxHourAtention;
	}

	public String getCustomerAddressRef() {
		return customerAddressRef;
	}

	public void setCustomerAddressRef(String customerAddressRef) {
		this.customerAddressRef = customerAddressRef;
	}

	public String getCustomerPhone() {
		return customerPhone;
	}

	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}

	public String getCustomerDepto() {
		return customerDepto;
	}

	public void setCustomerDepto(String customerDepto) {
		this.customerDepto = customerDepto;
	}

	public String getCustomerProv() {
		return customerProv;
	}

	public void setCustomerProv(String customerProv) {
		this.customerProv = customerProv;
	}

	public String getImProblem() {
		return imProblem;
	}

	public void setImProblem(String imProblem) {
		this.imProblem = imProblem;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public long getId_tipo_formulario() {
		return id_tipo_formulario;
	}

	public void setId_tipo_formulario(long id_tipo_formulario) {
		this.id_tipo_formulario = id_tipo_formulario;
	}

	public String getCiCliente() {
		return ciCliente;
	}

	public void setCiCliente(String ciCliente) {
		this.ciCliente = ciCliente;
	}

	public long getIdWS() {
		return idWS;
	}

	public void setIdWS(long idWS) {
		this.idWS = idWS;
	}

	public boolean isEnviadoWS() {
		return enviadoWS;
	}

	public void setEnviadoWS(boolean enviadoWS) {
		this.enviadoWS = enviadoWS;
	}

	public String getDetalle_trab() {
		return detalle_trab;
	}

	public void setDetalle_trab(String detalle_trab) {
		this.detalle_trab = detalle_trab;
	}

	public long getEstadoTrab() {
		return estadoTrab;
	}

	public void setEstadoTrab(long estadoTrab) {
		this.estadoTrab = estadoTrab;
	}

	public String getDesEstadoTrab() {
		return desEstadoTrab;
	}

	public void setDesEstadoTrab(String desEstadoTrab) {
		this.desEstadoTrab = desEstadoTrab;
	}

	public boolean isGuardadoBorrador() {
		return guardadoBorrador;
	}

	public void setGuardadoBorrador(boolean guardadoBorrador) {
		this.guardadoBorrador = guardadoBorrador;
	}

	public String getNameTipoForm() {
		return nameTipoForm;
	}

	public void setNameTipoForm(String nameTipoForm) {
		this.nameTipoForm = nameTipoForm;
	}

	@Override
	public String toString() {
		// Prints all 30 instance fields under their Java names, so the JSON key tacSubAction
		// appears here as subAction. The static ID is not included.
		return "Trabajos [id_trabajo=" + id_trabajo + ", consumptionEntityType=" + consumptionEntityType
				+ ", codForm=" + codForm + ", tac=" + tac + ", endDate=" + endDate + ", customerName=" + customerName
				+ ", consumptionEntityId=" + consumptionEntityId + ", consumptionEntityName=" + consumptionEntityName
				+ ", customerAsl=" + customerAsl + ", customerLocality=" + customerLocality + ", customerAddress="
				+ customerAddress + ", tacAction=" + tacAction + ", subAction=" + subAction + ", maxHourAtention="
				+ maxHourAtention + ", customerAddressRef=" + customerAddressRef + ", customerPhone=" + customerPhone
				+ ", customerDepto=" + customerDepto + ", customerProv=" + customerProv + ", imProblem=" + imProblem
				+ ", enabled=" + enabled + ", startDate=" + startDate + ", id_tipo_formulario=" + id_tipo_formulario
				+ ", ciCliente=" + ciCliente + ", idWS=" + idWS + ", enviadoWS=" + enviadoWS + ", detalle_trab="
				+ detalle_trab + ", estadoTrab=" + estadoTrab + ", desEstadoTrab=" + desEstadoTrab
				+ ", guardadoBorrador=" + guardadoBorrador + ", nameTipoForm=" + nameTipoForm + "]";
	}

}
