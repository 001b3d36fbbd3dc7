/*
 * Looks up diagnosis records by their description text. Each method opens a fresh VivaATT_DB
 * connection, runs selectFirst with a condition built from the escaped text, and closes the
 * connection in finally. getSubDianostico chains two lookups: it finds the Diagnostico first, then
 * the first SubDiagnostico sharing its idDiagnosticType.
 */
package com.zenlavia.solutionviva.database.dao;

import android.content.Context;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.Diagnostico;
import com.zenlavia.solutionviva.database.SubDiagnostico;
import com.zenlavia.solutionviva.database.VivaATT_DB;

public class DaoDiagnistico {

	public static SubDiagnostico getSubDianostico(Context contexto, String desDiagnostico) {
		SubDiagnostico sub_diagnostico = null;
		Diagnostico mDiagnostico;
		VivaATT_DB data = new VivaATT_DB(contexto);
		try {
			data.connect();
			mDiagnostico = data.selectFirst(Diagnostico.class, new Condition("diagnosticType='"
					+ escapeSql(desDiagnostico) + "'"));
			// When no Diagnostico matches the text, the second query is skipped and null is
			// returned.
			if (mDiagnostico != null) {
				sub_diagnostico =  data.selectFirst(SubDiagnostico.class, new Condition("idDiagnosticType="
						+ mDiagnostico.getIdDiagnosticType()));
			}
		} catch (EjecutionDBExcepcion e) {
			// The error is only printed, and sub_diagnostico is still null here, so callers see
			// null both for no match and for a failed query.
			e.printStackTrace();
		} finally {
			data.close();
		}
		return sub_diagnostico;
	}
	
	public static Diagnostico getDiagnostico(Context contexto, String desDiagnostico){
		Diagnostico diagnostico = null;
		VivaATT_DB data = new VivaATT_DB(contexto);
		try {
			data.connect();
			diagnostico = data.selectFirst(Diagnostico.class, new Condition("diagnosticType='"
					+ escapeSql(desDiagnostico) + "'"));
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
		return diagnostico;
	}

	// Doubles single quotes so the value stays inside its SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
