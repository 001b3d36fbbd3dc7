/*
 * Static helpers over VivaATT_DB for the per-job form rows and their photo records. Eight lookup
 * methods share one find-or-create pattern: each opens its own connection, returns the id of the
 * row for a job (inserting that row first if needed), and gives -1 when the database reports an
 * error. The photo and delete helpers work differently. The two photo methods use a connection the
 * caller has already opened and pass EjecutionDBExcepcion up to the caller. borrarDatosIngresados
 * opens its own connection and closes it in a finally block.
 */
package com.zenlavia.solutionviva.database;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;

import java.io.File;
import java.util.List;

public class UtilDB {

	/**
	 * Selects the first InstalacionesForm row whose idTrabajo matches. If none exists, it inserts
	 * a row with only idTrabajo set and reads it back, so the id returned is the one stored in the
	 * table. For example, the first call for job 42 inserts and returns the new row's id, and
	 * later calls return that same id with no insert. Any EjecutionDBExcepcion is printed and the
	 * result stays -1.
	 */
	public static long obtenerIdInstalacion(Context ctx, long idTrabajo) {		
		long id_instalacion = -1;		
		VivaATT_DB data = new VivaATT_DB(ctx);
		try {
			data.connect();
			// The job id is a long concatenated into the condition, so it renders as plain digits
			// with an optional minus sign and needs no quoting.
			InstalacionesForm instalacion = data.selectFirst(InstalacionesForm.class, new Condition("idTrabajo="+idTrabajo));
			if(instalacion==null){
				instalacion = new InstalacionesForm();
				instalacion.setIdTrabajo(idTrabajo);
				data.insert(instalacion);
				// Re-selecting by job id returns the row as stored; the freshly built object had
				// only idTrabajo assigned.
				instalacion = data.selectFirst(InstalacionesForm.class, new Condition("idTrabajo="+idTrabajo));
				id_instalacion= instalacion.getIdInst();
			} else {
				id_instalacion= instalacion.getIdInst();
			}			
			data.close();
		} catch (EjecutionDBExcepcion e) {			
			e.printStackTrace();
		}
		return id_instalacion;
	}
	
	/**
	 * Same find-or-create pattern on VisitasTP, but this table's job column is idTrab, not
	 * idTrabajo. Both selects and the setter must use that name.
	 */
	public static long obtenerIdVisitTP(Context ctx, long idTrabajo) {		
		long id_instalacion = -1;		
		VivaATT_DB data = new VivaATT_DB(ctx);
		try {
			data.connect();
			VisitasTP instalacion = data.selectFirst(VisitasTP.class, new Condition("idTrab="+idTrabajo));
			if(instalacion==null){
				instalacion = new VisitasTP();
				instalacion.setIdTrab(idTrabajo);
				data.insert(instalacion);
				instalacion = data.selectFirst(VisitasTP.class, new Condition("idTrab="+idTrabajo));
				id_instalacion= instalacion.getIdVisitTP();
			} else {
				id_instalacion= instalacion.getIdVisitTP();
			}			
			data.close();
		} catch (EjecutionDBExcepcion e) {			
			e.printStackTrace();
		}
		return id_instalacion;
	}
	
	/**
	 * Same find-or-create pattern on VisitasWiMax, returning getIdVisitWiMax, or -1 on a caught
	 * database error.
	 */
	public static long obtenerIdVisitWimax(Context ctx, long idTrabajo) {		
		long id_instalacion = -1;		
		VivaATT_DB data = new VivaATT_DB(ctx);
		try {
			data.connect();
			VisitasWiMax instalacion = data.selectFirst(VisitasWiMax.class, new Condition("idTrabajo="+idTrabajo));
			if(instalacion==null){
				instalacion = new VisitasWiMax();
				instalacion.setIdTrabajo(idTrabajo);
				data.insert(instalacion);
				instalacion = data.selectFirst(VisitasWiMax.class, new Condition("idTrabajo="+idTrabajo));
				id_instalacion= instalacion.getIdVisitWiMax();
			} else {
				id_instalacion= instalacion.getIdVisitWiMax();
			}			
			data.close();
		} catch (EjecutionDBExcepcion e) {			
			e.printStackTrace();
		}
		return id_instalacion;
	}
	
	/**
	 * Same find-or-create pattern on InstalacionWimax, keyed by idTrabajo and returning
	 * getIdInstalacionWimax.
	 */
	public static long obtenerIdInstalacionWimax(Context ctx, long idTrabajo) {		
		long id_instalacion = -1;		
		VivaATT_DB data = new VivaATT_DB(ctx);
		try {
			data.connect();
			InstalacionWimax instalacion = data.selectFirst(InstalacionWimax.class, new Condition("idTrabajo="+idTrabajo));
			if(instalacion==null){
				instalacion = new InstalacionWimax();
				instalacion.setIdTrabajo(idTrabajo);
				data.insert(instalacion);
				instalacion = data.selectFirst(InstalacionWimax.class, new Condition("idTrabajo="+idTrabajo));
				id_instalacion= instalacion.getIdInstalacionWimax();
			} else {
				id_instalacion= instalacion.getIdInstalacionWimax();
			}			
			data.close();
		} catch (EjecutionDBExcepcion e) {			
			e.printStackTrace();
		}
		return id_instalacion;
	}
	
	/**
	 * Same find-or-create pattern on VisitasVsatLD, returning getIdVisitaVsatLD, or -1 on a caught
	 * database error.
	 */
	public static long obtenerIdVisitVsatLd(Context ctx, long idTrabajo) {		
		long id_instalacion = -1;		
		VivaATT_DB data = new VivaATT_DB(ctx);
		try {
			data.connect();
			VisitasVsatLD instalacion = data.selectFirst(VisitasVsatLD.class, new Condition("idTrabajo="+idTrabajo));
			if(instalacion==null){
				instalacion = new VisitasVsatLD();
				instalacion.setIdTrabajo(idTrabajo);
				data.insert(instalacion);
				instalacion = data.selectFirst(VisitasVsatLD.class, new Condition("idTrabajo="+idTrabajo));
				id_instalacion= instalacion.getIdVisitaVsatLD();
			} else {
				id_instalacion= instalacion.getIdVisitaVsatLD();
			}			
			data.close();
		} catch (EjecutionDBExcepcion e) {			
			e.printStackTrace();
		}
		return id_instalacion;
	}
	
	/**
	 * Same find-or-create pattern on VisitasLDGSM, returning getIdVisitaLdGsm.
	 */
	public static long obtenerIdVisitLdGsm(Context ctx, long idTrabajo) {		
		long id_instalacion = -1;		
		VivaATT_DB data = new VivaATT_DB(ctx);
		try {
			data.connect();
			VisitasLDGSM instalacion = data.selectFirst(VisitasLDGSM.class, new Condition("idTrabajo="+idTrabajo));
			if(instalacion==null){
				instalacion = new VisitasLDGSM();
				instalacion.setIdTrabajo(idTrabajo);
				data.insert(instalacion);
				instalacion = data.selectFirst(VisitasLDGSM.class, new Condition("idTrabajo="+idTrabajo));
				id_instalacion= instalacion.getIdVisitaLdGsm();
			} else {
				id_instalacion= instalacion.getIdVisitaLdGsm();
			}			
			data.close();
		} catch (EjecutionDBExcepcion e) {			
			e.printStackTrace();
		}
		return id_instalacion;
	}
	
	/**
	 * Same find-or-create pattern on VisitasMovil, returning getIdVisitaMovil, or -1 on a caught
	 * database error.
	 */
	public static long obtenerIdVisitMovil(Context ctx, long idTrabajo) {		
		long id_instalacion = -1;		
		VivaATT_DB data = new VivaATT_DB(ctx);
		try {
			data.connect();
			VisitasMovil instalacion = data.selectFirst(VisitasMovil.class, new Condition("idTrabajo="+idTrabajo));
			if(instalacion==null){
				instalacion = new VisitasMovil();
				instalacion.setIdTrabajo(idTrabajo);
				data.insert(instalacion);
				instalacion = data.selectFirst(VisitasMovil.class, new Condition("idTrabajo="+idTrabajo));
				id_instalacion= instalacion.getIdVisitaMovil();
			} else {
				id_instalacion= instalacion.getIdVisitaMovil();
			}			
			data.close();
		} catch (EjecutionDBExcepcion e) {			
			e.printStackTrace();
		}
		return id_instalacion;
	}	
	
	/**
	 * Same find-or-create pattern on VisitasGeneral, returning getIdVisitaGeneral.
	 */
	public static long obtenerIdVisitGeneral(Context ctx, long idTrabajo) {		
		long id_instalacion = -1;		
		VivaATT_DB data = new VivaATT_DB(ctx);
		try {
			data.connect();
			VisitasGeneral instalacion = data.selectFirst(VisitasGeneral.class, new Condition("idTrabajo="+idTrabajo));
			if(instalacion==null){
				instalacion = new VisitasGeneral();
				instalacion.setIdTrabajo(idTrabajo);
				data.insert(instalacion);
				instalacion = data.selectFirst(VisitasGeneral.class, new Condition("idTrabajo="+idTrabajo));
				id_instalacion= instalacion.getIdVisitaGeneral();
			} else {
				id_instalacion= instalacion.getIdVisitaGeneral();
			}			
			data.close();
		} catch (EjecutionDBExcepcion e) {			
			e.printStackTrace();
		}
		return id_instalacion;
	}		


	/**
	 * For each path, builds a FotografiasVisitasAnteriores row carrying the form, job and path.
	 * The row is completed and possibly inserted only when the file exists on disk. The caller
	 * must pass an open connection. An exception from a select or insert ends the loop, and rows
	 * inserted for earlier paths stay in the table.
	 */
	public static void guardarFotosVisitaEspera(Activity act, VivaATT_DB data, boolean borrador, String fecha, long id_form, long id_trabajo, List<String> listaRutaImagenes, TipoFormulario tipo) throws EjecutionDBExcepcion {
		FotografiasVisitasAnteriores foto_anterior;
		for (String ruta_temp : listaRutaImagenes) {				
			FotografiasVisitasAnteriores foto = new FotografiasVisitasAnteriores();										
			foto.setIdForm(id_form);
			foto.setIdTrab(id_trabajo);
			foto.setRutaFoto(ruta_temp);				
			// Every handled case sets this to the ordinal stored in the row, so the duplicate
			// lookup below filters on the stored type; the default case leaves it at 0 and leaves
			// tipoForm unset.
			int tipoFormulario = 0;
			// Paths whose file is missing never reach the duplicate check or insert; only the log
			// line below runs for them.
			File file = new File(ruta_temp);
			if(file.exists()){
				switch (tipo) {
				case TELPU_INSTALACION:
					// The stored type is the enum ordinal, so reordering TipoFormulario constants
					// would change the values written and stop new rows from matching older ones.
					tipoFormulario = TipoFormulario.TELPU_INSTALACION.ordinal();
					foto.setTipoForm(TipoFormulario.TELPU_INSTALACION.ordinal());
					// mobileCode is file name, ordinal and job joined by underscores. For example,
					// a.jpg with a type of ordinal 3 for job 42 gives a.jpg_3_42.
					foto.setMobileCode(file.getName()+"_"+TipoFormulario.TELPU_INSTALACION.ordinal()+"_"+id_trabajo);					
					break;
				case TELPU_VISITA_TECNICA:
					tipoFormulario = TipoFormulario.TELPU_VISITA_TECNICA.ordinal();
					foto.setTipoForm(TipoFormulario.TELPU_VISITA_TECNICA.ordinal());
					foto.setMobileCode(file.getName()+"_"+TipoFormulario.TELPU_VISITA_TECNICA.ordinal()+"_"+id_trabajo);
					break;
					
				case WIMAX_VISITA_TECNICA:
					tipoFormulario = TipoFormulario.WIMAX_VISITA_TECNICA.ordinal();
					foto.setTipoForm(TipoFormulario.WIMAX_VISITA_TECNICA.ordinal());
					foto.setMobileCode(file.getName()+"_"+TipoFormulario.WIMAX_VISITA_TECNICA.ordinal()+"_"+id_trabajo);
					break;	
				case WIMAX_INSTALACION:
					tipoFormulario = TipoFormulario.WIMAX_INSTALACION.ordinal();
					foto.setTipoForm(TipoFormulario.WIMAX_INSTALACION.ordinal());
					foto.setMobileCode(file.getName()+"_"+TipoFormulario.WIMAX_INSTALACION.ordinal()+"_"+id_trabajo);
					break;					
				case VSAT_LD_VISITA_TECNICA:
					tipoFormulario = TipoFormulario.VSAT_LD_VISITA_TECNICA.ordinal();
					foto.setTipoForm(TipoFormulario.VSAT_LD_VISITA_TECNICA.ordinal());
					foto.setMobileCode(file.getName()+"_"+TipoFormulario.VSAT_LD_VISITA_TECNICA.ordinal()+"_"+id_trabajo);
					break;	
				case LD_GSM_VISITA_TECNICA:
					tipoFormulario = TipoFormulario.LD_GSM_VISITA_TECNICA.ordinal();
					foto.setTipoForm(TipoFormulario.LD_GSM_VISITA_TECNICA.ordinal());
					foto.setMobileCode(file.getName()+"_"+TipoFormulario.LD_GSM_VISITA_TECNICA.ordinal()+"_"+id_trabajo);
					break;	
				case WIMAX_DESINSTALACION:
					tipoFormulario = TipoFormulario.WIMAX_DESINSTALACION.ordinal();
					foto.setTipoForm(TipoFormulario.WIMAX_DESINSTALACION.ordinal());
					foto.setMobileCode(file.getName()+"_"+TipoFormulario.WIMAX_DESINSTALACION.ordinal()+"_"+id_trabajo);
					break;	
				case MOVIL_VISITA_TECNICA:
					tipoFormulario = TipoFormulario.MOVIL_VISITA_TECNICA.ordinal();
					foto.setTipoForm(TipoFormulario.MOVIL_VISITA_TECNICA.ordinal());
					foto.setMobileCode(file.getName()+"_"+TipoFormulario.MOVIL_VISITA_TECNICA.ordinal()+"_"+id_trabajo);
					break;	
				case GENERAL:			
					tipoFormulario = TipoFormulario.GENERAL.ordinal();
					foto.setTipoForm(TipoFormulario.GENERAL.ordinal());
					foto.setMobileCode(file.getName()+"_"+TipoFormulario.GENERAL.ordinal()+"_"+id_trabajo);
					break;
	
				default:
					break;
				}

				// nomFoto keeps only the last path segment, while rutaFoto keeps the full path.
				foto.setNomFoto(file.getName());
				foto.setFecha(fecha);		
				// escape single quotes so paths or dates containing them cannot break the SQL condition
				String rutaSql = ruta_temp.replace("'", "''");
				// For example, the path /x/it's.jpg becomes rutaFoto='/x/it''s.jpg' in the
				// condition. A null date becomes an IS NULL test, because an equality comparison
				// with null would match no row.
				String fechaSql = fecha == null ? "fecha IS NULL" : "fecha='" + fecha.replace("'", "''") + "'";
				// A row is inserted only when no row matches type, form, job, path and date, so
				// calling this again with the same list adds nothing new. A null date matches
				// rows whose date is null.
				foto_anterior = data.selectFirst(FotografiasVisitasAnteriores.class, new Condition("tipoForm="+tipoFormulario+" AND idForm="+id_form+" AND idTrab="+id_trabajo+" AND rutaFoto='"+rutaSql+"' AND "+fechaSql));
				if(foto_anterior==null){
					data.insert(foto);
				}
				
			
			}				
			// Logs the row's string form for every path, including skipped ones whose file is
			// missing.
			Log.i("foto",foto+"");			
		} 
	}

	/**
	 * Selects Fotografias rows matching type, form and job. Each row's path is appended to both
	 * caller lists, as a File and as a String, in the same order so their indexes line up. Returns
	 * true only when at least one row was found. The lists are appended to and never cleared, so
	 * they must be mutable and non-null, and calling twice duplicates entries.
	 */
	public static boolean verificarFotografias(Activity act, VivaATT_DB data,
			int tipoFormulario, long id_form, long id_trabajo, List<File> ruta_imagenes,
			List<String> listaRutaImagenes) throws EjecutionDBExcepcion {
		boolean existeImagenes =false;		
		List<Fotografias> list_fotos = data.select(Fotografias.class, new Condition("tipoForm="+tipoFormulario+" AND idForm="+id_form+" AND idTrab="+id_trabajo));
		if(list_fotos.size()>0){
			for (Fotografias item : list_fotos) {
				Log.i("vetificado_r",item.getRutaFoto());
				// A File is created from the stored path without checking that the file still
				// exists.
				File file = new File(item.getRutaFoto());
				ruta_imagenes.add(file);
				listaRutaImagenes.add(item.getRutaFoto());
			}			
			existeImagenes=true;	
		}			
		return existeImagenes;
	}

	/**
	 * Opens its own connection, deletes every FotografiasVisitasAnteriores row whose
	 * idVisitaEspera equals the visit id, then deletes the Visitas row itself. A database error
	 * stops the sequence part way, leaving any undeleted rows in place, and is printed rather than
	 * rethrown.
	 */
	public static void borrarDatosIngresados(Activity activity, Visitas visitas) {
		VivaATT_DB data = new VivaATT_DB(activity);
		try {
			data.connect();
			List<FotografiasVisitasAnteriores> listaFotos = data.select(FotografiasVisitasAnteriores.class, new Condition("idVisitaEspera="+visitas.getIdVisita()));
			for (FotografiasVisitasAnteriores item : listaFotos) {
				// Deletes one row per photo id. Only database rows are removed; the image files on
				// disk are not touched.
				data.delete(FotografiasVisitasAnteriores.class, new Condition("idFoto="+item.getIdFoto()));
			}
			// The visit row is removed after its photo rows, so no photo row that references this
			// visit is left behind once the delete succeeds.
			data.delete(Visitas.class, new Condition("idVisita="+visitas.getIdVisita()));
			Log.i("eliminado", visitas.getIdVisita()+"");
		} catch (EjecutionDBExcepcion e) {			
			e.printStackTrace();
		} finally {
			// close runs even after a failed delete. Its own errors are caught and printed so they
			// cannot escape the method.
			try {
				data.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}		
		
	}

}
