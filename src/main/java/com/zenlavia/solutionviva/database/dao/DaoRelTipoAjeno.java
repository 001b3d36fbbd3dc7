/*
 * Saves, reads, clears and renders as text the rows that link a job to an event by idProblemaAjeno
 * in VivaATT_DB. The text method joins three tables: the job's RelTipoEvenoAjeno rows,
 * EventosAjenos for each event's name and isOtherField flag, and RelSubTipoEventoAjeno for the
 * label of other-field events. Every method opens and closes its own connection, prints any
 * EjecutionDBExcepcion and returns its initial value on error.
 */
package com.zenlavia.solutionviva.database.dao;

import android.content.Context;
import android.util.Log;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.RelTipoEvenoAjeno;
import com.zenlavia.solutionviva.database.VivaATT_DB;

import java.util.ArrayList;
import java.util.List;

public class DaoRelTipoAjeno {
	/**
	 * Selects the job's rows, then deletes each one by idRelProbAjenoVisitTP, with one delete per
	 * row.
	 */
	public static void deleteItems(Context context, long idTrabajo) {
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			List<RelTipoEvenoAjeno> listaRel=data.select(RelTipoEvenoAjeno.class, new Condition("idTrabajo="+idTrabajo));
			for(RelTipoEvenoAjeno reltipo:listaRel){
				data.delete(RelTipoEvenoAjeno.class,new Condition("idRelProbAjenoVisitTP="+reltipo.getIdRelProbAjenoVisitTP()));
			}
			
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		
	}
	/**
	 * Inserts the entity as given, with no check for a row that already links the same job and
	 * event.
	 */
	public static void saveRelTipoAjeno(Context context, RelTipoEvenoAjeno entity) {
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			data.insert(entity);
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		
	}
	
	/**
	 * Returns the first row for the given job and event, or null.
	 */
	public static RelTipoEvenoAjeno getRelTipoEvenoAjeno(Context context, long idTrabajo, long idProblemaAjeno) {
		RelTipoEvenoAjeno relTipoEvenoAjeno = null;
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			relTipoEvenoAjeno=data.selectFirst(RelTipoEvenoAjeno.class, new Condition("idTrabajo="+idTrabajo+" AND idProblemaAjeno="+idProblemaAjeno));
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		return relTipoEvenoAjeno;	
	}
	/**
	 * Overload without the event id. It returns the first row for the job whatever its event, or
	 * null, so when a job has several links it yields only one of them.
	 */
	public static RelTipoEvenoAjeno getRelTipoEvenoAjeno(Context context, long idTrabajo) {
		RelTipoEvenoAjeno relTipoEvenoAjeno = null;
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			relTipoEvenoAjeno=data.selectFirst(RelTipoEvenoAjeno.class, new Condition("idTrabajo="+idTrabajo));
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		return relTipoEvenoAjeno;	
	}
	/**
	 * Builds one line per linked event. The line is "<name>\n" normally, or "<name>:  <label>\n"
	 * when the event's isOtherField is true, so event A with label B gives "A:  B\n". A job with
	 * no links gives "".
	 */
	public static String getTextRelTipoEvenoAjeno(Context context, long idTrabajo) {
		String event="";
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			List<RelTipoEvenoAjeno> list=data.select(RelTipoEvenoAjeno.class, new Condition("idTrabajo="+idTrabajo));
			// Logs the number of linked rows at error level.
			Log.e("LIST RelTipoEvenoAjeno", list.size()+"");
			for(RelTipoEvenoAjeno relTipoEvenoAjeno:list){
				// Assumes the referenced event exists; for other-field events a missing
				// RelSubTipoEventoAjeno row leaves the label empty.
				EventosAjenos eventoAjeno= data.selectFirst(EventosAjenos.class, new Condition("id_non_system_failure="+relTipoEvenoAjeno.getIdProblemaAjeno()));
				if(eventoAjeno.isOtherField()){
					// The sub-row is matched on job and event only, so if the event has several
					// sub-rows, the first one found supplies the label.
					RelSubTipoEventoAjeno relSubTipoEventoAjeno=data.selectFirst(RelSubTipoEventoAjeno.class, new Condition("idTrabajo="+idTrabajo+" AND idEventoAjeno="+eventoAjeno.getId_non_system_failure()));
					event+= eventoAjeno.getNon_system_failure()+":  "+ (relSubTipoEventoAjeno!=null ? relSubTipoEventoAjeno.getLabelField() : "")+"\n";
				}else{
					event+= eventoAjeno.getNon_system_failure()+"\n";
				}
			}
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		return event;
	}
	public static  List<RelTipoEvenoAjeno> getRelTipoEvenoAjenosIdTrabajo(Context context, long idTrabajo){
		List<RelTipoEvenoAjeno> list=new ArrayList<RelTipoEvenoAjeno>();
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			list=data.select(RelTipoEvenoAjeno.class, new Condition("idTrabajo="+idTrabajo));
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		return  list;
	}
}
