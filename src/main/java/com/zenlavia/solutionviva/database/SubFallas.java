/*
 * Holds one sub-failure row keyed by idSubFailure, mapped both to annotated table columns and to
 * Gson JSON keys identical to the field names. It carries no logic beyond getters, setters and a
 * toString that lists all seven fields.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;
import com.google.gson.annotations.SerializedName;

@Table(schema = Schema.PUBLIC)
public class SubFallas {
	/**
	 * Primary-key column that is 0 until assigned, so an object that was never filled looks the
	 * same as a row whose id is 0.
	 */
	@Column(primary_key = true)
	@SerializedName("idSubFailure")
	private long idSubFailure;
	@Column
	@SerializedName("idFailure")
	private long idFailure;
	@Column
	@SerializedName("typeField")
	private String typeField;
	@Column
	@SerializedName("audEnabled")
	private boolean audEnabled;
	@Column
	@SerializedName("labelField")
	private String labelField;
	/**
	 * An int that defaults to 0, so every entry read without an orderField key shares that
	 * position.
	 */
	@Column
	@SerializedName("orderField")
	private int orderField;
	/**
	 * Stored as a String, so Gson turns a JSON boolean true into the text "true", and an absent
	 * key leaves null.
	 */
	@Column
	@SerializedName("required")
	private String required;

	public long getIdSubFailure() {
		return idSubFailure;
	}

	public void setIdSubFailure(long idSubFailure) {
		this.idSubFailure = idSubFailure;
	}

	public long getIdFailure() {
		return idFailure;
	}

	public void setIdFailure(long idFailure) {
		this.idFailure = idFailure;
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

	public String getLabelField() {
		return labelField;
	}

	public void setLabelField(String labelField) {
		this.labelField = labelField;
	}

	public String getRequired() {
		return required;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	public int getOrderField() {
		return orderField;
	}

	public void setOrderField(int orderField) {
		this.orderField = orderField;
	}

	@Override
	public String toString() {
		return "SubFallas [idSubFailure=" + idSubFailure + ", idFailure=" + idFailure + ", typeField=" + typeField
				+ ", audEnabled=" + audEnabled + ", labelField=" + labelField + ", orderField=" + orderField
				+ ", required=" + required + "]";
	}

}
