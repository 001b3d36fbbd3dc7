/*
 * Deletes a list of jobs, and everything stored for them, from the local database on a background
 * task while a progress dialog is shown. setValores supplies the activity, the jobs and the result
 * listener. executeEliminarFormularios then runs executeEliminar off the UI thread and reports
 * success or failure through the listener. The two steps share mTipoMensaje, which starts as NULO
 * and becomes AUDITADO or ERROR when deletion ends. For each job, linked rows and photo files go
 * first, then the form row chosen by the job's type, then the job row itself.
 */
package com.zenlavia.solutionviva.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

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
import com.zenlavia.solutionviva.database.RelEventosAjenosVisitas;
import com.zenlavia.solutionviva.database.RelPartesEquipo;
import com.zenlavia.solutionviva.database.RelSubResolucion;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjenosVisitas;
import com.zenlavia.solutionviva.database.RelSubTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoEvenoAjeno;
import com.zenlavia.solutionviva.database.RelTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoResolucion;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VisitasLDGSM;
import com.zenlavia.solutionviva.database.VisitasMovil;
import com.zenlavia.solutionviva.database.VisitasTP;
import com.zenlavia.solutionviva.database.VisitasVsatLD;
import com.zenlavia.solutionviva.database.VisitasWiMax;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.dialog.DialogProgressCustom;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.listener.OnListenerEliminar;

import java.io.File;
import java.util.List;

public class UtilBorrarFormulario {
	private Activity mActivity;
	private List<Trabajos> mTrabajos;
	/**
	 * The task started by executeEliminarFormularios; each call replaces it with a new one.
	 */
	private AsyncTask<String, Void, String> asyncTask;
	private DialogProgressCustom mDialogProgress;
	/**
	 * Outcome flag written by executeEliminar and read by onPostExecute: NULO while pending,
	 * AUDITADO once every job is deleted, ERROR after a database exception.
	 */
	private TipoMensaje mTipoMensaje;
	private OnListenerEliminar mListenerEliminar;
	/**
	 * Id of the job currently being deleted; it is overwritten on each loop pass and used to build
	 * every condition for that job.
	 */
	private long idTrabajo;

	public UtilBorrarFormulario() { }
	
	/**
	 * Drops the activity, job list and listener so they are no longer held; setValores must run
	 * again before another deletion.
	 */
	public void setReset(){
		mActivity = null;
		mTrabajos = null;
		mListenerEliminar = null;
	}
	
	/**
	 * Must be called before executeEliminarFormularios, because the dialog needs mActivity, the
	 * loop walks mTrabajos and the outcome goes to mListenerEliminar.
	 */
	public void setValores(Activity mActivity,List<Trabajos> mTrabajos,OnListenerEliminar mListenerEliminar){
		this.mActivity = mActivity;
		this.mTrabajos = mTrabajos;
		this.mListenerEliminar = mListenerEliminar;
	}
	
	public void executeEliminarFormularios(){
		
		// Reset here so the completion step waits for this run's outcome rather than a value left
		// by an earlier run.
		this.mTipoMensaje = TipoMensaje.NULO;
		
		this.asyncTask = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {

				mDialogProgress = new DialogProgressCustom(mActivity, R.drawable.ic_progress, false, "Eliminado información", null);
	        	mDialogProgress.show();
				
			}

			@Override
			protected String doInBackground(String... params) {
								
				// Runs the whole deletion synchronously on the worker thread; the outcome travels
				// through mTipoMensaje, not through the return value, which is always null.
				executeEliminar();
					
				return null;
			}
			
			@Override
			protected void onPostExecute(final String result) {
				
				// Espera a que el borrado deje un resultado
				while (mTipoMensaje == TipoMensaje.NULO) {

					try {
						Thread.sleep(100);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Only ERROR counts as failure; any other value that has left NULO reports
				// success, so an empty job list deletes nothing and still reports true.
				if (mTipoMensaje == TipoMensaje.ERROR) {
					
					Toast.makeText(mActivity, "Ocurrio un error eliminar", Toast.LENGTH_SHORT).show();
					mListenerEliminar.onDeleteOk(false);
					
				} else {
					
					mListenerEliminar.onDeleteOk(true);
				}

				// The dialog closes only after the listener has been told the outcome.
				mDialogProgress.cancel();
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
		};
		
		this.asyncTask.execute();		
		
	}
	
	/**
	 * Opens one connection for all jobs and closes it after the last one, or in the catch when a
	 * select or delete throws EjecutionDBExcepcion.
	 */
	public void executeEliminar() {
		
		VivaATT_DB data = null;
		
			try {
				
				data =  new VivaATT_DB(mActivity);
				
				data.connect();

				for(Trabajos trabajos:mTrabajos){
					
					idTrabajo = trabajos.getId_trabajo();

					// Each linked table is cleared the same way: select its rows for this job,
					// then delete each row by its own primary key. The job id is concatenated into
					// the condition text, so job 42 gives idTrabajo=42.
					List<RelSubTipoEventoAjenosVisitas> listRelSubTipoEventoAjenosVisitas = data.select(RelSubTipoEventoAjenosVisitas.class, new Condition("idTrabajo="+ idTrabajo));
					
					for(RelSubTipoEventoAjenosVisitas RelSubTipoEventoAjenosVisita: listRelSubTipoEventoAjenosVisitas) {
						
						data.delete(RelSubTipoEventoAjenosVisitas.class, new Condition("idRelSubTipoEventoAjenoVisit="+ RelSubTipoEventoAjenosVisita.getIdRelSubTipoEventoAjenoVisit()));				
					}

					List<RelEventosAjenosVisitas> listaEventosAjenosVisitas = data.select(RelEventosAjenosVisitas.class, new Condition("idTrabajo="+ idTrabajo));
					
					for(RelEventosAjenosVisitas relEventosAjenosVisita: listaEventosAjenosVisitas) {
						
						data.delete(RelEventosAjenosVisitas.class, new Condition("idRelEventoEjenoVisitas="+ relEventosAjenosVisita.getIdRelEventoEjenoVisitas()));				
						
					}
					
					// The photo tables key the job as idTrab rather than idTrabajo. Each image
					// file is deleted from storage before its row; the result of File.delete is
					// not checked, so a file that is already gone doesn't stop the row deletion.
					List<FotografiasVisitasAnteriores> listaFotografiasVisitasAnteriores = data.select(FotografiasVisitasAnteriores.class, new Condition("idTrab="+ idTrabajo));
					
					for(FotografiasVisitasAnteriores fotografiasVisitasAnteriores : listaFotografiasVisitasAnteriores){
						
						File mFile_ = new File(fotografiasVisitasAnteriores.getRutaFoto());
						
						mFile_.delete();
						
						data.delete(FotografiasVisitasAnteriores.class, new Condition("idFoto="+ fotografiasVisitasAnteriores.getIdFoto()));
					}
										
					List<Fotografias> listFotografias = data.select(Fotografias.class, new Condition("idTrab="+ idTrabajo));
					
					for(Fotografias fotografia : listFotografias){
						
						File mFile = new File(fotografia.getRutaFoto());
						
						mFile.delete();
						
						data.delete(Fotografias.class, new Condition("idFoto="+ fotografia.getIdFoto()));
					}

					List<EquipoLdGsm> listEquipoLdGsms = data.select(EquipoLdGsm.class, new Condition("idTrabajo="+ idTrabajo));
					
					for(EquipoLdGsm equipo:listEquipoLdGsms){
						
						data.delete(EquipoLdGsm.class, new Condition("idEquipoLdGsm="+ equipo.getIdEquipoLdGsm()));						
					}
					
					List<EquiposCabinas> listCabinas = data.select(EquiposCabinas.class, new Condition("idTrabajo="+ idTrabajo));
					
					for(EquiposCabinas equipo:listCabinas){
						
						data.delete(EquiposCabinas.class, new Condition("idEquipo="+equipo.getIdEquipo()));						
					}	
					
					List<EquiposCPE> listCpes = data.select(EquiposCPE.class, new Condition("idTrabajo="+ idTrabajo));
					
					for(EquiposCPE equipo:listCpes){
						
						data.delete(EquiposCPE.class,new Condition("idEquipoCpe="+equipo.getIdEquipoCpe()));						
					}
					
					List<RelSubTipoEventoAjeno> listRelSubTipoEventoAjenos = data.select(RelSubTipoEventoAjeno.class, new Condition("idTrabajo="+ idTrabajo));
					
					for(RelSubTipoEventoAjeno _RelSubTipoEventoAjeno : listRelSubTipoEventoAjenos){
						
						data.delete(RelSubTipoEventoAjeno.class,new Condition("idRelSubTipoEventoAjeno="+_RelSubTipoEventoAjeno.getIdRelSubTipoEventoAjeno()));						
					}

					List<RelSubResolucion> listSubResolucions = data.select(RelSubResolucion.class, new Condition("idTrabajo="+ idTrabajo));
					
					for(RelSubResolucion _relSubResolucion : listSubResolucions){
						
						data.delete(RelSubResolucion.class,new Condition("idRelSubResolucion="+_relSubResolucion.getIdRelSubResolucion()));						
					}					

					List<RelSubTipoFalla> listRelSubTipoFallas = data.select(RelSubTipoFalla.class, new Condition("idTrabajo="+ idTrabajo));
					
					for(RelSubTipoFalla _relSubTipoFalla : listRelSubTipoFallas){
						
						data.delete(RelSubTipoFalla.class,new Condition("idRelSubTipoFalla="+_relSubTipoFalla.getIdRelSubTipoFalla()));						
					}					
					
					List<RelTipoEvenoAjeno> listRelTipoEvenoAjenos = data.select(RelTipoEvenoAjeno.class, new Condition("idTrabajo="+ idTrabajo));
					
					for(RelTipoEvenoAjeno _relTipoEvenoAjeno : listRelTipoEvenoAjenos){
						
						data.delete(RelTipoEvenoAjeno.class,new Condition("idRelProbAjenoVisitTP="+_relTipoEvenoAjeno.getIdRelProbAjenoVisitTP()));						
					}
					
					List<RelTipoFalla> listRelTipoFallas = data.select(RelTipoFalla.class, new Condition("idTrabajo="+ idTrabajo));
					
					for(RelTipoFalla _relTipoFalla : listRelTipoFallas){
						
						data.delete(RelTipoFalla.class,new Condition("idRelTipoFallaTP="+_relTipoFalla.getIdRelTipoFallaTP()));						
					}

					List<RelTipoResolucion> listRelTipoResolucions = data.select(RelTipoResolucion.class, new Condition("idTrabajo="+ idTrabajo));
					
					for(RelTipoResolucion _relTipoResolucion : listRelTipoResolucions){
						
						data.delete(RelTipoResolucion.class,new Condition("idRelTipoResolucion="+_relTipoResolucion.getIdRelTipoResolucion()));						
					}

					List<RelPartesEquipo> listPartesEquipos = data.select(RelPartesEquipo.class, new Condition("idTrabajo="+ idTrabajo));
					
					for(RelPartesEquipo _relPartesEquipo : listPartesEquipos){
						
						data.delete(RelPartesEquipo.class,new Condition("idRelPartesEquipoVisitTP="+_relPartesEquipo.getIdRelPartesEquipoVisitTP()));						
					}		
					
					/**** Eliminar por tipo de formulario  *****/
					
					TipoFormulario tipoFormulario = TipoFormulario.valueOf(trabajos.getNameTipoForm());
					
					switch (tipoFormulario) {
					case TELPU_INSTALACION:
						
						data.delete(InstalacionesForm.class, new Condition("idTrabajo="+idTrabajo));
						
						break;
					case TELPU_VISITA_TECNICA:
						
						// This form table also keys the job as idTrab.
						data.delete(VisitasTP.class, new Condition("idTrab="+idTrabajo));
						
						break;						
					case WIMAX_VISITA_TECNICA :
						
						data.delete(VisitasWiMax.class, new Condition("idTrabajo="+idTrabajo));
						
						break;
					case WIMAX_INSTALACION:
						
						data.delete(InstalacionWimax.class, new Condition("idTrabajo="+idTrabajo));
											
						break;
					case VSAT_LD_VISITA_TECNICA:
						
						data.delete(VisitasVsatLD.class, new Condition("idTrabajo="+idTrabajo));
						
						break;
					case LD_GSM_VISITA_TECNICA:
						
						data.delete(VisitasLDGSM.class, new Condition("idTrabajo="+idTrabajo));
						
						break;					
					// WIMAX_INSTALACION and WIMAX_DESINSTALACION both keep their form in
					// InstalacionWimax, so both clear that table.
					case WIMAX_DESINSTALACION:
					
						data.delete(InstalacionWimax.class, new Condition("idTrabajo="+idTrabajo));
					
						break;	
					case MOVIL_VISITA_TECNICA:
						
						data.delete(VisitasMovil.class, new Condition("idTrabajo="+idTrabajo));
						
						break;	
						
					// Types without a case here delete no form row, but the job row below is still
					// removed.
					default:
						break;
					}					
					
					// The job row goes last, after every row that refers to it.
					data.delete(Trabajos.class, new Condition("id_trabajo="+idTrabajo));													
				}
				
				data.close();
											
				// Set only after the loop ends and the connection is closed; this is the value
				// onPostExecute is polling for.
				mTipoMensaje = TipoMensaje.AUDITADO;
					
				
			} catch (EjecutionDBExcepcion e) {
				
				e.printStackTrace();				
				
				data.close();
				
				// An EjecutionDBExcepcion ends the whole run here, so jobs after the failing one
				// are not processed.
				this.mTipoMensaje = TipoMensaje.ERROR;
			}
		
	}		
	
}
