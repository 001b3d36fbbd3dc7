/*
 * Loads the Fallas rows for one form type, ordered by orderField ascending, within a single
 * connect-select-close cycle.
 */
package com.zenlavia.solutionviva.database.dao;

import android.content.Context;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.Fallas;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.enumclass.TipoFormSimple;

import java.util.ArrayList;
import java.util.List;

public class DaoFail {

	public static List<Fallas> getListFail(Context context, TipoFormSimple tipoForm){

		// Callers get this empty list when the query fails, since the error is only printed.
		List<Fallas> data_failName = new ArrayList<Fallas>();
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			StringBuilder condition = new StringBuilder();
			condition.append("consumption_entity_type");
			condition.append("='");
			// The enum constant's name becomes the quoted value, e.g. constant X yields
			// "consumption_entity_type='X' ORDER BY orderField ASC", with the sort carried inside
			// the condition text.
			condition.append(tipoForm.name());
			condition.append("' ORDER BY ");
			condition.append("orderField");
			condition.append(" ASC");
			data_failName = data.select(Fallas.class, new Condition(condition.toString()));
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
		return data_failName;

	}

}
