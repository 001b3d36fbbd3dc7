/*
 * Returns the Partes_Equipo rows for one form type and category that have aud_enabled=1, using a
 * single connect-select-close cycle. Unlike the fault and event lists, no ordering is requested,
 * so rows come in whatever order the database returns them.
 */
package com.zenlavia.solutionviva.database.dao;

import android.content.Context;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.Partes_Equipo;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.enumclass.CategoriaForm;
import com.zenlavia.solutionviva.enumclass.TipoFormSimple;

import java.util.ArrayList;
import java.util.List;

public class DaoPartEquiment {

	public static List<Partes_Equipo> getPartes_Equipos(Context context, TipoFormSimple tipoForm,
			CategoriaForm category) {
		// An empty list is returned if the query throws, since errors are only printed.
		List<Partes_Equipo> lista_equipos = new ArrayList<Partes_Equipo>();
		VivaATT_DB data = new VivaATT_DB(context);

		try {
			data.connect();
			StringBuilder condition = new StringBuilder();
			// e.g. consumption_entity_type='A' AND category='B' AND aud_enabled=1, where A and B
			// are the enum constant names.
			condition.append("consumption_entity_type");
			condition.append("='");
			condition.append(tipoForm.name());
			condition.append("' AND ");
			condition.append("category");
			condition.append("='");
			condition.append(category.name());
			condition.append("' AND ");
			condition.append("aud_enabled");
			condition.append("=1");
			lista_equipos = data.select(Partes_Equipo.class, new Condition(condition.toString()));
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}

		return lista_equipos;
	}

}
