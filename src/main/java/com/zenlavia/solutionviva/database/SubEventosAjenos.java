/*
 * Holds one sub-entry row keyed by idSubNonServiceFailure, exposed both as annotated columns for
 * the database layer and as Gson JSON keys equal to the field names. It is a plain mutable bean
 * with one getter and one setter per field and no validation.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;
import com.google.gson.annotations.SerializedName;

@Table(schema = Schema.PUBLIC)
public class SubEventosAjenos {
	/**
	 * Primary-key column that stays 0 until a setter or a reader assigns it.
	 */
	@Column(primary_key = true)
	@SerializedName("idSubNonServiceFailure")
	private long idSubNonServiceFailure;
	/**
	 * Refers to another row by id only; no check in this class ties it to existing data.
	 */
	@Column
	@SerializedName("idNonSystemFailure")
	private long idNonSystemFailure;
	@Column
	@SerializedName("labelField")
	private String labelField;
	@Column
	@SerializedName("typeField")
	private String typeField;
	@Column
	@SerializedName("audEnabled")
	private boolean audEnabled;
	@Column
	@SerializedName("orderField")
	private int orderField;
	/**
	 * Held as text rather than as a boolean. Gson's string adapter also accepts a JSON true and
	 * stores the text "true", and an absent key leaves null, so any test of this value has to
	 * compare text.
	 */
	@Column
	@SerializedName("required")
	private String required;

	public long getIdSubNonServiceFailure() {
		return idSubNonServiceFailure;
	}

	public void setIdSubNonServiceFailure(long idSubNonServiceFailure) {
		this.idSubNonServiceFailure = idSubNonServiceFailure;
	}

	public String getLabelField() {
		return labelField;
	}

	public void setLabelField(String labelField) {
		this.labelField = labelField;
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

	public long getIdNonSystemFailure() {
		return idNonSystemFailure;
	}

	public void setIdNonSystemFailure(long idNonSystemFailure) {
		this.idNonSystemFailure = idNonSystemFailure;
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
		return "SubEventosAjenos [idSubNonServiceFailure=" + idSubNonServiceFailure + ", idNonSystemFailure="
				+ idNonSystemFailure + ", labelField=" + labelField + ", typeField=" + typeField + ", audEnabled="
				+ audEnabled + ", orderField=" + orderField + ", required=" + required + "]";
	}

}
