/*
 * Reads SubFallas rows for a failure id: all of them, the first one, or the one with a given
 * label. Each method opens its own VivaATT_DB connection, closes it in finally, and returns an
 * empty list or null when a database exception is caught.
 */
package com.zenlavia.solutionviva.database.dao;

import android.content.Context;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.SubFallas;
import com.zenlavia.solutionviva.database.VivaATT_DB;

import java.util.ArrayList;
import java.util.List;

public class DaoSubFail {
	
	/**
	 * Returns all sub-failures of idFailure, or the starting empty list when the query throws.
	 */
	public static List<SubFallas> getListSubFailIdFailure(Context context, long idFailure)
	{
		List<SubFallas> listFallas = new ArrayList<SubFallas>();
		VivaATT_DB dataBase = new VivaATT_DB(context);
		try
        {
			dataBase.connect();
			listFallas = dataBase.select(SubFallas.class, new Condition("idFailure="+idFailure));
			
        } catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            dataBase.close();
        }
		return listFallas;
		
	}
	
	/**
	 * Returns only the first match; with no ORDER BY, which row comes first is left to the
	 * database.
	 */
	public static SubFallas getSubFallasIdFailure(Context context, long idFailure)
	{
		SubFallas result = null;
		VivaATT_DB db = new VivaATT_DB(context);
		try
        {
			db.connect();
			result = db.selectFirst(SubFallas.class, new Condition("idFailure=" + idFailure));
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
	 * descripcion passes through String.valueOf, so null becomes the text null instead of
	 * throwing; a label such as it's is matched as labelField='it''s'.
	 */
	public static SubFallas getSubFallasIdFailureDescription(Context context, long idFailure, String descripcion)
	{
		SubFallas result = null;
		VivaATT_DB db = new VivaATT_DB(context);
		try
        {
			db.connect();
			// Quotes are doubled so the value stays inside the SQL literal
			result = db.selectFirst(SubFallas.class, new Condition("labelField='" + String.valueOf(descripcion).replace("'", "''") + "' AND idFailure=" + idFailure));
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
