/*
 * Reads and writes VisitLte rows, found either by work id or by their own idVisitLte. Each method
 * builds a VivaATT_DB, connects, runs one statement and closes it in finally. A caught
 * EjecutionDBExcepcion is printed; the method then returns null, or -1 for the methods that return
 * an id.
 */
package com.zenlavia.solutionviva.database.dao;

import android.content.Context;
import android.util.Log;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.VisitLte;
import com.zenlavia.solutionviva.database.VivaATT_DB;

public class DaoVisitLte
{

    /**
     * Returns the first VisitLte of the work, or null.
     */
    public static VisitLte getVisitLte(Context context, long idTrabajo)
    {
        VivaATT_DB db = new VivaATT_DB(context);
        VisitLte vlte = null;
        try
        {
            db.connect();
            vlte = db.selectFirst(VisitLte.class, new Condition("idTrabajo=" + idTrabajo));
            
        } catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            db.close();
        }
        return vlte;
    }

    /**
     * Returns the inserted row's id as given by insert, or -1 when connect or insert throws.
     */
    public static long saveVisitLte(Context context, VisitLte vlte)
    {
        VivaATT_DB db = new VivaATT_DB(context);
        long id = -1;
        try
        {
            db.connect();

            id = db.insert(vlte);
        } catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            db.close();
        }
        return id;
    }

    /**
     * Writes vlte over the row with its idVisitLte, so that id must come from a saved or loaded
     * row. The object is then logged at error level under the tag visitLte.
     */
    public static void updateVisitLte(Context context, VisitLte vlte)
    {
        VivaATT_DB db = new VivaATT_DB(context);
        try
        {
            db.connect();
            db.update(vlte, new Condition("idVisitLte=" + vlte.getIdVisitLte()));
            Log.e("visitLte", vlte.toString());
        } catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            db.close();
        }
    }

    /**
     * Looks the visit up by its own idVisitLte rather than by work id.
     */
    public static VisitLte getVisitLteIdVisit(Context context, long idVisit)
    {
        VisitLte visitLte = null;
        VivaATT_DB db = new VivaATT_DB(context);

        try
        {
            db.connect();
            visitLte = db.selectFirst(VisitLte.class, new Condition("idVisitLte=" + idVisit));

        } catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            db.close();
        }
        return visitLte;
    }
    
    /**
     * Returns only the idVisitLte of the work's first visit; for example, a work whose visit row
     * has id 7 gives 7. It returns -1 when no row exists or the query throws.
     */
    public static long getIdInstallLteIdLte(Context context, long idTrab)
    {
        VisitLte visitLte = null;
        VivaATT_DB db = new VivaATT_DB(context);
        long idVisitLte = -1;
        
        try
        {
            db.connect();
            visitLte = db.selectFirst(VisitLte.class, new Condition("idTrabajo=" + idTrab));
            
            // The null check keeps -1 as the result when no visit matches the work.
            if (visitLte != null)
            {
            	idVisitLte = visitLte.getIdVisitLte();
            }
            
        } catch (EjecutionDBExcepcion e)
        {
            e.printStackTrace();
        } finally
        {
            db.close();
        }
        return idVisitLte;
    }

}
