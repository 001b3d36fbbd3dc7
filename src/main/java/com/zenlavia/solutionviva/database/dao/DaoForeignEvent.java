/*
 * Returns the EventosAjenos entries for one form type and category that have aud_enabled=1, sorted
 * by orderField ascending. It uses a single connect-select-close cycle on VivaATT_DB.
 */
package com.zenlavia.solutionviva.database.dao;

import android.content.Context;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.enumclass.CategoriaForm;
import com.zenlavia.solutionviva.enumclass.TipoFormSimple;

import java.util.ArrayList;
import java.util.List;

public class DaoForeignEvent {

	public static List<EventosAjenos> getListForeignEvent(Context context, TipoFormSimple tipoForm,
			CategoriaForm category){
		
		// Stays empty if select throws, so a database error still yields a non-null list.
		List<EventosAjenos> list_event = new ArrayList<EventosAjenos>();		
		
		VivaATT_DB data = new VivaATT_DB(context);
		
		try {
			data.connect();
			StringBuilder condition = new StringBuilder();
			// Three ANDed filters followed by the sort, e.g. consumption_entity_type='A' AND
			// category='B' AND aud_enabled=1 ORDER BY orderField ASC, with A and B being enum
			// constant names.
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
			condition.append(" ORDER BY ");
			condition.append("orderField");
			condition.append(" ASC");
			list_event = data.select(EventosAjenos.class,new Condition(condition.toString()));
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
		
		return list_event;
	}

}
