/*
 * Reads and writes LteVerify records through condition strings supplied by the caller. The query*
 * helpers build those fragments for the record id, work id, TAC and a set of TAC states. Every
 * database method opens VivaATT_DB, runs one statement, closes it in finally and prints any
 * EjecutionDBExcepcion.
 */
package com.zenlavia.solutionviva.database.dao;

import android.content.Context;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.LteVerify;
import com.zenlavia.solutionviva.database.VivaATT_DB;

import java.util.ArrayList;
import java.util.List;

public class DaoLteVerify {

	public static LteVerify getLteRequestCheck(Context contexto, String condition) {
		LteVerify lte_request_check = null;
		VivaATT_DB data = new VivaATT_DB(contexto);

		try {
			data.connect();
			lte_request_check = data.selectFirst(LteVerify.class, new Condition(condition));
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
		return lte_request_check;
	}
	
	public static ArrayList<LteVerify> getListArrayLteRequestCheck(Context contexto, String condition) {
		// Copies the select result into an ArrayList to match the return type; on error the list
		// stays empty.
		ArrayList<LteVerify> list_lte_request_check = new ArrayList<>();
		VivaATT_DB data = new VivaATT_DB(contexto);

		try {
			data.connect();
			List<LteVerify> val = data.select(LteVerify.class, new Condition(condition));
			for (LteVerify check : val) {
				list_lte_request_check.add(check);
			}
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
		return list_lte_request_check;
	}

	public static long saveLteRequestCheck(Context contexto, LteVerify lteRequestCheck) {
		// 0 is what callers get when the insert throws.
		long id = 0;
		VivaATT_DB data = new VivaATT_DB(contexto);

		try {
			data.connect();
			id = data.insert(lteRequestCheck);
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
		return id;
	}
	
	public static void updateLteRequestCheck(Context contexto, LteVerify lteRequestCheck, String conditionID) {
		VivaATT_DB data = new VivaATT_DB(contexto);
		try {
			data.connect();
			data.update(lteRequestCheck, new Condition(conditionID));
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
	}
	
	public static long saveUpdateLteRequestCheck(Context contexto, LteVerify lteRequestCheck) {
		long id = 0;
		return id;
	}
	
	public static long getCheckId(Context contexto, String condition) {
		LteVerify check = null;
		VivaATT_DB data = new VivaATT_DB(contexto);

		try {
			data.connect();
			check = data.selectFirst(LteVerify.class, new Condition(condition));
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
		return check.getIdLteVerify();
	}
	
	/**
	 * Numeric fragments, unquoted, suitable as the condition or conditionID arguments above.
	 */
	public static String queryID(long id_check) {
		return LteVerify.ID + "=" + id_check;
	}
	
	public static String queryIdTrabajo(long id_trabajo) {
		return LteVerify.ID_TRABAJO + "=" + id_trabajo;
	}
	
	/**
	 * Joins one equality per status with OR, e.g. ["A","B"] gives TAC_STATE='A' OR TAC_STATE='B';
	 * contador counts the terms written so no OR follows the last. An empty list gives an empty
	 * string. OR binds looser than AND, so anything joined to this with AND applies only to the
	 * last term unless the whole fragment is wrapped in parentheses.
	 */
	public static String queryStatusList(List<String> status_list) {
		StringBuilder condition = new StringBuilder();
		int contador = 1;
		int limite = status_list.size();
		for(String status: status_list) {
			condition.append(LteVerify.TAC_STATE);
			condition.append("='");
			condition.append(escapeSql(status));
			condition.append("'");
			if (contador < limite) {
				contador ++;
				condition.append(" OR ");
			}
		}
		return condition.toString();
	}
	
	/**
	 * The TAC is compared as a quoted string, with quotes doubled by escapeSql, e.g. ab'c becomes
	 * TAC='ab''c'.
	 */
	public static String queryTac(String tac) {
		return LteVerify.TAC + "='" + escapeSql(tac) + "'";
	}

	// Doubles single quotes so the value stays inside its SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
