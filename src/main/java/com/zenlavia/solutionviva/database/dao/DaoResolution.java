/*
 * Reads Resolucion rows through VivaATT_DB, either all of them or those for one form type and,
 * optionally, one category, sorted by orderField. Each method opens and closes its own connection
 * and returns an empty list when a database exception is caught.
 */
package com.zenlavia.solutionviva.database.dao;

import android.content.Context;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.Resolucion;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.enumclass.TipoFormSimple;

import java.util.ArrayList;
import java.util.List;

public class DaoResolution
{
	/**
	 * origen is matched by its enum constant name; category must be non-null because isEmpty is
	 * called on it, and an empty category drops the category filter.
	 */
	public static List<Resolucion> getListResolution(Context context, TipoFormSimple origen, String category)
	{
		List<Resolucion> listResolution = new ArrayList<Resolucion>();
		VivaATT_DB dataBase = new VivaATT_DB(context);
		try
        {
			dataBase.connect();
			if (category.isEmpty())
			{
				// The ORDER BY clause is written into the condition text itself, so it follows the
				// filter in the final query.
				listResolution = dataBase
						.select(Resolucion.class, new Condition("consumptionEntityType='"+ origen.name() + "' ORDER BY orderField ASC"));
			}
			else
			{
				// Quotes are doubled so the value stays inside the SQL literal
				listResolution = dataBase
						.select(Resolucion.class,  new Condition("consumptionEntityType='"+ origen.name() + "' AND category ='" + category.replace("'", "''") + "' ORDER BY orderField ASC"));
			}
			
        } catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            dataBase.close();
        }
		return listResolution;
	}
	
	
	/**
	 * Returns every Resolucion row, with no filter and no ordering.
	 */
	public static List<Resolucion> getListResolutionAll(Context context)
	{
		List<Resolucion> listResolution = new ArrayList<Resolucion>();
		VivaATT_DB dataBase = new VivaATT_DB(context);
		try
        {
			dataBase.connect();
			listResolution = dataBase.select(Resolucion.class);
			
        } catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            dataBase.close();
        }
		return listResolution;
	}
	
}
