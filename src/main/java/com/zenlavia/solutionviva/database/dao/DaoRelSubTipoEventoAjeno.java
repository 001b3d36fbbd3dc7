/*
 * Manages the rows that record which sub-event (idSubEventoAjeno) of an event (idEventoAjeno) is
 * stored for a job in VivaATT_DB. Each method opens a connection, does its work and closes the
 * connection in finally. EjecutionDBExcepcion is printed, and the method then falls back to its
 * initial value.
 */
package com.zenlavia.solutionviva.database.dao;

import android.content.Context;
import android.util.Log;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.VivaATT_DB;

import java.util.ArrayList;
import java.util.List;

public class DaoRelSubTipoEventoAjeno {
	/**
	 * Removes the job's rows in two steps: it selects them, then deletes each one by its own
	 * idRelSubTipoEventoAjeno. If a delete throws partway through the loop, the rows not yet
	 * reached stay in place.
	 */
	public static void deleteItems(Context context, long idTrabajo) {
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			List<RelSubTipoEventoAjeno> listaRelSub=data.select(RelSubTipoEventoAjeno.class, new Condition("idTrabajo="+idTrabajo));
			for(RelSubTipoEventoAjeno relSub: listaRelSub){
			data.delete(RelSubTipoEventoAjeno.class,new Condition("idRelSubTipoEventoAjeno="+relSub.getIdRelSubTipoEventoAjeno()));
			}
			
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		
	}
	public static void saveRelSubTipoEventoAjeno(Context context, RelSubTipoEventoAjeno relSubTipoEventoAjeno) {
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();	
			// The value that insert returns is written back as the object's id, so the caller's
			// instance carries its new key after the call.
			relSubTipoEventoAjeno.setIdRelSubTipoEventoAjeno(data.insert(relSubTipoEventoAjeno));
			Log.e("relSubTipoEventoAjeno",relSubTipoEventoAjeno.toString());
			
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		
		}finally{
			data.close();
		}
		
	}
	/**
	 * Matches on job, event and sub-event together. Returns null when nothing matches or the query
	 * throws.
	 */
	public static RelSubTipoEventoAjeno getSubTipoEventoAjeno(Context context, long idTrabajo,long idEvent, long idSubEvent) {
		RelSubTipoEventoAjeno relSubTipoEventoAjeno = null;
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			relSubTipoEventoAjeno = data.selectFirst(RelSubTipoEventoAjeno.class, new Condition("idTrabajo="+idTrabajo+" AND idEventoAjeno="+idEvent+" AND idSubEventoAjeno="+idSubEvent));		
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		return relSubTipoEventoAjeno;
		
	}
	public static List<RelSubTipoEventoAjeno> getListRelSubTipoEventoAjenosIdTrabajo(Context context, long idTrabajo){
		List<RelSubTipoEventoAjeno> listRelSubTipoEventoAjeno=new ArrayList<RelSubTipoEventoAjeno>();
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			// Replaces the initial empty list, so a query that throws leaves the caller with an
			// empty list rather than null.
			listRelSubTipoEventoAjeno = data.select(RelSubTipoEventoAjeno.class, new Condition("idTrabajo="+idTrabajo));		
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		return listRelSubTipoEventoAjeno;
		
	}
}
