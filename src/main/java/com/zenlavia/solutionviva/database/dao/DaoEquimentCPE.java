/*
 * Reads and writes EquiposCPE rows linked to a work by idTrabajo. Each call opens its own
 * VivaATT_DB connection, closes it in finally and prints database errors instead of throwing them.
 * The seRecoge flag is stored as 0 or 1, and saveUpdateEquimentNew and getEquipoCPE_LTE treat the
 * work id plus that flag as the key. updateCPE instead keys each row by COLUMN_ID, using
 * DaoUtil.addEqual to build the condition.
 */
package com.zenlavia.solutionviva.database.dao;

import android.content.Context;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.EquiposCPE;
import com.zenlavia.solutionviva.database.VivaATT_DB;

import java.util.ArrayList;
import java.util.List;

public class DaoEquimentCPE extends DaoUtil {

	public static EquiposCPE getEquipoCPE(Context context, long idTrabajo){

		EquiposCPE equiposCPE = null;
		VivaATT_DB data = new VivaATT_DB(context);

		try {
			data.connect();
			// Matches on the work id alone, so a row with either seRecoge value can come back.
			equiposCPE = data.selectFirst(EquiposCPE.class, new Condition("idTrabajo=" + idTrabajo));
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
		return equiposCPE;
	}

	public static void saveUpdateEquimentNew(Context context, EquiposCPE equiposCPE){

		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			// Turns the boolean into the 0/1 stored form, e.g. isSeRecoge() true with work 42
			// gives "idTrabajo=42 AND seRecoge=1".
			int value = 0;
			if(equiposCPE.isSeRecoge()){
				value = 1;
			}
			EquiposCPE cpe_anterior = data.selectFirst(EquiposCPE.class, new Condition("idTrabajo=" + equiposCPE.getIdTrabajo()
					+" AND seRecoge=" + value));
			if(cpe_anterior != null){
				cpe_anterior.setMac(equiposCPE.getMac());
				cpe_anterior.setSerial(equiposCPE.getSerial());
				// problema is copied only when seRecoge is true; for false the stored problema is
				// kept.
				if(equiposCPE.isSeRecoge()){
					cpe_anterior.setProblema(equiposCPE.getProblema());
				}
				// The update uses the same work and flag condition that found cpe_anterior, with
				// mac, serial and possibly problema replaced.
				data.update(cpe_anterior,  new Condition("idTrabajo=" + equiposCPE.getIdTrabajo()
						+" AND seRecoge=" + value));
			}else{
				data.insert(equiposCPE);
			}

		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
	}

	public static EquiposCPE getEquipoCPE_LTE(Context context, long idTrabajo, boolean previus){

		EquiposCPE equiposCPE = null;
		VivaATT_DB data = new VivaATT_DB(context);

		try {
			data.connect();
			int value = 0;
			// previus true selects the seRecoge=1 row and false the seRecoge=0 row.
			if(previus){
				value = 1;
			}
			equiposCPE = data.selectFirst(EquiposCPE.class, new Condition("idTrabajo=" + idTrabajo
					+" AND seRecoge="+value));
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
		return equiposCPE;
	}

	public static List<EquiposCPE> getListEquipoCPE(Context context, long idTrabajo){

		// Starts empty so that a failed query still returns a non-null list; a successful select
		// replaces it.
		List<EquiposCPE> zte_list_cpe = new ArrayList<EquiposCPE>();
		VivaATT_DB data = new VivaATT_DB(context);

		try {
			data.connect();
			zte_list_cpe = data.select(EquiposCPE.class, new Condition("idTrabajo=" + idTrabajo));
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
		return zte_list_cpe;
	}

	public static void updateCPE(Context context, List<EquiposCPE> equiposCPEs){

		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			for(EquiposCPE equiposCPE: equiposCPEs){
				// Builds a fresh condition per item from COLUMN_ID, the addEqual separator and
				// that item's id; an error leaves the loop, so items before it have already been
				// updated.
				StringBuilder condition = new StringBuilder();
				condition.append(EquiposCPE.COLUMN_ID);
				addEqual(condition);
				condition.append(equiposCPE.getIdEquipoCpe());
				data.update(equiposCPE, new Condition(condition.toString()));
			}

		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
	}

}
