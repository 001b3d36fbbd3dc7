/*
 * Loads, creates, updates and inserts Trabajos rows, each call on its own VivaATT_DB connection
 * that is closed in finally. create also inserts a VisitasVsatLD tied to the row id of the new
 * work, so its two inserts share one connection and must run in that order. Caught database
 * exceptions are printed; the lookup then returns null and insert returns 0.
 */
package com.zenlavia.solutionviva.database.dao;

import android.content.Context;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VisitasVsatLD;
import com.zenlavia.solutionviva.database.VivaATT_DB;

public class DaoTrabajo
{

	/**
	 * Returns the first Trabajos whose id_trabajo equals the argument, or null.
	 */
	public static Trabajos getTrabajo(Context context, long id_trabajo)
	{
		Trabajos trabajos = null;
		VivaATT_DB dataBase = new VivaATT_DB(context);
		try
        {
			dataBase.connect();
			trabajos = dataBase.selectFirst(Trabajos.class, new Condition("id_trabajo=" + id_trabajo));
			
        } catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            dataBase.close();
        }
		return trabajos;
	}
	
	
	/**
	 * Builds a Trabajos with fixed field values, inserts it, then inserts a linked VisitasVsatLD.
	 * The built object is returned even if an insert throws after it is created; the result is
	 * null only when connect fails.
	 */
	public static Trabajos create(Context context)
	{
		/**
		 * New instance Trabajos, VisitasVsatLD and VivaATT_DB .
		 */
		Trabajos trabajos = null;
		VisitasVsatLD visitaVsatLD;
		VivaATT_DB dataBase = new VivaATT_DB(context);
		try
        {
			dataBase.connect();
			
			trabajos = new Trabajos();
			trabajos.setCodForm("123");
			trabajos.setId_trabajo(1);
			trabajos.setTac("456");
			
			// The row id from this insert becomes the visit's idTrabajo, so the visit insert has
			// to come second.
			long ID = dataBase.insert(trabajos);
			visitaVsatLD = new VisitasVsatLD();
			visitaVsatLD.setIdTrabajo(ID);
			dataBase.insert(visitaVsatLD);
			
        } catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            dataBase.close();
        }
		return trabajos;
	}

	
	/**
	 * Overwrites the row whose id_trabajo equals trabajos.getId_trabajo(); that id must already be
	 * set, since it forms the whole condition.
	 */
	public static void update(Context context, Trabajos trabajos)
	{
		VivaATT_DB dataBase = new VivaATT_DB(context);
		try
        {
			dataBase.connect();
			dataBase.update(trabajos, new Condition("id_trabajo="+trabajos.getId_trabajo()));
			
        } catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            dataBase.close();
        }
	}
	
	
	
	/**
	 * Returns the id given by insert, or 0 when a database exception is caught.
	 */
	public static long insert(Context context, Trabajos trabajos)
	{
		long id = 0;
		VivaATT_DB dataBase = new VivaATT_DB(context);
		try
        {
			dataBase.connect();
			id = dataBase.insert(trabajos);
			
        } catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            dataBase.close();
        }
		return id;
	}
	
}
