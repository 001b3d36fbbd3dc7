/*
 * Keeps Fotografias rows in step with image files on the device. Reads filter by form type, form
 * id and work id. deleteImages removes a row and then its file for each path. The two save methods
 * turn PathCommet entries into rows, skipping paths whose file is missing or that are already
 * recorded. Each method holds one connection for its whole loop and closes it in finally, so an
 * error ends the loop with earlier items already written.
 */
package com.zenlavia.solutionviva.database.dao;

import android.content.Context;
import android.util.Log;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.util.PathCommet;

import java.io.File;
import java.util.List;

public class DaoFotografia {

	public static List<Fotografias> getListFotos(Context context, long idTrabajo, long idVisitaGeneral, int tipoDeForm) {
		// Starts null, so a failed query returns null and callers must check for it.
		List<Fotografias> list_fotos = null;
		
		VivaATT_DB data = new VivaATT_DB(context);
		
		try {
			data.connect();
			// All three ids must match, e.g. tipoForm=2 AND idForm=7 AND idTrab=42.
			list_fotos = data.select(Fotografias.class, new Condition("tipoForm=" + tipoDeForm
				+ " AND idForm=" + idVisitaGeneral + " AND idTrab=" + idTrabajo));
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
		return list_fotos;
	}

	public static void deleteImages(Context contexto, List<String> listEliminarfoto, long idTrabajo) {		
		VivaATT_DB data = new VivaATT_DB(contexto);
		try {
			data.connect();
			for (String ruta : listEliminarfoto) {
				// The lookup gates both deletes: a path with no row for this work keeps its file
				// on disk.
				Fotografias fotografias = data.selectFirst(Fotografias.class, new Condition("idTrab=" + idTrabajo 
						+ " AND rutaFoto='" + escapeSql(ruta) + "'"));
				if (fotografias != null) {
					data.delete(Fotografias.class, new Condition("idTrab=" + idTrabajo 
							+ " AND rutaFoto='" + escapeSql(ruta) + "'"));
					// The file is removed only after its row is deleted; if the row delete throws,
					// the catch skips this and the file stays.
					File file = new File(ruta);
					file.delete();
				}
			}
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
	}

	public static void saveListImage(Context contexto, List<PathCommet> listaRutaImagenes, long idForm, Trabajos mTrabajo, int tipoDeForm) {
		VivaATT_DB data = new VivaATT_DB(contexto);
		try {
			data.connect();
			for (PathCommet ruta : listaRutaImagenes) {
				Fotografias fotografias = new Fotografias();
				fotografias.setIdForm(idForm);
				fotografias.setIdTrab(mTrabajo.getId_trabajo());				
				fotografias.setRutaFoto(ruta.getPathImage());
				fotografias.setComment(ruta.getComment());
				File file = new File(ruta.getPathImage());
				if (file.exists()) {
					
					fotografias.setTipoForm(tipoDeForm);
					// Joins file name, form type and work id, e.g. "img1.jpg_3_42" for img1.jpg,
					// form type 3 and work 42.
					fotografias.setMobileCode(file.getName() + "_" + tipoDeForm +  "_" + mTrabajo.getId_trabajo());
					fotografias.setNomFoto(file.getName());
					// The duplicate check needs form type, form id, work id and the full path all
					// equal, so the same path under another form is inserted again.
					Fotografias foto_anterior = data.selectFirst(Fotografias.class, new Condition("tipoForm"
							+ "=" + tipoDeForm + " AND idForm=" + idForm + " AND "
							+  "idTrab=" + mTrabajo.getId_trabajo() + " AND " 
							+ "rutaFoto='" + escapeSql(ruta.getPathImage()) + "'"));
					if (foto_anterior == null) {
						// The id returned by insert is stored back on the object before it is
						// logged.
						fotografias.setIdFoto(data.insert(fotografias));
						Log.e("IMAGE", fotografias.toString());
					} else {
						Log.e("Image", "existe");
					}
				}
			}
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
	}
	
	/**
	 * Works like saveListImage but takes the work id directly rather than reading it from a
	 * Trabajos object.
	 */
	public static void saveListImageRequestCheck(Context contexto, List<PathCommet> listaRutaImagenes, long idForm,
			long idTrabajo, int tipoDeFormRequestCheck) {
		VivaATT_DB data = new VivaATT_DB(contexto);
		try {
			data.connect();
			for (PathCommet ruta : listaRutaImagenes) {
				Fotografias fotografias = new Fotografias();
				fotografias.setIdForm(idForm);
				fotografias.setIdTrab(idTrabajo);				
				fotografias.setRutaFoto(ruta.getPathImage());
				fotografias.setComment(ruta.getComment());
				File file = new File(ruta.getPathImage());
				if (file.exists()) {
					fotografias.setTipoForm(tipoDeFormRequestCheck);
					fotografias.setMobileCode(file.getName() + "_" + tipoDeFormRequestCheck +  "_" + idTrabajo);
					fotografias.setNomFoto(file.getName());
					Fotografias foto_anterior = data.selectFirst(Fotografias.class, new Condition("tipoForm"
							+ "=" + tipoDeFormRequestCheck + " AND idForm=" + idForm + " AND "
							+  "idTrab=" + idTrabajo + " AND rutaFoto='" + escapeSql(ruta.getPathImage()) + "'"));
					if (foto_anterior == null) {
						fotografias.setIdFoto(data.insert(fotografias));
						Log.e("IMAGE", fotografias.toString());
					} else {
						Log.e("Image", "existe");
					}
				}
			}
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
	}

	// Doubles single quotes so the value stays inside its SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
}
