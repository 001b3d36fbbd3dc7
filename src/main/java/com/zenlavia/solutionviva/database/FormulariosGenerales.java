/*
 * Maps a two-column record to a table in the PUBLIC schema: an auto-incremented key and a long
 * idTrabajo. Its accessors only read and assign.
 */
package com.zenlavia.solutionviva.database;

import com.zenlavia.database.annot.Column;
import com.zenlavia.database.annot.Table;
import com.zenlavia.database.data.enu.Schema;

@Table(schema = Schema.PUBLIC)
public class FormulariosGenerales {

	@Column(primary_key = true, auto_incrementing = true)
	private long idFormmularioGeneral;
	@Column
	private long idTrabajo;

	public long getIdFormmularioGeneral() {
		return idFormmularioGeneral;
	}

	public void setIdFormmularioGeneral(long idFormmularioGeneral) {
		this.idFormmularioGeneral = idFormmularioGeneral;
	}

	public long getIdTrabajo() {
		return idTrabajo;
	}

	public void setIdTrabajo(long idTrabajo) {
		this.idTrabajo = idTrabajo;
	}

	@Override
	public String toString() {
		// For example, a new bean with idTrabajo set to 5 prints FormulariosGenerales
		// [idFormmularioGeneral=0, idTrabajo=5].
		return "FormulariosGenerales [idFormmularioGeneral=" + idFormmularioGeneral + ", idTrabajo=" + idTrabajo + "]";
	}

}
