/*
 * Downloads lookup tables from the server one at a time in an AsyncTask, showing a progress dialog
 * and reporting the outcome to an OnListenerClasificadoresActualizado. updateAllSorter starts at
 * index 0 of TABLAS_ACTUALIZAR, and each table that finishes with GUARDADO or SIN_ELEMENTOS makes
 * numeroClasificador start the next one until the array runs out. updateSorter runs a single
 * table. Before each task, refrescarJson builds the request string for reqTabla, and the download
 * runs only when the actualizar flag at positionSoster is true. setListActualizar must come first,
 * since the task reads actualizar and refrescarJson reads the activity it stores.
 */
package com.zenlavia.solutionviva.request;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Arrays;

import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.dialog.DialogProgressCustom;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.enumclass.TipoTabla;
import com.zenlavia.solutionviva.listener.OnClasificadoresListener;
import com.zenlavia.solutionviva.listener.OnDialogListener;
import com.zenlavia.solutionviva.listener.OnListenerClasificadoresActualizado;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.util.UtilFecha;
import com.zenlavia.solutionviva.util.UtilUsuario;

public class DescargarClasificadores {


	/**
	 * Table order for full updates; positionSoster indexes both this array and actualizar, so
	 * actualizar needs at least as many entries.
	 */
	public static final TipoTabla[] TABLAS_ACTUALIZAR = Conexion.TABLAS_ACTUALIZAR;

	/**
	 * Built by refrescarJson on the main thread in onPreExecute and read on the background thread
	 * in doInBackground.
	 */
	private String json_conexion;


	/**
	 * Written in doInBackground and handed to the callback in onPostExecute.
	 */
	private TipoMensaje tipoMensaje;
	private DialogProgressCustom dlgProgress;
	private OnDialogListener mDialogListener;
	/**
	 * Most recent task, kept so the dialog's cancel handler can stop it.
	 */
	public AsyncTask<String, Void, String> asyncTask;
	private boolean[] actualizar;
	private OnListenerClasificadoresActualizado mListenerClasificadores;
	private Activity mActivity;
	private TipoTabla reqTabla;
	/**
	 * Index of the current table in TABLAS_ACTUALIZAR and actualizar.
	 */
	int positionSoster;

	public void setListActualizar(boolean[] listActualizar, Activity activity) {
		this.actualizar = listActualizar;
		this.mActivity = activity;
	}

	public void numeroClasificador(final Activity activity,
			final TipoTabla req, final boolean isAll) {
		// reqTabla is cleared and then set before the new task's onPreExecute reads it.
		resent();
		setTabla(req);
		executeClasificadores(activity, new OnClasificadoresListener() {
			@Override
			public void finishRefrescarClasificar(TipoMensaje tipoMensaje) {
				// GUARDADO and SIN_ELEMENTOS both count as success. In full mode they advance the
				// chain, and otherwise they close the dialog and report GUARDADO. Any failure code
				// stops the chain and reports that code. For example, with three tables, finishing
				// index 2 makes positionSoster 3, which is not less than 3, so the dialog closes
				// and GUARDADO is reported.
				switch (tipoMensaje) {

				case GUARDADO:
					if (isAll) {
						positionSoster++;
						// The call does not nest deeply: it starts a new task and returns, and the
						// next step begins from that task's onPostExecute.
						if (positionSoster < TABLAS_ACTUALIZAR.length)
							numeroClasificador(activity,
									TABLAS_ACTUALIZAR[positionSoster], isAll);
						else {
							dlgProgress.cancel();
							mListenerClasificadores
									.onActualizado(TipoMensaje.GUARDADO);
						}
					} else {
						dlgProgress.cancel();
						mListenerClasificadores
								.onActualizado(TipoMensaje.GUARDADO);
					}
					break;
				case SIN_ELEMENTOS:
					if (isAll) {
						positionSoster++;
						if (positionSoster < TABLAS_ACTUALIZAR.length)
							numeroClasificador(activity,
									TABLAS_ACTUALIZAR[positionSoster], isAll);
						else {
							dlgProgress.cancel();
							mListenerClasificadores
									.onActualizado(TipoMensaje.GUARDADO);
						}
					} else {
						dlgProgress.cancel();
						mListenerClasificadores
								.onActualizado(TipoMensaje.GUARDADO);
					}
					break;
				case SERVIDOR_CAIDO:
					Toast.makeText(activity,
							activity.getResources().getString(R.string.servidor_caido),
							Toast.LENGTH_SHORT).show();
					dlgProgress.cancel();
					mListenerClasificadores
							.onActualizado(TipoMensaje.SERVIDOR_CAIDO);
					break;

				case SIN_INTERNET:
					Toast.makeText(activity,
							activity.getResources().getString(R.string.sin_internet),
							Toast.LENGTH_SHORT).show();
					dlgProgress.cancel();
					mListenerClasificadores
							.onActualizado(TipoMensaje.SIN_INTERNET);
					break;

				case ENVIADO_ERROR:
					dlgProgress.cancel();
					mListenerClasificadores
							.onActualizado(TipoMensaje.ENVIADO_ERROR);
					break;
				// Any other code leaves the dialog open and the listener uncalled.
				default:
					break;

				}
			}
		});
	}

	public void updateAllSorter(final Activity activity,
			OnListenerClasificadoresActualizado listener) {
		mListenerClasificadores = listener;
		mDialogListener = new OnDialogListener() {
			@Override
			public void onCancel() {
				dlgProgress.cancel();
				// A cancelled AsyncTask skips onPostExecute, so the chain stops here and CANCELADO
				// is reported in its place.
				asyncTask.cancel(true);
				mDialogListener = null;
				mListenerClasificadores.onActualizado(TipoMensaje.CANCELADO);
			}
		};
		dlgProgress = new DialogProgressCustom(activity, R.drawable.ic_progress,
				true, "Actualizando, espere por favor", mDialogListener);
		dlgProgress.show();
		// Reset so that a second full update starts again at the first table.
		positionSoster = 0;
		numeroClasificador(activity, TABLAS_ACTUALIZAR[positionSoster], true);
	}

	public void updateSorter(final Activity activity, TipoTabla tab) {
		// Cancelling a single-table update closes the dialog and stops the task but notifies no
		// listener.
		mDialogListener = new OnDialogListener() {
			@Override
			public void onCancel() {
				dlgProgress.cancel();
				asyncTask.cancel(true);
				mDialogListener = null;
			}
		};
		dlgProgress = new DialogProgressCustom(activity, R.drawable.ic_logo,
				false, "Actualizando, espere por favor", mDialogListener);
		dlgProgress.show();
		// Points positionSoster at this table so that its own actualizar flag is consulted.
		positionSoster = Arrays.asList(TABLAS_ACTUALIZAR).indexOf(tab);
		numeroClasificador(activity, tab, false);
	}

	public void setTabla(TipoTabla reqTabla) {
		this.reqTabla = reqTabla;
	}

	public void resent() {
		reqTabla = null;
	}

	/**
	 * se plantea con todos los modulos a utilizar
	 * */
	private void refrescarJson() {
		String versionName;
		// reqTabla must be non-null here; numeroClasificador sets it just before the task starts.
		switch (reqTabla) {

		case Failures:
			json_conexion = Conexion.FALLAS;
			break;
		case NonSystemFailures:
			json_conexion = Conexion.PROBLEMAS_AJENOS;
			break;
		case Equipments:
			json_conexion = Conexion.PARTES_EQUIPO;
			break;
		case Fasteners:
			json_conexion = Conexion.SUJECION;
			break;
		case ResolutionTypes:
			json_conexion = Conexion.RESOLUCION;
			break;
		case SubNonServiceFailures:
			json_conexion = Conexion.SUB_PROBLEMAS_AJENOS;
			break;
		case SubResolutionTypes:
			json_conexion = Conexion.SUB_RESOLUCION;
			break;
		case SubFailures:
			json_conexion = Conexion.SUB_FALLAS;
			break;
		// When a last-update date is stored, the query carries it together with the device's
		// current date; otherwise it carries only the current date. Both forms then get the app
		// version appended.
		case complaint_list:
			versionName = UtilUsuario.obtenerVersion(mActivity);
			String fecha = UtilUsuario.ultimUpdate(mActivity);
			if (!fecha.equals(""))
				json_conexion = Conexion.VISITAS_RECLAMOS_TRAS
						+ Conexion.str_COM+Conexion.str_ULTIMA_ACTUALIZACION+ fecha
						+ Conexion.str_AND+ Conexion.MOBILE_DATE+ UtilFecha
						.reemplazarSpace(UtilFecha.fechaActual_ws());
			else
				// consulta el resumen de visitas normal
				json_conexion = Conexion.VISITAS_RECLAMOS_TRAS
						+ Conexion.str_COM
						+ Conexion.MOBILE_DATE
						+ UtilFecha
								.reemplazarSpace(UtilFecha.fechaActual_ws());
			json_conexion=json_conexion+Conexion.str_AND+ Conexion.str_VERSION+versionName;
			break;
		case install_list:

			versionName = UtilUsuario.obtenerVersion(mActivity);
			String fecha1 = UtilUsuario.ultimUpdate(mActivity);
			if (!fecha1.equals(""))
				json_conexion = Conexion.VISITAS_INSTALACION_TRAS
						+ Conexion.str_COM+ Conexion.str_ULTIMA_ACTUALIZACION+ fecha1
						+ Conexion.str_AND+Conexion.MOBILE_DATE+UtilFecha
						.reemplazarSpace(UtilFecha.fechaActual_ws());
			else
				json_conexion = Conexion.VISITAS_INSTALACION_TRAS
						+ Conexion.str_COM+ Conexion.MOBILE_DATE
						+ UtilFecha.reemplazarSpace(UtilFecha
								.fechaActual_ws());
			json_conexion=json_conexion+Conexion.str_AND+ Conexion.str_VERSION+versionName;
			break;
		case DiagnosticTypes:
			json_conexion = Conexion.DIAGNOSTIC_TYPES;
			break;
		case SubDiagnosticTypes:
			json_conexion = Conexion.SUB_DIAGNOSTIC_TYPES;
			break;
		case verify_sale_list:
			versionName = UtilUsuario.obtenerVersion(mActivity);
			// The version is appended directly to this endpoint string, with no separator added
			// here.
			json_conexion= Conexion.VERIFY_SALE_LIST+versionName;
			break;

		// An unlisted table leaves json_conexion as it was for the previous table.
		default:
			break;
		}

	}

	/**
	 * descarga el clasificador actual dentro de un AsyncTask
	 * */
	public void executeClasificadores(final Activity mActivity,
			final OnClasificadoresListener onDownloadClasificadores) {
		asyncTask = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				// Runs on the main thread before doInBackground, so the request string is ready
				// when the download starts.
				refrescarJson();
			}

			@Override
			protected String doInBackground(String... arg0) {
				// mActivity here is the method parameter, which shadows the field of the same
				// name.
				if (VerificarInternet.verificaConexion(mActivity, true)) {
					Obtener_Json_Files oc=new Obtener_Json_Files();
					// A table whose flag is false is reported as GUARDADO without any network
					// call, so the chain simply moves on.
					if (actualizar[positionSoster])
						tipoMensaje = oc.descargarJson(mActivity, json_conexion,
								0, 0, reqTabla,
								"creationDate");
					else
						tipoMensaje = TipoMensaje.GUARDADO;
				} else
					tipoMensaje = TipoMensaje.SIN_INTERNET;
				return null;
			}
			protected void onPostExecute(String result) {
				// Runs on the main thread, where the callback may touch the dialog and show
				// toasts.
				onDownloadClasificadores.finishRefrescarClasificar(tipoMensaje);
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
		};
		asyncTask.execute();
	}


}
