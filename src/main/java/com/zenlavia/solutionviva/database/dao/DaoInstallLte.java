/*
 * Stores and fetches InstallLte records, keyed by idInstallLte and linked to a work by idTrabajo.
 * Fixed-key methods build their own conditions. getCheck, getCheckId and the three-argument
 * updateInstallLte take a raw condition string, which queryIdWork and queryId build. Each call
 * opens VivaATT_DB, runs one statement and closes it in finally; errors are printed and the method
 * falls back to its initial return value.
 */
package com.zenlavia.solutionviva.database.dao;

import android.content.Context;
import android.util.Log;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.InstallLte;
import com.zenlavia.solutionviva.database.VivaATT_DB;

public class DaoInstallLte {

	public static InstallLte getInstallLte(Context contexto, long idTrabajo) {
		InstallLte install_lte = null;
		VivaATT_DB data = new VivaATT_DB(contexto);

		try {
			data.connect();
			install_lte = data.selectFirst(InstallLte.class, new Condition("idTrabajo=" + idTrabajo));
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
		return install_lte;
	}

	public static long saveInstalllte(Context contexto, InstallLte installLte) {
		// -1 is returned when the insert throws, since the exception is swallowed.
		long id = -1;
		VivaATT_DB data = new VivaATT_DB(contexto);
		try {
			data.connect();
			id = data.insert(installLte);
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
		return id;
	}

	public static void updateInstallLte(Context contexto, InstallLte installLte) {
		VivaATT_DB data = new VivaATT_DB(contexto);
		try {
			data.connect();
			// Targets the row whose idInstallLte equals the object's own id, so the object must
			// carry the id of an existing row.
			data.update(installLte, new Condition("idInstallLte=" + installLte.getIdInstallLte()));
			Log.e("install LTE", installLte.toString());
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
	}
	
	public static  InstallLte getInstallLteIdLte(Context contexto, long idInstallLte) {
		InstallLte install_lte = null;
		VivaATT_DB data = new VivaATT_DB(contexto);

		try {
			data.connect();
			install_lte = data.selectFirst(InstallLte.class, new Condition("idInstallLte=" + idInstallLte));
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
		return install_lte;
	}
	
	public static long getIdInstallLteIdLte(Context contexto, long idTrab) {
		// -1 means either no install for that work or a failed query; otherwise this is the id of
		// the first match.
		long id = -1;
		InstallLte install_lte = null;
		VivaATT_DB data = new VivaATT_DB(contexto);

		try {
			data.connect();
			install_lte = data.selectFirst(InstallLte.class, new Condition("idTrabajo=" + idTrab));
			if(install_lte != null){
				id = install_lte.getIdInstallLte();
			}
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
		return id;
	}
	
	/**
	 * condition goes into the query verbatim, e.g. the string from queryIdWork(42), which is the
	 * ID_WORK column name followed by =42.
	 */
	public static InstallLte getCheck(Context contexto, String condition) {
		InstallLte check = null;
		VivaATT_DB data = new VivaATT_DB(contexto);

		try {
			data.connect();
			check = data.selectFirst(InstallLte.class, new Condition(condition));
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
		return check;
	} 
	
	public static long getCheckId(Context contexto, String condition) {
		InstallLte check = null;
		VivaATT_DB data = new VivaATT_DB(contexto);

		try {
			data.connect();
			check = data.selectFirst(InstallLte.class, new Condition(condition));
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
		return check.getIdInstallLte();
	}
	
	/**
	 * Unlike the two-argument overload, the caller decides which rows are rewritten; with
	 * queryIdWork it matches every install of that work.
	 */
	public static void updateInstallLte(Context contexto, InstallLte installLte, String condition) {
		VivaATT_DB data = new VivaATT_DB(contexto);
		try {
			data.connect();
			data.update(installLte, new Condition(condition));
			Log.e("install LTE", installLte.toString());
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
	}
	
	/**
	 * Builds "column=value" fragments for the raw-condition methods, with numeric values unquoted,
	 * e.g. queryId(5) gives InstallLte.ID + "=5".
	 */
	public static String queryIdWork(long id_work) {
		return InstallLte.ID_WORK + "=" + id_work;
	}
	
	public static String queryId(long id_check) {
		return InstallLte.ID + "=" + id_check;
	}

}
