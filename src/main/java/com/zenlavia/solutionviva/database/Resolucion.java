/*
 * A mutable record of eight annotated columns in the PUBLIC schema that is also a Gson mapping
 * target. Each field carries a SerializedName equal to its own name, so the JSON keys match the
 * Java names. Unlike the Rel classes, its primary key idResolutionType is not flagged
 * auto_incrementing, so its value is whatever is set or read from JSON.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;
import com.google.gson.annotations.SerializedName;

@Table(schema = Schema.PUBLIC)
public class Resolucion {
	/**
	 * The SerializedName value, not the field name, decides the JSON key, so a field can be
	 * renamed safely, but editing this string changes the key Gson reads and writes.
	 */
	@Column(primary_key = true)
	@SerializedName(value = "idResolutionType")
	private long idResolutionType;
	
	@Column
	@SerializedName(value = "resolutionType")
	private String resolutionType;
	
	@Column
	@SerializedName(value = "audEnabled")
	private boolean audEnabled;
	
	@Column
	@SerializedName(value = "consumptionEntityType")
	private String consumptionEntityType;
	
	@Column
	@SerializedName(value = "otherField")
	private boolean otherField;
	
	@Column
	@SerializedName(value = "category")
	private String category;
	
	/**
	 * orderField is an int with no range check, and it stays 0 when the JSON has no orderField
	 * key.
	 */
	@Column
	@SerializedName(value = "orderField")
	private int orderField;
	
	/**
	 * required is a String, not a boolean like audEnabled and otherField, so any text or null is
	 * accepted.
	 */
	@Column
	@SerializedName(value = "required")
	private String required;

	public long getIdResolutionType() {
		return idResolutionType;
	}

	public void setIdResolutionType(long idResolutionType) {
		this.idResolutionType = idResolutionType;
	}

	public String getResolutionType() {
		return resolutionType;
	}

	public void setResolutionType(String resolutionType) {
		this.resolutionType = resolutionType;
	}

	public boolean isAudEnabled() {
		return audEnabled;
	}

	public void setAudEnabled(boolean audEnabled) {
		this.audEnabled = audEnabled;
	}

	public String getConsumptionEntityType() {
		return consumptionEntityType;
	}

	public void setConsumptionEntityType(String consumptionEntityType) {
		this.consumptionEntityType = consumptionEntityType;
	}

	public boolean isOtherField() {
		return otherField;
	}

	public void setOtherField(boolean otherField) {
		this.otherField = otherField;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getOrderField() {
		return orderField;
	}

	public void setOrderField(int orderField) {
		this.orderField = orderField;
	}

	public String getRequired() {
		return required;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	@Override
	public String toString() {
		return "Resolucion [idResolutionType=" + idResolutionType + ", resolutionType=" + resolutionType
				+ ", audEnabled=" + audEnabled + ", consumptionEntityType=" + consumptionEntityType + ", otherField="
				+ otherField + ", category=" + category + ", orderField=" + orderField + ", required=" + required + "]";
	}

}
