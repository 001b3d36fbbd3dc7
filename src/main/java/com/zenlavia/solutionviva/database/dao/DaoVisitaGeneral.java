/*
 * Loads the first VisitasGeneral row for a work id through its own VivaATT_DB connection, closed
 * in finally; a caught EjecutionDBExcepcion is printed and null is returned, as it is when no row
 * matches.
 */
package com.zenlavia.solutionviva.database.dao;

import android.content.Context;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.VisitasGeneral;
import com.zenlavia.solutionviva.database.VivaATT_DB;

public class DaoVisitaGeneral {
	
	public static VisitasGeneral getVisitaGeneral(Context context, long idTrabajo)
	{
		/**
		 * New instance VisitasGeneral and VivaATT_DB to get database
		 */
		VisitasGeneral visitasGeneral = null;
		VivaATT_DB dataBase = new VivaATT_DB(context);
		try
        {
			dataBase.connect();
			visitasGeneral = dataBase.selectFirst(VisitasGeneral.class, new Condition("idTrabajo=" + idTrabajo));
			
        } catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            dataBase.close();
        }
		return visitasGeneral;
	}
	
	
}
