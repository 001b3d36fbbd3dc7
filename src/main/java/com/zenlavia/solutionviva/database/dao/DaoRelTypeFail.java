/*
 * Static helpers that insert, read and delete RelTipoFalla rows for a work id through VivaATT_DB,
 * plus one that builds a text summary of a work's failures. Each method creates its own
 * VivaATT_DB, connects, runs its queries and closes it in a finally block, so no connection is
 * shared between calls. A caught EjecutionDBExcepcion is printed and swallowed, and the caller
 * then gets the starting value of the result: null, an empty string or an empty list.
 */
package com.zenlavia.solutionviva.database.dao;

import android.content.Context;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.Fallas;
import com.zenlavia.solutionviva.database.RelSubTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoFalla;
import com.zenlavia.solutionviva.database.VivaATT_DB;

import java.util.ArrayList;
import java.util.List;

public class DaoRelTypeFail
{

    /**
     * Inserts rel on its own connection; the id returned by insert is not passed back to the
     * caller.
     */
    public static void saveRelTypeFail(Context context, RelTipoFalla rel)
    {

        VivaATT_DB db = new VivaATT_DB(context);
        try
        {
            db.connect();
            db.insert(rel);
        } catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            db.close();
        }
    }

    /**
     * Returns the first RelTipoFalla matching both ids, or null when none matches or the query
     * throws; for example idTrabajo 5 and idFalla 12 give the condition idTrabajo=5 AND
     * idFailure=12.
     */
    public static RelTipoFalla getRelTipoEvenoAjeno(Context context, long idTrabajo, long idFalla)
    {
        VivaATT_DB db = new VivaATT_DB(context);
        RelTipoFalla rel = null;
        try
        {
            db.connect();
            rel = db.selectFirst(RelTipoFalla.class, new Condition("idTrabajo=" + idTrabajo + " AND idFailure=" + idFalla));
        } catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            db.close();
        }
        return rel;
    }


    /**
     * Deletes every RelTipoFalla of a work by first selecting them and then deleting each one by
     * its idRelTipoFallaTP, one statement per row; an exception partway leaves the rows already
     * deleted removed.
     */
    public static void deleteItems(Context context, long idTrabajo)
    {
        VivaATT_DB db = new VivaATT_DB(context);
        try
        {
            db.connect();
            List<RelTipoFalla> listaRel = db.select(RelTipoFalla.class, new Condition("idTrabajo=" + idTrabajo));
            for (RelTipoFalla reltipo : listaRel)
            {
                db.delete(RelTipoFalla.class, new Condition("idRelTipoFallaTP=" + reltipo.getIdRelTipoFallaTP()));
            }
        } catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            db.close();
        }
    }
    
    /**
     * Builds one line per RelTipoFalla of the work: the failure's text alone, or followed by two
     * spaces after a colon and the sub-failure label when the failure uses the other field. For
     * example, a plain failure A and an other-field failure B labelled x give "A\n" then "B:
     * x\n". Returns "" when the work has no relations; a query that throws partway keeps the text
     * built so far.
     */
    public static String getTextRelTipoFail(Context context, long idTrabajo)
    {
        VivaATT_DB db = new VivaATT_DB(context);
        String textFields = "";
        try
        {
        	/**
        	 * 
        	 * Get list relType by id work.
        	 */
        	db.connect();
            List<RelTipoFalla> list = db.select(RelTipoFalla.class, new Condition("idTrabajo=" + idTrabajo));
            for (RelTipoFalla relTipoFalla : list)
            {
            	/**
            	 * Get failures.
            	 */
            	Fallas failure = db.selectFirst(Fallas.class, new Condition("id_failure=" + relTipoFalla.getIdFailure()));
            	
    			/**
    			 * Get labels for failures.
    			 */	
            	if(failure.isOtherField())
            	{
            		// The label is looked up by both work id and failure id, so each work keeps
            		// its own label for the same failure.
            		RelSubTipoFalla subFail = db.selectFirst(RelSubTipoFalla.class, new Condition("idTrabajo=" + idTrabajo 
    						+ " AND idFailure=" + failure.getId_failure()));
    				textFields += failure.getFailure() + ":  " + subFail.getLabelField() + "\n";
            	}
            	else
            	{
					textFields += failure.getFailure() + "" + "\n";
            	}
            }
        } catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            db.close();
        }
        return textFields;
    }
    
    
    
    /**
     * Starts from an empty list so that a failed connect or select still returns that list rather
     * than null.
     */
    public static List<RelTipoFalla> getListRelTipoFailIdTrabajo(Context context, long idTrabajo)
    {
        List<RelTipoFalla> list = new ArrayList<RelTipoFalla>();
    	VivaATT_DB db = new VivaATT_DB(context);
        try
        {
            db.connect();
            list = db.select(RelTipoFalla.class, new Condition("idTrabajo=" + idTrabajo));
        } catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            db.close();
        }
        return list;
    }


}
