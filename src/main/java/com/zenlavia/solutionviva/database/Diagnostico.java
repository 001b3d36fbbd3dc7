/*
 * Holds one diagnostic-type record as a plain mutable bean. The @Table and @Column annotations
 * describe it to the zenlavia database library as a table in the PUBLIC schema. The Gson
 * @SerializedName annotations fix the JSON key that each field reads and writes, and here every
 * key equals its field's name. Every accessor only reads or assigns its field, so nothing is
 * checked or derived.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;
import com.google.gson.annotations.SerializedName;

@Table(schema = Schema.PUBLIC)
public class Diagnostico {

	/**
	 * This key is not marked auto_incrementing, so its value has to come from the caller or from
	 * the parsed JSON key idDiagnosticType. A bean that never gets a value keeps the long default
	 * 0.
	 */
	@Column(primary_key=true)
	@SerializedName("idDiagnosticType")
	private long idDiagnosticType;
	@Column
	@SerializedName("category")
	private String category;
	@Column
	@SerializedName("diagnosticType")
	private String diagnosticType;
	@Column
	@SerializedName("consumptionEntityType")
	private String consumptionEntityType;
	@Column
	@SerializedName("audEnabled")
	private boolean  audEnabled;
	@Column
	@SerializedName("orderField")
	private int orderField;
	@Column
	@SerializedName("otherField")
	private boolean  otherField;
	
	
	
	
	public long getIdDiagnosticType() {
		return idDiagnosticType;
	}
	public void setIdDiagnosticType(long idDiagnosticType) {
		this.idDiagnosticType = idDiagnosticType;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getDiagnosticType() {
		return diagnosticType;
	}
	public void setDiagnosticType(String diagnosticType) {
		this.diagnosticType = diagnosticType;
	}
	public String getConsumptionEntityType() {
		return consumptionEntityType;
	}
	public void setConsumptionEntityType(String consumptionEntityType) {
		this.consumptionEntityType = consumptionEntityType;
	}
	public boolean isAudEnabled() {
		return audEnabled;
	}
	public void setAudEnabled(boolean audEnabled) {
		this.audEnabled = audEnabled;
	}
	public int getOrderField() {
		return orderField;
	}
	public void setOrderField(int orderField) {
		this.orderField = orderField;
	}
	public boolean isOtherField() {
		return otherField;
	}
	public void setOtherField(boolean otherField) {
		this.otherField = otherField;
	}
	@Override
	public String toString() {
		// Prints all seven fields in declaration order, and a null string field shows as the word
		// null. For example, a new bean with only category set to "A" prints idDiagnosticType=0,
		// category=A, diagnosticType=null and then the remaining defaults.
		return "Diagnostico [idDiagnosticType=" + idDiagnosticType + ", category=" + category + ", diagnosticType="
				+ diagnosticType + ", consumptionEntityType=" + consumptionEntityType + ", audEnabled=" + audEnabled
				+ ", orderField=" + orderField + ", otherField=" + otherField + "]";
	}

	

	

	
	
	
}
