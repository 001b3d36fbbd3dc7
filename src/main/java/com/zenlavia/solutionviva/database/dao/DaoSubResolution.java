/*
 * Reads SubResolucion rows either by their own idSubResolutionType or by the parent
 * idResolutionType, optionally narrowed to one label. Each method opens a VivaATT_DB, connects,
 * queries and closes it in finally. It returns null or an empty list when a database exception is
 * caught.
 */
package com.zenlavia.solutionviva.database.dao;

import android.content.Context;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.SubResolucion;
import com.zenlavia.solutionviva.database.VivaATT_DB;

import java.util.ArrayList;
import java.util.List;

public class DaoSubResolution {

	/**
	 * Looks up a single sub-resolution by its own id column, idSubResolutionType.
	 */
	public static SubResolucion getSubResolucion(Context context, long idSubResolution)
	{
		SubResolucion result = null;
		VivaATT_DB db = new VivaATT_DB(context);
		try
        {
			db.connect();
			result = db.selectFirst(SubResolucion.class, new Condition("idSubResolutionType=" + idSubResolution));
        } catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            db.close();
        }
		return result;	
	}
	
	/**
	 * Returns only the first sub-resolution of idResolution; with no ORDER BY, which one comes
	 * first is left to the database.
	 */
	public static SubResolucion getSubFallasIdResolution(Context context, long idResolution)
	{
		SubResolucion result = null;
		VivaATT_DB db = new VivaATT_DB(context);
		try
        {
			db.connect();
			result = db.selectFirst(SubResolucion.class, new Condition("idResolutionType=" + idResolution));
        } catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            db.close();
        }
		return result;	
	}
	
	
	/**
	 * Returns all sub-resolutions of a resolution; the starting empty list is what comes back if
	 * connect or select throws.
	 */
	public static List<SubResolucion> getListSubResolucionsIdResolution(Context context, long idResolution)
	{
		List<SubResolucion> list = new ArrayList<SubResolucion>();
		VivaATT_DB db = new VivaATT_DB(context);
		try
        {
			db.connect();
			list = db.select(SubResolucion.class, new Condition("idResolutionType=" + idResolution));
			
        } catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            db.close();
        }
		return list;	
	}
	
	
	/**
	 * Finds the sub-resolution of idResolution whose labelField equals descripcion; null becomes
	 * the text null via String.valueOf, and no match gives null.
	 */
	public static SubResolucion getSubResolutionIdResolutionDescription(Context context, long idResolution, String descripcion)
	{
		SubResolucion result = null;
		VivaATT_DB db = new VivaATT_DB(context);
		try
        {
			db.connect();
			// Quotes are doubled so the value stays inside the SQL literal
			result = db.selectFirst(SubResolucion.class, new Condition("labelField='" + String.valueOf(descripcion).replace("'", "''") + "' AND idResolutionType=" + idResolution));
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
