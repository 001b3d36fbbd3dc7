/*
 * Stores, reads and deletes the rows that link a job (idTrabajo) to an equipment part
 * (idEquipment) in VivaATT_DB. Every method creates its own VivaATT_DB, connects, runs its queries
 * and closes the connection in a finally block, so callers need no setup and no call order.
 * EjecutionDBExcepcion is caught and printed, and the method then returns whatever its result
 * variable held at that moment.
 */
package com.zenlavia.solutionviva.database.dao;

import android.content.Context;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.Partes_Equipo;
import com.zenlavia.solutionviva.database.RelPartesEquipo;
import com.zenlavia.solutionviva.database.VivaATT_DB;

import java.util.List;

public class DaoRelPartEquiment {
	/**
	 * Upserts by the job/equipment pair. If a row already exists for the pair, its id is copied
	 * into relEquiment before the update so the stored row keeps its key. Otherwise relEquiment is
	 * inserted as given.
	 */
	public static void SaveUpdateRelTrabajoEquiment(Context context, long idTrabajo, RelPartesEquipo relEquiment, long idEquiment){
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			// The filter text is built by concatenation: idTrabajo 5 and idEquiment 9 give
			// "idTrabajo=5 AND idEquipment=9".
			RelPartesEquipo relEquipoAnterior=data.selectFirst(RelPartesEquipo.class, new Condition("idTrabajo="+idTrabajo+" AND idEquipment="+idEquiment));
			if(relEquipoAnterior!=null){
				relEquiment.setIdRelPartesEquipoVisitTP(relEquipoAnterior.getIdRelPartesEquipoVisitTP());
				data.update(relEquiment, new Condition("idTrabajo="+idTrabajo+" AND idEquipment="+idEquiment));
			}else
				data.insert(relEquiment);
			
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		
	}
	public static void deleteRelPartEquiment(Context context, long idTrabajo, long idPartEquiment) {
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			data.delete(RelPartesEquipo.class, new Condition("idTrabajo="+idTrabajo+" AND idEquipment="+idPartEquiment));
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		
	}
	public static RelPartesEquipo getRelPartesEquipo(Context context, long idTrabajo, long idPartEquiment) {
		RelPartesEquipo equipo = null;
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			equipo = data.selectFirst(RelPartesEquipo.class, new Condition("idTrabajo="+idTrabajo+" AND idEquipment="+idPartEquiment));
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		return equipo;
		
	}
	/**
	 * Builds one line per linked part in the form "<equipment>:  <tipoUso>\n", so part X used as Y
	 * gives "X:  Y\n". Links whose Partes_Equipo row is missing add nothing, and a job with no
	 * links gives "".
	 */
	public static String getTextRelPartesEquipo(Context context, long idTrabajo) {
		String detail = "";
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			List<RelPartesEquipo> list=data.select(RelPartesEquipo.class, new Condition("idTrabajo="+idTrabajo));
			for(RelPartesEquipo rel:list){
				Partes_Equipo equipo=data.selectFirst(Partes_Equipo.class, new Condition("id_equipment="+rel.getIdEquipment()));
				if(equipo!=null)
				detail += equipo.getEquipment()+":  "+rel.getTipoUso()+"\n";
			}
			
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		return detail;
		
	}
	public static List<RelPartesEquipo> getRelPartesEquipoIdTrabajo(Context context, long idTrabajo) {
		// Stays null if the query throws, so on error callers get null rather than an empty list.
		List<RelPartesEquipo> equipo = null;
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			equipo = data.select(RelPartesEquipo.class, new Condition("idTrabajo="+idTrabajo));
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}finally{
			data.close();
		}
		return equipo;
		
	}
	
}
