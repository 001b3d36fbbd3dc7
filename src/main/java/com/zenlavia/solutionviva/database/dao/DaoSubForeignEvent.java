/*
 * Reads SubEventosAjenos rows by the parent event's id_non_system_failure, by a label within that
 * parent, or by the sub-event's own id, plus an unfiltered list. Every method builds a fresh
 * VivaATT_DB, connects, queries and closes it in finally. A caught EjecutionDBExcepcion is
 * printed, and the method returns null or an empty list.
 */
package com.zenlavia.solutionviva.database.dao;

import android.content.Context;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.SubEventosAjenos;
import com.zenlavia.solutionviva.database.VivaATT_DB;

import java.util.ArrayList;
import java.util.List;

public class DaoSubForeignEvent
{

	/**
	 * Filters on the parent's id_non_system_failure and returns the first match; eventosAjenos
	 * must be non-null, since a NullPointerException from its getter is not an
	 * EjecutionDBExcepcion and is not caught.
	 */
	public static SubEventosAjenos getSubForeignEvent(Context context,	EventosAjenos eventosAjenos)
	{
		SubEventosAjenos subEvent = null;
		VivaATT_DB db = new VivaATT_DB(context);
		try
        {
			db.connect();
			subEvent = db.selectFirst(SubEventosAjenos.class, new Condition("idNonSystemFailure=" + eventosAjenos.getId_non_system_failure()));
        } catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            db.close();
        }
		return subEvent;	
	}
	
	/**
	 * Same filter as getSubForeignEvent, but returns every matching sub-event.
	 */
	public static List<SubEventosAjenos> getListSubForeignEvent(Context context,	EventosAjenos eventosAjenos)
	{
		List<SubEventosAjenos> listEvent = new ArrayList<SubEventosAjenos>();
		VivaATT_DB db = new VivaATT_DB(context);
		try
        {
			db.connect();
			listEvent = db.select(SubEventosAjenos.class, new Condition("idNonSystemFailure=" + eventosAjenos.getId_non_system_failure()));
        } catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            db.close();
        }
		return listEvent;	
	}
	
	/**
	 * Matches both the label text and the parent id; a null labelField is turned into the text
	 * null by String.valueOf.
	 */
	public static SubEventosAjenos getSubForeignEventLabel(Context context,	String labelField, long idNonSystemFailure)
	{
		SubEventosAjenos subEvent = null;
		VivaATT_DB db = new VivaATT_DB(context);
		try
        {
			db.connect();
			// Quotes are doubled so the value stays inside the SQL literal
			subEvent = db.selectFirst(SubEventosAjenos.class, new Condition("labelField='" + String.valueOf(labelField).replace("'", "''") + "' AND idNonSystemFailure=" + idNonSystemFailure));
			
        } catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            db.close();
        }
		return subEvent;	
	}
	
	/**
	 * The argument is compared with idSubNonServiceFailure, the sub-event's own id column, not
	 * with the idNonSystemFailure parent column that the other lookups use.
	 */
	public static SubEventosAjenos getSubForeignEventIdEvent(Context context, long idNonSystemFailure)
	{
		SubEventosAjenos subEvent = null;
		VivaATT_DB db = new VivaATT_DB(context);
		try
        {
			db.connect();
			subEvent = db.selectFirst(SubEventosAjenos.class, new Condition("idSubNonServiceFailure=" + idNonSystemFailure));
			
        } catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            db.close();
        }
		return subEvent;	
	}
	
	/**
	 * Returns every sub-event row, unfiltered.
	 */
	public static List<SubEventosAjenos> getListSubForeignEventALL(Context context)
	{
		List<SubEventosAjenos> listSubEvent = new ArrayList<SubEventosAjenos>();
		VivaATT_DB db = new VivaATT_DB(context);
		try
        {
			db.connect();
			listSubEvent = db.select(SubEventosAjenos.class);
		} catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            db.close();
        }
		return listSubEvent;	
	}
	
	
}
