/*
 * Reads, saves, clears and renders as text the rows that link a job to a resolution type
 * (idResolucion) in VivaATT_DB. The text method reads each link's Resolucion catalog row for its
 * name and isOtherField flag. For other-field resolutions it also reads the matching
 * RelSubResolucion row for a label. Every method opens and closes its own connection and prints
 * any EjecutionDBExcepcion instead of passing it on.
 */
package com.zenlavia.solutionviva.database.dao;

import android.content.Context;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.RelSubResolucion;
import com.zenlavia.solutionviva.database.RelTipoResolucion;
import com.zenlavia.solutionviva.database.Resolucion;
import com.zenlavia.solutionviva.database.VivaATT_DB;

import java.util.ArrayList;
import java.util.List;

public class DaoRelTipoResolucion {
	/**
	 * Because the list starts empty, a query error returns an empty list.
	 */
	public static  List<RelTipoResolucion> getListTipoResolutions(Context context, long idTrabajo){
		List<RelTipoResolucion> listTipoResolutions=new ArrayList<RelTipoResolucion>();
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			listTipoResolutions=data.select(RelTipoResolucion.class, new Condition("idTrabajo="+idTrabajo));
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		return  listTipoResolutions;
	}
	
	/**
	 * Returns the first row for the job and resolution, or null when there is none or on error.
	 */
	public static RelTipoResolucion getRelTipoResolucion(Context context, long idTrabajo, long idResolution) {
		RelTipoResolucion relTipoResolucion = null;
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			data.connect();
			relTipoResolucion = data.selectFirst(RelTipoResolucion.class, new Condition("idTrabajo="+idTrabajo+" AND idResolucion="+idResolution));		
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		return relTipoResolucion;	
	}
	/**
	 * Selects the job's rows, then deletes each one by idRelTipoResolucion. If there are no rows,
	 * no delete is issued.
	 */
	public static void deleteItems(Context context, long idTrabajo) {
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			List<RelTipoResolucion> listaRel=data.select(RelTipoResolucion.class, new Condition("idTrabajo="+idTrabajo));
			for(RelTipoResolucion reltipo:listaRel){
				data.delete(RelTipoResolucion.class,new Condition("idRelTipoResolucion="+reltipo.getIdRelTipoResolucion()));
			}
			
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		
	}
	/**
	 * Inserts without checking for an existing row for the same job and resolution.
	 */
	public static void saveRelTypeResolution(Context context, RelTipoResolucion relTipoResolucion) {
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			data.insert(relTipoResolucion);
			
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		
	}
	/**
	 * Builds one line per linked resolution: "<type>\n", or "<type>:  <label>\n" when isOtherField
	 * is true. The label comes from the RelSubResolucion row for the same job and resolution. A
	 * job with no links gives "".
	 */
	public static String getTextRelTipoResolution(Context context, long idTrabajo) {
		String resolutionText="";
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			List<RelTipoResolucion> list=data.select(RelTipoResolucion.class, new Condition("idTrabajo="+idTrabajo));
			for(RelTipoResolucion relTipoFalla:list){
				// The catalog row is found by matching idResolutionType to the link's
				// idResolucion.
				Resolucion  resolucion= data.selectFirst(Resolucion.class, new Condition("idResolutionType="+relTipoFalla.getIdResolucion()));
				if(resolucion.isOtherField()){
					RelSubResolucion relSubTipoResolucion=data.selectFirst(RelSubResolucion.class, new Condition("idTrabajo="+idTrabajo+" AND idResolucion="+resolucion.getIdResolutionType()));
					resolutionText+= resolucion.getResolutionType()+":  "+ relSubTipoResolucion.getLabelField()+"\n";
				}else{
					resolutionText+= resolucion.getResolutionType()+"\n";
				}
			}
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		return resolutionText;
	}
}
