/*
 * Holds one fastener row keyed by idFastener, mapped both to annotated table columns and to Gson
 * JSON keys equal to the field names. It is a mutable bean of six fields with matching accessors
 * and a toString that lists them all.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;
import com.google.gson.annotations.SerializedName;

@Table(schema = Schema.PUBLIC)
public class Sujecion {
	/**
	 * Primary-key column that stays 0 until it is set.
	 */
	@Column(primary_key = true)
	@SerializedName("idFastener")
	private long idFastener;
	/**
	 * Free text; any string, including null, is stored unchanged.
	 */
	@Column
	@SerializedName("category")
	private String category;
	@Column
	@SerializedName("consumptionEntityType")
	private String consumptionEntityType;
	@Column
	@SerializedName("audEnabled")
	private boolean audEnabled;
	@Column
	@SerializedName("fastener")
	private String fastener;
	/**
	 * A boolean flag, so a JSON document that omits otherField leaves it false rather than
	 * unknown.
	 */
	@Column
	@SerializedName("otherField")
	private boolean otherField;

	public long getIdFastener() {
		return idFastener;
	}

	public void setIdFastener(long idFastener) {
		this.idFastener = idFastener;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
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

	public String getFastener() {
		return fastener;
	}

	public void setFastener(String fastener) {
		this.fastener = fastener;
	}

	public boolean isOtherField() {
		return otherField;
	}

	public void setOtherField(boolean otherField) {
		this.otherField = otherField;
	}

	@Override
	public String toString() {
		return "Sujecion [idFastener=" + idFastener + ", category=" + category + ", consumptionEntityType="
				+ consumptionEntityType + ", audEnabled=" + audEnabled + ", fastener=" + fastener + ", otherField="
				+ otherField + "]";
	}

}
