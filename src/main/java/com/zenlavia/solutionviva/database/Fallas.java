/*
 * Maps a failure record keyed by id_failure to a table in the PUBLIC schema. Gson fills its
 * snake_case fields from camelCase JSON keys through @SerializedName, so idFailure, audEnabled and
 * consumptionEntityType in JSON land in id_failure, aud_enabled and consumption_entity_type.
 * Accessors are named after the Java fields and only read or assign.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;
import com.google.gson.annotations.SerializedName;

@Table(schema = Schema.PUBLIC)
public class Fallas {

	/**
	 * This key is not auto_incrementing; it is set from the JSON key idFailure or by the caller.
	 * For example, reading {"idFailure": 3} stores 3, and with no key it stays 0.
	 */
	@Column(primary_key = true)
	@SerializedName("idFailure")
	private long id_failure;
	@Column
	@SerializedName("failure")
	private String failure;
	@Column
	@SerializedName("audEnabled")
	private boolean  aud_enabled;
	@Column
	@SerializedName("consumptionEntityType")
	private String consumption_entity_type;
	@Column
	@SerializedName("otherField")
	private boolean  otherField;
	@Column
	@SerializedName("category")
	private String category;
	@Column
	@SerializedName("orderField")
	private int orderField;
	/**
	 * Stored as a String, not a boolean, so its meaning rests on the text that the JSON carries.
	 */
	@Column
	@SerializedName("required")
	private String required;
	
	

	public long getId_failure() {
		return id_failure;
	}


	public void setId_failure(long id_failure) {
		this.id_failure = id_failure;
	}


	public String getFailure() {
		return failure;
	}


	public void setFailure(String failure) {
		this.failure = failure;
	}


	public boolean isAud_enabled() {
		return aud_enabled;
	}


	public void setAud_enabled(boolean aud_enabled) {
		this.aud_enabled = aud_enabled;
	}


	public String getConsumption_entity_type() {
		return consumption_entity_type;
	}


	public void setConsumption_entity_type(String consumption_entity_type) {
		this.consumption_entity_type = consumption_entity_type;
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
		// Prints every field except required, in declaration order. For example, a bean with
		// failure "X" prints id_failure=0, failure=X and aud_enabled=false, followed by the rest.
		return "Fallas [id_failure=" + id_failure + ", failure=" + failure + ", aud_enabled=" + aud_enabled
				+ ", consumption_entity_type=" + consumption_entity_type + ", otherField=" + otherField + ", category="
				+ category + ", orderField=" + orderField + "]";
	}
	
	

	

	
	
	
}
