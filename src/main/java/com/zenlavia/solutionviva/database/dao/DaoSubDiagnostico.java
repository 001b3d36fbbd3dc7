/*
 * Looks up one SubDiagnostico by its idSubDiagnosticType through a short-lived VivaATT_DB
 * connection, returning null when no row matches or a database exception is caught and printed.
 */
package com.zenlavia.solutionviva.database.dao;

import android.content.Context;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.SubDiagnostico;
import com.zenlavia.solutionviva.database.VivaATT_DB;

public class DaoSubDiagnostico {
	
	public static SubDiagnostico getSubDiagnostico(Context context, long idSubDiagnostico)
	{
		SubDiagnostico result = null;
		VivaATT_DB db = new VivaATT_DB(context);
		try
        {
			db.connect();
			result = db.selectFirst(SubDiagnostico.class, new Condition("idSubDiagnosticType=" + idSubDiagnostico));
        } catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            db.close();
        }
		return result;	
	}
}
