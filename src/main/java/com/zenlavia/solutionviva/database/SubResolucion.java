/*
 * Holds one sub-resolution row keyed by idSubResolutionType and carrying an idResolutionType
 * value. It serves both as a set of annotated columns for the database layer and as a Gson target
 * whose JSON keys match the field names. Getters and setters only copy values; nothing is
 * validated or derived.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;
import com.google.gson.annotations.SerializedName;

@Table(schema = Schema.PUBLIC)
public class SubResolucion {
	/**
	 * Primary-key column, a long that defaults to 0 before it is assigned.
	 */
	@Column(primary_key = true)
	@SerializedName("idSubResolutionType")
	private long idSubResolutionType;
	@Column
	@SerializedName("idResolutionType")
	private long idResolutionType;
	@Column
	@SerializedName("typeField")
	private String typeField;
	@Column
	@SerializedName("labelField")
	private String labelField;
	@Column
	@SerializedName("audEnabled")
	private boolean audEnabled;
	/**
	 * Plain int position with no range check; negative or duplicate values are stored as given.
	 */
	@Column
	@SerializedName("orderField")
	private int orderField;
	/**
	 * Text rather than a boolean: Gson stores a JSON true as "true" and leaves null when the key
	 * is missing.
	 */
	@Column
	@SerializedName("required")
	private String required;

	public long getIdSubResolutionType() {
		return idSubResolutionType;
	}

	public void setIdSubResolutionType(long idSubResolutionType) {
		this.idSubResolutionType = idSubResolutionType;
	}

	public long getIdResolutionType() {
		return idResolutionType;
	}

	public void setIdResolutionType(long idResolutionType) {
		this.idResolutionType = idResolutionType;
	}

	public String getTypeField() {
		return typeField;
	}

	public void setTypeField(String typeField) {
		this.typeField = typeField;
	}

	public String getLabelField() {
		return labelField;
	}

	public void setLabelField(String labelField) {
		this.labelField = labelField;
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

	public String getRequired() {
		return required;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	@Override
	public String toString() {
		return "SubResolucion [idSubResolutionType=" + idSubResolutionType + ", idResolutionType=" + idResolutionType
				+ ", typeField=" + typeField + ", labelField=" + labelField + ", audEnabled=" + audEnabled
				+ ", orderField=" + orderField + ", required=" + required + "]";
	}

}
