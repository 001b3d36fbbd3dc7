/*
 * Maps a record keyed by id_non_system_failure to a table in the PUBLIC schema. Its snake_case
 * Java fields are filled by Gson from camelCase JSON keys through @SerializedName. Accessor names
 * follow the Java fields, as in getId_non_system_failure and isAud_enabled. As a result, the JSON
 * name and the Java name differ for four fields: the id, non_system_failure, aud_enabled and
 * consumption_entity_type. Every accessor only reads or assigns its field.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;
import com.google.gson.annotations.SerializedName;

@Table(schema = Schema.PUBLIC)
public class EventosAjenos {

	/**
	 * This key is not auto_incrementing; its value comes from the JSON key idNonSystemFailure. For
	 * example, reading {"idNonSystemFailure": 7} sets it to 7, and a missing key leaves it at 0.
	 */
	@Column(primary_key = true)
	@SerializedName("idNonSystemFailure")
	private long id_non_system_failure;
	@Column
	@SerializedName("nonSystemFailure")
	private String non_system_failure;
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
	 * required is held as text rather than as a boolean, so callers have to compare its string
	 * value.
	 */
	@Column
	@SerializedName("required")
	private String required;
	
	

	public long getId_non_system_failure() {
		return id_non_system_failure;
	}


	public void setId_non_system_failure(long id_non_system_failure) {
		this.id_non_system_failure = id_non_system_failure;
	}
	

	public String getNon_system_failure() {
		return non_system_failure;
	}


	public void setNon_system_failure(String non_system_failure) {
		this.non_system_failure = non_system_failure;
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
		// Prints the fields in declaration order up to orderField and leaves out required. For
		// example, a bean with id 7 and category "B" prints id_non_system_failure=7, then
		// non_system_failure=null, aud_enabled=false and consumption_entity_type=null, then
		// otherField=false, category=B and orderField=0.
		return "EventosAjenos [id_non_system_failure=" + id_non_system_failure + ", non_system_failure="
				+ non_system_failure + ", aud_enabled=" + aud_enabled + ", consumption_entity_type="
				+ consumption_entity_type + ", otherField=" + otherField + ", category=" + category + ", orderField="
				+ orderField + "]";
	}


	

	

	
	
	
}
