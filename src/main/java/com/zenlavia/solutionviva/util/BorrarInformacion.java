/*
 * Deletes all locally stored records from a fixed list of tables, plus the photo files they point
 * to, on a background thread while a progress dialog is shown, then reports the outcome to a
 * listener. executeObtainAuditorias opens the database in onPreExecute on the UI thread and runs
 * borrarTodo in doInBackground. onPostExecute then closes the connection, passes mTipoMensaje to
 * the caller and dismisses the dialog. The data and mTipoMensaje fields carry state between these
 * steps, so borrarTodo needs data already connected. deleteDirectory is a separate static helper
 * that removes a file tree recursively.
 */
package com.zenlavia.solutionviva.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EquipoLdGsm;
import com.zenlavia.solutionviva.database.EquiposCPE;
import com.zenlavia.solutionviva.database.EquiposCabinas;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.FotografiasVisitasAnteriores;
import com.zenlavia.solutionviva.database.InstalacionWimax;
import com.zenlavia.solutionviva.database.InstalacionesForm;
import com.zenlavia.solutionviva.database.LteVerify;
import com.zenlavia.solutionviva.database.RelDiagnostico;
import com.zenlavia.solutionviva.database.RelEventosAjenosVisitas;
import com.zenlavia.solutionviva.database.RelPartesEquipo;
import com.zenlavia.solutionviva.database.RelSubDiagnostico;
import com.zenlavia.solutionviva.database.RelSubResolucion;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.RelSubTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoEvenoAjeno;
import com.zenlavia.solutionviva.database.RelTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoResolucion;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Visitas;
import com.zenlavia.solutionviva.database.VisitasGeneral;
import com.zenlavia.solutionviva.database.VisitasLDGSM;
import com.zenlavia.solutionviva.database.VisitasMovil;
import com.zenlavia.solutionviva.database.VisitasTP;
import com.zenlavia.solutionviva.database.VisitasVsatLD;
import com.zenlavia.solutionviva.database.VisitasWiMax;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.dialog.DialogProgressCustom;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.enumclass.TipoTabla;
import com.zenlavia.solutionviva.listener.OnListenerActualizar;

import java.io.File;
import java.util.List;

public class BorrarInformacion {
	
	/**
	 * Opened in onPreExecute, used by borrarTodo and closed in onPostExecute; it is replaced on
	 * every call.
	 */
	private VivaATT_DB data;
	private DialogProgressCustom mDialogProgress;
	private OnListenerActualizar mActualizar;
	/**
	 * Outcome passed to the listener. It is NULO until borrarTodo finishes every table, then
	 * GUARDADO.
	 */
	private TipoMensaje mTipoMensaje;
	private AsyncTask<String, Void, String> asyncTask;

	public void executeObtainAuditorias(final Activity mActivity, OnListenerActualizar mActualizar, TipoTabla tipoTabla){
		
		this.mActualizar = mActualizar;
		// Reset on every call so a GUARDADO from an earlier run is not reported again.
		mTipoMensaje = TipoMensaje.NULO;

		asyncTask = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				mDialogProgress = new DialogProgressCustom(mActivity, R.drawable.ic_progress, false, "Eliminado información anterior", null);
				mDialogProgress.show();
				// A connection error is only printed, and the task still proceeds to
				// doInBackground.
				try {
					data = new VivaATT_DB(mActivity);
					data.connect();
				} catch (EjecutionDBExcepcion e) {
					e.printStackTrace();
				}
			}

			@Override
			protected String doInBackground(String... params) {
				
				// Runs off the UI thread. The String result is always null and unused.
				borrarTodo();
				
				return null;

			}

			@Override
			protected void onPostExecute(String result) {
				
				//Espera breve si el mensaje no se ha actualizado
				if (mTipoMensaje == TipoMensaje.NULO) {
					try {
						// This sleep runs on the UI thread, delaying the callback by 100 ms only
						// when no outcome was set.
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// The connection is closed before the listener is told, so a listener that opens
				// the database again does not overlap this connection.
				data.close();
				// Reads the listener from the outer instance field assigned at the start of
				// executeObtainAuditorias.
				BorrarInformacion.this.mActualizar.onActualizado(mTipoMensaje);
				
				mDialogProgress.cancel();

			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

		};
		
		// Started with no parameters; doInBackground ignores its arguments.
		asyncTask.execute();
		
	}
	
	
	/**
	 * Empties each table row by row: it selects every row of one entity type, casts each element,
	 * and deletes it with a condition built by string concatenation on its id column. For example,
	 * an EquiposCabinas row with id 7 gives idEquipo=7. Tables are processed in a fixed order
	 * ending with Trabajos. An EjecutionDBExcepcion stops the run where it happens, so later
	 * tables are left untouched, earlier deletions remain, and mTipoMensaje stays unchanged.
	 */
	public void borrarTodo(){
		
		 try {
			
			 // select returns an untyped list, so each element is cast to the class that was
			 // selected.
			 List<?> lista=data.select(EquiposCabinas.class);
			 for(Object ob :lista){
				 
				 EquiposCabinas obj=(EquiposCabinas)ob;
				 data.delete(EquiposCabinas.class,new Condition("idEquipo="+obj.getIdEquipo()));
			 }
			 
			 lista=data.select(InstalacionesForm.class);
			 
			 for(Object ob :lista){
				 
				 InstalacionesForm obj=(InstalacionesForm)ob;
				 data.delete(InstalacionesForm.class,new Condition("idInst="+obj.getIdInst()));
			 }
			 
			 lista=data.select(RelPartesEquipo.class);
			 for(Object ob :lista){
				 
				 RelPartesEquipo obj=(RelPartesEquipo)ob;
				 data.delete(RelPartesEquipo.class,new Condition("idRelPartesEquipoVisitTP="+obj.getIdRelPartesEquipoVisitTP()));
				 
			 }
			 
			 lista=data.select(RelDiagnostico.class);
			 for(Object ob :lista){
				 
				 RelDiagnostico obj=(RelDiagnostico)ob;
				 data.delete(RelDiagnostico.class,new Condition("idRelDiagnostico="+obj.getIdRelDiagnostico()));
				 
			 }
			 lista=data.select(RelSubDiagnostico.class);
			 
			 for(Object ob :lista){
				 
				 RelSubDiagnostico obj=(RelSubDiagnostico)ob;
				 data.delete(RelSubDiagnostico.class,new Condition("idRelSubDiagnostico="+obj.getIdRelSubDiagnostico()));
				 
			 }
			 
			 
			 lista=data.select(RelTipoEvenoAjeno.class);
			 for(Object ob :lista){
				 
				 RelTipoEvenoAjeno obj=(RelTipoEvenoAjeno)ob;
				 data.delete(RelTipoEvenoAjeno.class,new Condition("idRelProbAjenoVisitTP="+obj.getIdRelProbAjenoVisitTP()));
				 
			 }
			 
			 lista=data.select(RelTipoFalla.class);
			 for(Object ob :lista){
				 
				 RelTipoFalla obj=(RelTipoFalla)ob;
				 data.delete(RelTipoFalla.class,new Condition("idRelTipoFallaTP="+obj.getIdRelTipoFallaTP()));
				 
			 }
			
			 
			 
			 lista=data.select(VisitasTP.class);
			 
			 for(Object ob :lista){
				 
				 VisitasTP obj=(VisitasTP)ob;
				 data.delete(VisitasTP.class,new Condition("idVisitTP="+obj.getIdVisitTP()));
			 }
			 
			 
			 
			 
			 lista=data.select(Fotografias.class);
			 for(Object ob :lista){
				 
				 Fotografias obj=(Fotografias)ob;
				 // The image file is removed before its row.
				 File foto = new File (obj.getRutaFoto());
				 // File.delete returns false instead of throwing when the file is missing; the
				 // result is ignored, so the row is deleted either way.
				 foto.delete();
				 data.delete(Fotografias.class,new Condition("idFoto="+obj.getIdFoto()));
			 }
			 
			 lista=data.select(FotografiasVisitasAnteriores.class);
			 for(Object ob :lista){
				 
				 FotografiasVisitasAnteriores obj=(FotografiasVisitasAnteriores)ob;
				 File foto = new File (obj.getRutaFoto());
				 // Same file-then-row order as for current photos.
				 foto.delete();
				 data.delete(FotografiasVisitasAnteriores.class,new Condition("idFoto="+obj.getIdFoto()));
			 }
			
			 
			 lista=data.select(RelEventosAjenosVisitas.class);
			 for(Object ob :lista){
				 
				 RelEventosAjenosVisitas obj=(RelEventosAjenosVisitas)ob;
				 data.delete(RelEventosAjenosVisitas.class,new Condition("idRelEventoEjenoVisitas="+obj.getIdRelEventoEjenoVisitas()));
				 
			 }
			 
			 
			 lista=data.select(RelSubTipoFalla.class);
			 for(Object ob :lista){
				 
				 RelSubTipoFalla obj=(RelSubTipoFalla)ob;
				 data.delete(RelSubTipoFalla.class,new Condition("idRelSubTipoFalla="+obj.getIdRelSubTipoFalla()));
				 
			 }
			 
			 lista=data.select(RelSubTipoEventoAjeno.class);
			 for(Object ob :lista){
				 
				 RelSubTipoEventoAjeno obj=(RelSubTipoEventoAjeno)ob;
				 data.delete(RelSubTipoEventoAjeno.class,new Condition("idRelSubTipoEventoAjeno="+obj.getIdRelSubTipoEventoAjeno()));
				 
			 }
			 
			 lista=data.select(RelSubResolucion.class);
			 for(Object ob :lista){
				 
				 RelSubResolucion obj=(RelSubResolucion)ob;
				 data.delete(RelSubResolucion.class,new Condition("idRelSubResolucion="+obj.getIdRelSubResolucion()));
				 
			 }
			 
			 
			 lista=data.select(RelTipoResolucion.class);
			 for(Object ob :lista){
				 
				 RelTipoResolucion obj=(RelTipoResolucion)ob;
				 data.delete(RelTipoResolucion.class,new Condition("idRelTipoResolucion="+obj.getIdRelTipoResolucion()));
				 
			 }
			 
			 
			 //===== Borrar EquipoLdGsm=========
			 
			 lista=data.select(EquipoLdGsm.class);
			 for(Object ob :lista){
				 
				 EquipoLdGsm obj=(EquipoLdGsm)ob;
				 data.delete(EquipoLdGsm.class,new Condition("idEquipoLdGsm="+obj.getIdEquipoLdGsm()));
				 
			 }
			 
			 
			//===== Borrar EquiposCPE========= 
			
			 lista=data.select(EquiposCPE.class);
			 for(Object ob :lista){
				 
				 EquiposCPE obj=(EquiposCPE)ob;
				 data.delete(EquiposCPE.class,new Condition("idEquipoCpe="+obj.getIdEquipoCpe()));
				 
			 }
			 
			 
			//===== Borrar Visitas=========
			 
			 lista=data.select(Visitas.class);
			 for(Object ob :lista){
				 
				 Visitas obj=(Visitas)ob;
				 data.delete(Visitas.class,new Condition("idVisita="+obj.getIdVisita()));
				 
			 }
			 
			//===== Borrar VisitaVsatLD ========= 
			 
			 lista=data.select(VisitasVsatLD.class);
			 for(Object ob :lista){
				 
				 VisitasVsatLD obj=(VisitasVsatLD)ob;
				 data.delete(VisitasVsatLD.class,new Condition("idVisitaVsatLD="+obj.getIdVisitaVsatLD()));
				
			 }
			 
			 
			//===== Borrar VisitaGeneral ======= 
			 
			 lista=data.select(VisitasGeneral.class);
			 for(Object ob :lista){
				 
				 VisitasGeneral obj=(VisitasGeneral)ob;
				 data.delete(VisitasGeneral.class,new Condition("idVisitaGeneral="+obj.getIdVisitaGeneral()));
				 
			 }
			 
			 
			 //===== Borrar VisitasLDGsm ======= 
			 
			 lista=data.select(VisitasLDGSM.class);
			 
			 for(Object ob :lista){
				 
				 VisitasLDGSM obj=(VisitasLDGSM)ob;
				 data.delete(VisitasLDGSM.class,new Condition("idVisitaLdGsm="+obj.getIdVisitaLdGsm()));
			 }
			 
			 //===== Borrar VisitaMovil ========= 
			 
			 lista=data.select(VisitasMovil.class);
			 for(Object ob :lista){
				 
				 VisitasMovil obj=(VisitasMovil)ob;
				 data.delete(VisitasMovil.class,new Condition("idVisitaMovil="+obj.getIdVisitaMovil()));
				 
			 }
			 
			//===== Borrar VisitaWiMax ======= 
			 
			 lista=data.select(VisitasWiMax.class);
			 for(Object ob :lista){
				 
				 VisitasWiMax obj=(VisitasWiMax)ob;
				 data.delete(VisitasWiMax.class,new Condition("idVisitWiMax="+obj.getIdVisitWiMax()));
				 
			 }
			//===== Borrar InstalacionWimax======= 
			 
			 lista=data.select(InstalacionWimax.class);
			 for(Object ob :lista){
				 
				 InstalacionWimax obj=(InstalacionWimax)ob;
				 data.delete(InstalacionWimax.class,new Condition("idInstalacionWimax="+obj.getIdInstalacionWimax()));
			 }
				
			//===== Borrar LteVerify ======= 
			 
			 lista=data.select(LteVerify.class);

			 for(Object ob :lista){
				 
				 LteVerify obj=(LteVerify)ob;
				 // The column name comes from the LteVerify.ID constant instead of a literal.
				 data.delete(LteVerify.class,new Condition(LteVerify.ID+"="+obj.getIdLteVerify()));
				
			 }
			 
			//===== Borrar TRABAJOS ======= 
			 lista=data.select(Trabajos.class);
			 for(Object ob :lista){
				 Trabajos obj=(Trabajos)ob;
				 data.delete(Trabajos.class,new Condition("id_trabajo="+obj.getId_trabajo()));
				 
				 
			 }
			
			
			 
			 // Reached only when every table above was processed without a database exception.
			 mTipoMensaje = TipoMensaje.GUARDADO; 
			 
			 
		} catch (EjecutionDBExcepcion e) {
			// The exception is only printed, so onPostExecute still runs and reports NULO.
			e.printStackTrace();
		}	
	}
	
	/**
	 * Deletes a file, or a directory tree depth first, because File.delete cannot remove a
	 * directory that still has entries. It throws RuntimeException for null or for a path that
	 * does not exist, including paths met during recursion. Every delete result is ignored.
	 */
	public static void deleteDirectory(File file) {
	
		if (file == null || !file.exists())
			throw new RuntimeException("Error the file is null");
	
		if (file.isDirectory()) {
			File [] files = file.listFiles();
	
			for(File fileDel : files){
				
				Log.i("borrando", fileDel.getName());
				deleteDirectory(fileDel);
				
			}
			
			// The directory is deleted only after all its entries have been processed.
			file.delete();
			return;
		}
	
		file.delete();
	
		
	}

}
