/*
 * Reads, saves and clears the rows that link a job to a resolution (idResolucion) and a
 * sub-resolution (idSubResolucion) in VivaATT_DB. Each method opens and closes its own connection
 * and prints any EjecutionDBExcepcion instead of passing it on.
 */
package com.zenlavia.solutionviva.database.dao;

import android.content.Context;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.RelSubResolucion;
import com.zenlavia.solutionviva.database.VivaATT_DB;

import java.util.ArrayList;
import java.util.List;

public class DaoRelSubTypeResolution {
	/**
	 * Returns every sub-resolution row for the job, or the initial empty list if the query throws.
	 */
	public static  List<RelSubResolucion> getListResolutions(Context context, long idTrabajo){
		List<RelSubResolucion> listResolutions=new ArrayList<RelSubResolucion>();
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			listResolutions=data.select(RelSubResolucion.class, new Condition("idTrabajo="+idTrabajo));
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		return  listResolutions;
	}
	/**
	 * Looks up by job, resolution and sub-resolution together. Returns null when the row is absent
	 * or on error.
	 */
	public static RelSubResolucion getRelSubResolucion(Context context, long idTrabajo, long idResolution, long idSubResolution) {
		RelSubResolucion relSubTipoFalla = null;
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			relSubTipoFalla = data.selectFirst(RelSubResolucion.class, new Condition("idTrabajo="+idTrabajo+" AND idResolucion="+idResolution+" AND idSubResolucion="+idSubResolution));		
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		return relSubTipoFalla;
		
	}
	
	/**
	 * Clears the job's rows by selecting them and then deleting each one by idRelSubResolucion.
	 */
	public static void deleteItems(Context context, long idTrabajo) {
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			List<RelSubResolucion> listaRelSub=data.select(RelSubResolucion.class, new Condition("idTrabajo="+idTrabajo));
			for(RelSubResolucion relSub:listaRelSub){
				data.delete(RelSubResolucion.class,new Condition("idRelSubResolucion="+relSub.getIdRelSubResolucion()));
			}
			
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		
	}
	
	/**
	 * Plain insert: there is no lookup for an existing job/resolution row, and no id is written
	 * back to the object.
	 */
	public static void saveRelTypeResolution(Context context, RelSubResolucion relSubResolucion) {
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			data.insert(relSubResolucion);
		
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		
	}
}
