/*
 * Holds one sub-diagnostic row, with every field both an annotated table column for the
 * com.zenlavia.database layer and a Gson JSON key. Each @SerializedName key equals its field name,
 * so Gson reads and writes the Java names unchanged. Objects are plain mutable beans that are
 * filled through the setters or by reflection, and nothing here validates or links values.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;
import com.google.gson.annotations.SerializedName;

@Table(schema = Schema.PUBLIC)
public class SubDiagnostico {
	/**
	 * Marked as the primary-key column. As a long it reads 0 until it is set, which is also the
	 * value Gson leaves when the JSON lacks this key.
	 */
	@Column(primary_key = true)
	@SerializedName("idSubDiagnosticType")
	private long idSubDiagnosticType;
	@Column
	@SerializedName("templateResponse")
	private String templateResponse;
	@Column
	@SerializedName("orderField")
	private int orderField;
	@Column
	@SerializedName("labelField")
	private String labelField;
	@Column
	@SerializedName("lengthField")
	private int lengthField;
	/**
	 * Stored by value only; nothing in this class checks that it matches any other row.
	 */
	@Column
	@SerializedName("idDiagnosticType")
	private long idDiagnosticType;
	@Column
	@SerializedName("typeField")
	private String typeField;
	@Column
	@SerializedName("audEnabled")
	private boolean audEnabled;
	@Column
	@SerializedName("templateActive")
	private boolean templateActive;
	/**
	 * Unlike the other sub-entry classes in this package, required is a boolean here, so an unset
	 * value or an absent JSON key reads as false.
	 */
	@Column
	@SerializedName("required")
	private boolean required;

	public long getIdSubDiagnosticType() {
		return idSubDiagnosticType;
	}

	public void setIdSubDiagnosticType(long idSubDiagnosticType) {
		this.idSubDiagnosticType = idSubDiagnosticType;
	}

	public String getTemplateResponse() {
		return templateResponse;
	}

	public void setTemplateResponse(String templateResponse) {
		this.templateResponse = templateResponse;
	}

	public int getOrderField() {
		return orderField;
	}

	public void setOrderField(int orderField) {
		this.orderField = orderField;
	}

	public String getLabelField() {
		return labelField;
	}

	public void setLabelField(String labelField) {
		this.labelField = labelField;
	}

	public int getLengthField() {
		return lengthField;
	}

	public void setLengthField(int lengthField) {
		this.lengthField = lengthField;
	}

	public long getIdDiagnosticType() {
		return idDiagnosticType;
	}

	public void setIdDiagnosticType(long idDiagnosticType) {
		this.idDiagnosticType = idDiagnosticType;
	}

	public String getTypeField() {
		return typeField;
	}

	public void setTypeField(String typeField) {
		this.typeField = typeField;
	}

	public boolean isAudEnabled() {
		return audEnabled;
	}

	public void setAudEnabled(boolean audEnabled) {
		this.audEnabled = audEnabled;
	}

	public boolean isTemplateActive() {
		return templateActive;
	}

	public void setTemplateActive(boolean templateActive) {
		this.templateActive = templateActive;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	@Override
	public String toString() {
		// Concatenates every column in declaration order, and null strings print as "null", as in
		// labelField=null.
		return "SubDiagnostico [idSubDiagnosticType=" + idSubDiagnosticType + ", templateResponse="
				+ templateResponse + ", orderField=" + orderField + ", labelField=" + labelField + ", lengthField="
				+ lengthField + ", idDiagnosticType=" + idDiagnosticType + ", typeField=" + typeField
				+ ", audEnabled=" + audEnabled + ", templateActive=" + templateActive + ", required=" + required + "]";
	}

}
