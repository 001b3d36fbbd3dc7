/*
 * Saves, looks up and clears the rows that link a job to a failure (idFailure) and a sub-failure
 * (idSubFailure) in VivaATT_DB. Each method manages its own connection and prints any
 * EjecutionDBExcepcion instead of passing it on.
 */
package com.zenlavia.solutionviva.database.dao;

import android.content.Context;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.RelSubTipoFalla;
import com.zenlavia.solutionviva.database.VivaATT_DB;

import java.util.ArrayList;
import java.util.List;

public class DaoRelSubTypeFail {

	/**
	 * Inserts without first checking for an existing row for the same job and failure.
	 */
	public static void saveRelTypeFail(Context context, RelSubTipoFalla relSubTipoFalla) {
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			data.insert(relSubTipoFalla);
			
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		
	}
	/**
	 * Returns the first row that matches all three ids, or null when none matches or the query
	 * throws.
	 */
	public static RelSubTipoFalla getSubTipoFail(Context context, long idTrabajo, long idFail, long idSubFail) {
		RelSubTipoFalla relSubTipoFalla = null;
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			relSubTipoFalla = data.selectFirst(RelSubTipoFalla.class, new Condition("idTrabajo="+idTrabajo+" AND idFailure="+idFail+" AND idSubFailure="+idSubFail));		
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		return relSubTipoFalla;
		
	}
	/**
	 * Selects the job's rows and then deletes each one by idRelSubTipoFalla. When the job has no
	 * rows, no delete is issued.
	 */
	public static void deleteItems(Context context, long idTrabajo) {
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			List<RelSubTipoFalla> listaRelSub=data.select(RelSubTipoFalla.class, new Condition("idTrabajo="+idTrabajo));
			for(RelSubTipoFalla relSub:listaRelSub){
				data.delete(RelSubTipoFalla.class,new Condition("idRelSubTipoFalla="+relSub.getIdRelSubTipoFalla()));
			}
			
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		
	}
	public static  List<RelSubTipoFalla> getListSubTypeFail(Context context, long idTrabajo){
		// Because the list starts empty, a query error yields an empty list rather than null.
		List<RelSubTipoFalla> list=new ArrayList<RelSubTipoFalla>();
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			list=data.select(RelSubTipoFalla.class, new Condition("idTrabajo="+idTrabajo));
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		return  list;
	}
}
