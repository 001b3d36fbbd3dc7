/*
 * Holds one equipment part entry as a mutable bean mapped two ways. Gson binds camelCase JSON keys
 * to snake_case fields through @SerializedName, and @Table/@Column mark the fields for persistence
 * in the PUBLIC schema with idParteEquipo as an auto-incrementing key.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;
import com.google.gson.annotations.SerializedName;

@Table(schema = Schema.PUBLIC)
public class Partes_Equipo {
	
	/**
	 * Has no explicit JSON key, so it stays 0 until set; id_equipment carries the id from JSON.
	 */
	@Column(primary_key = true, auto_incrementing = true)
	private long idParteEquipo;
	
	/**
	 * The key "idEquipment" differs from the field name, so binding depends on this annotation
	 * string.
	 */
	@Column
	@SerializedName("idEquipment")
	private long id_equipment;
	
	@Column
	@SerializedName("equipment")
	private String equipment;
	
	/**
	 * Primitive boolean, so a missing "audEnabled" reads as false.
	 */
	@Column
	@SerializedName("audEnabled")
	private boolean aud_enabled;
	
	@Column
	@SerializedName("consumptionEntityType")
	private String consumption_entity_type;
	
	@Column
	@SerializedName("category")
	private String category;
	
	

	public long getIdParteEquipo() {
		return idParteEquipo;
	}

	public void setIdParteEquipo(long idParteEquipo) {
		this.idParteEquipo = idParteEquipo;
	}

	public long getId_equipment() {
		return id_equipment;
	}

	public void setId_equipment(long id_equipment) {
		this.id_equipment = id_equipment;
	}

	public String getEquipment() {
		return equipment;
	}

	public void setEquipment(String equipment) {
		this.equipment = equipment;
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

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public String toString() {
		// Prints Java field names rather than JSON keys, for example id_equipment rather than
		// idEquipment.
		return "Partes_Equipo [idParteEquipo=" + idParteEquipo + ", id_equipment=" + id_equipment + ", equipment="
				+ equipment + ", aud_enabled=" + aud_enabled + ", consumption_entity_type=" + consumption_entity_type
				+ ", category=" + category + "]";
	}
	
	

	
	
}
