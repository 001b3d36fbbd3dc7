/*
 * Builds a JSON report of an LTE technical visit from local database rows, uploads it with its
 * image files as one multipart request, and writes the server-assigned ids back into the local
 * database. Callers first call setActivity and setData, then executeEnvio. That method shows a
 * progress dialog and checks connectivity and the session before starting an AsyncTask. Its
 * onPreExecute runs contrirJsonVisit, which fills jsonSend, mEntRutaNombres, mVisitLte and
 * mTrabajo. doInBackground uploads these, and on a successful reply actualizarDatos stores the
 * returned ids. The outcome travels through the shared tipoMensaje field to the
 * OnListenerTrabajoEnviado callback.
 */
package com.zenlavia.solutionviva.send.addsend;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EquiposCPE;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.RelSubResolucion;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.RelSubTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoEvenoAjeno;
import com.zenlavia.solutionviva.database.RelTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoResolucion;
import com.zenlavia.solutionviva.database.SubEventosAjenos;
import com.zenlavia.solutionviva.database.SubResolucion;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VisitLte;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.database.dao.DaoEquimentCPE;
import com.zenlavia.solutionviva.database.dao.DaoFotografia;
import com.zenlavia.solutionviva.database.dao.DaoRelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.dao.DaoRelSubTypeFail;
import com.zenlavia.solutionviva.database.dao.DaoRelSubTypeResolution;
import com.zenlavia.solutionviva.database.dao.DaoRelTipoAjeno;
import com.zenlavia.solutionviva.database.dao.DaoRelTipoResolucion;
import com.zenlavia.solutionviva.database.dao.DaoRelTypeFail;
import com.zenlavia.solutionviva.database.dao.DaoSubForeignEvent;
import com.zenlavia.solutionviva.database.dao.DaoSubResolution;
import com.zenlavia.solutionviva.database.dao.DaoTrabajo;
import com.zenlavia.solutionviva.database.dao.DaoVisitLte;
import com.zenlavia.solutionviva.dialog.DialogProgressCustom;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.listener.OnDialogListener;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.send.EntRutaNombre;
import com.zenlavia.solutionviva.send.MultipartUtility;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.util.UtilFecha;
import com.zenlavia.solutionviva.util.UtilImage;
import com.zenlavia.solutionviva.util.UtilUsuario;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deprecation warnings are suppressed because the class relies on android.os.AsyncTask, which
 * Android deprecated.
 */
@SuppressWarnings("deprecation")
public class SendVisitLte {

	/**
	 * Loaded by contrirJsonVisit, then replaced in actualizarDatos by a fresh copy of the row
	 * before its state and server id are written.
	 */
	private Trabajos mTrabajo;
	private VisitLte mVisitLte;
	private JSONObject jsonSend;
	/**
	 * JSON text produced in onPreExecute; a null value makes doInBackground stop with ERROR
	 * without any network call.
	 */
	private String jsAuditoria;
	/**
	 * Each entry pairs a file path with the multipart part name used for it, in the same order the
	 * image entries were added to the JSON; the list is rebuilt on every contrirJsonVisit call.
	 */
	public List<EntRutaNombre> mEntRutaNombres;
	private List<Fotografias> mListFotografias;
	private Activity mActivity;
	private OnListenerTrabajoEnviado mListenerEnviado;

	private static String SUCCESS = "success";
	private static String MESSAGE = "message";

	private OnDialogListener mListenerDialog;
	private DialogProgressCustom mDialogProgress;
	private List<EquiposCPE> lEquipo;
	/**
	 * Outcome shared by the cancel callback, the background thread and onPostExecute; NULO means
	 * no outcome has been set yet.
	 */
	private TipoMensaje tipoMensaje;
	private AsyncTask<String, Void, TipoMensaje> asyncTask;
	private long idVisit;
	private long idTrabajo;

	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}
	public void setData(long idVisit, long idTrabajo) {
		this.idVisit = idVisit;
		this.idTrabajo = idTrabajo;
	}

	/**
	 * Both ids are set to -1, so a later build without a new setData call looks up rows for id -1.
	 */
	public void reset() {
		idVisit = -1;
		idTrabajo = -1;
	}

	/**
	 * Reads the visit, work, photos and CPE equipment for the ids from setData, using the Activity
	 * from setActivity as context. It then puts the header fields and the images array into
	 * jsonSend, followed by either the finished-visit sections or the rejected-visit sections. A
	 * JSONException makes it return null.
	 */
	public String contrirJsonVisit() {
		boolean sw = false;
		mVisitLte = DaoVisitLte.getVisitLteIdVisit(mActivity, idVisit);
		mTrabajo = DaoTrabajo.getTrabajo(mActivity, idTrabajo);
		// Photos are filtered by work id, visit id and the ordinal of the IFIXED_VISITA_TECNICA
		// form type.
		mListFotografias = DaoFotografia.getListFotos(mActivity, idTrabajo, mVisitLte.getIdVisitLte(), TipoFormulario.IFIXED_VISITA_TECNICA.ordinal());
		lEquipo = DaoEquimentCPE.getListEquipoCPE(mActivity, idTrabajo);
		mEntRutaNombres = new ArrayList<EntRutaNombre>();

		// A drawn signature bitmap is saved with UtilImage here, and actualizarDatos removes it
		// with borrarFirma after a successful update.
		if (mVisitLte.isFirmaCliente()) {
			UtilImage.grabarFirma(mVisitLte.getBmFirmaCliente());
		}
		jsonSend = new JSONObject();
		jsonSend = new JSONObject();
		try {
			jsonSend.put(UtilDataCod.COD_FORM, mTrabajo.getCodForm());
			jsonSend.put(UtilDataCod.COD_TAC, mTrabajo.getTac());
			jsonSend.put(UtilDataCod.COD_TAC_END_DATE, mVisitLte.getFechafinalizacion());
			jsonSend.put(UtilDataCod.COD_LONGITUDE, Double.parseDouble(mVisitLte.getLongitud()));
			jsonSend.put(UtilDataCod.COD_LATITUDE, Double.parseDouble(mVisitLte.getLatitud()));

			// A server id exists only after an earlier successful send, and only then is it
			// included in the request.
			if (mTrabajo.isEnviadoWS()) {
				jsonSend.put(UtilDataCod.COD_ID_TAC_COMPLAINT_FORM, mTrabajo.getIdWS());
			}

			if (mTrabajo.getSubAction() != null && !mTrabajo.getSubAction().isEmpty()) {
				jsonSend.put(UtilDataCod.COD_SUB_ACTION, mTrabajo.getSubAction());
			}

			jsonSend.put(UtilDataCod.COD_CUSTOMER_NAME, mVisitLte.getNomCliente());
			jsonSend.put(UtilDataCod.COD_CUSTOMER_CI, mVisitLte.getCiCliente());
			jsonSend.put(UtilDataCod.COD_CUSTOMER_MAIL, mVisitLte.getCorreoCliente());

			// Without a drawn signature, the signature field carries its description text instead.
			// The text "No aplica" also overwrites the CI and mail values put just above with
			// empty strings.
			if (!mVisitLte.isFirmaCliente()) {
				jsonSend.put(UtilDataCod.COD_CUSTOMER_SIGN, mVisitLte.getDesFirma());
				if (mVisitLte.getDesFirma().equals("No aplica")) {
					jsonSend.put(UtilDataCod.COD_CUSTOMER_CI, "");
					jsonSend.put(UtilDataCod.COD_CUSTOMER_MAIL, "");
				}
			} else {
				jsonSend.put("customerSign", "Si");
			}

			JSONObject jObjH;
			JSONObject jObjP;
			JSONArray jArray = new JSONArray();

			// A photo is sent only if the server has not acknowledged it yet and its file exists
			// on disk, so every JSON entry has a matching upload part. Example: with three photos,
			// one already sent and one missing its file, one entry and one part are produced.
			for (Fotografias foto : mListFotografias) {
				if (!foto.isEnviadoWS()) {
					jObjP = new JSONObject();
					jObjH = new JSONObject();
					jObjP.put(UtilDataCod.COD_DES_PHOTO, foto.getNomFoto());
					jObjP.put(UtilDataCod.COD_MOBILE_CODE, foto.getMobileCode());
					// The nested path object and the upload part share the photo's mobile code as
					// their name, which links each JSON entry to its file part.
					jObjH.put(UtilDataCod.COD_NAME, foto.getMobileCode());
					jObjP.put(UtilDataCod.COD_PATH_PHOTO, jObjH);

					if (foto.isEnviadoWS()) {
						jObjP.put(UtilDataCod.COD_ID_TAC_COMPLAINT_FORM_IMAGE, foto.getIdFotoWS());
					}
					EntRutaNombre ent_ruta_nombre = new EntRutaNombre(foto.getRutaFoto(), foto.getMobileCode());
					File file = new File(foto.getRutaFoto());

					if(file.exists()) {
						jArray.put(jObjP);
						mEntRutaNombres.add(ent_ruta_nombre);
					}
				}
			}

			// The signature entry uses the fixed code Conexion.FIRMA_CLIENTE and the path
			// Conexion.FIRMA_JPG, and unlike photos it is added without a file-existence check.
			if(mVisitLte.isFirmaCliente()) {
				jObjP = new JSONObject();
				jObjH = new JSONObject();
				jObjP.put(UtilDataCod.COD_DES_PHOTO, UtilDataCod.COD_NAME_FIRM);
				jObjP.put(UtilDataCod.COD_MOBILE_CODE, Conexion.FIRMA_CLIENTE);
				if(mVisitLte.isEnviadoFirma()) {
					jObjP.put(UtilDataCod.COD_ID_TAC_COMPLAINT_FORM_IMAGE, mVisitLte.getIdFirmaWS());
				}
				jObjH.put(UtilDataCod.COD_NAME, Conexion.FIRMA_CLIENTE);
				jObjP.put(UtilDataCod.COD_PATH_PHOTO, jObjH);
				jArray.put(jObjP);
				EntRutaNombre ent_ruta_nombre = new EntRutaNombre(Conexion.FIRMA_JPG, Conexion.FIRMA_CLIENTE);
				mEntRutaNombres.add(ent_ruta_nombre);
			}

			// A finished visit adds the two state images, initial and final, with fixed codes and
			// file names; each carries its server id once an earlier upload was acknowledged.
			if(mVisitLte.isFinalizado()) {
				jObjP = new JSONObject();
				jObjH = new JSONObject();
				jObjP.put(UtilDataCod.COD_DES_PHOTO, "Estado_Sen_ini.jpg");
				jObjP.put(UtilDataCod.COD_MOBILE_CODE, Conexion.ESTADO_INI);
				if(mVisitLte.isSendImageStateInit()) {
					jObjP.put(UtilDataCod.COD_ID_TAC_COMPLAINT_FORM_IMAGE, mVisitLte.getIdImageStateInit());
				}
				jObjH.put(UtilDataCod.COD_NAME, Conexion.ESTADO_INI);
				jObjP.put(UtilDataCod.COD_PATH_PHOTO, jObjH);
				jArray.put(jObjP);
				EntRutaNombre ent_ruta_nombre = new EntRutaNombre(mVisitLte.getPathImageStateInit(), Conexion.ESTADO_INI);
				mEntRutaNombres.add(ent_ruta_nombre);

				jObjP = new JSONObject();
				jObjH = new JSONObject();
				jObjP.put(UtilDataCod.COD_DES_PHOTO, "Estado_Sen_fin.jpg");
				jObjP.put(UtilDataCod.COD_MOBILE_CODE, Conexion.ESTADO_FIN);
				if(mVisitLte.isSendImageStateEnd()) {
					jObjP.put(UtilDataCod.COD_ID_TAC_COMPLAINT_FORM_IMAGE, mVisitLte.getIdImageStateEnd());
				}
				jObjH.put(UtilDataCod.COD_NAME, Conexion.ESTADO_FIN);
				jObjP.put(UtilDataCod.COD_PATH_PHOTO, jObjH);
				jArray.put(jObjP);
				ent_ruta_nombre = new EntRutaNombre(mVisitLte.getPathImageStateEnd(), Conexion.ESTADO_FIN);
				mEntRutaNombres.add(ent_ruta_nombre);
			}

			jsonSend.put(UtilDataCod.COD_IMAGES, jArray);

			// Finished visits report the FINALIZADO state with failures, optional CPE items,
			// resolution types, sub-failures and sub-resolutions. Each id is wrapped in an object
			// under the same key, for example {key:{key:5}}.
			if(mVisitLte.isFinalizado()) {
				jsonSend.put(UtilDataCod.COD_TAC_STATE, "FINALIZADO");
				jArray = new JSONArray();
				List<RelTipoFalla> list_rel = DaoRelTypeFail.getListRelTipoFailIdTrabajo(mActivity, idTrabajo);
				for (RelTipoFalla rel : list_rel) {
					jObjH = new JSONObject();
					jObjH.put(UtilDataCod.COD_ID_FAILURE, rel.getIdFailure());
					jObjP = new JSONObject();
					jObjP.put(UtilDataCod.COD_ID_FAILURE,jObjH);
					jArray.put(jObjP);
				}
				jsonSend.put(UtilDataCod.COD_FAILURES, jArray);
				jArray = new JSONArray();

				// CPE items are sent only when the visit records a CPE change; otherwise the key
				// is absent from the request.
				if(mVisitLte.isChangeCpe()) {
					for (EquiposCPE equipo : lEquipo) {
						jObjP = new JSONObject();
						jObjP.put(UtilDataCod.COD_MOBILE_CODE, equipo.getIdEquipoCpe());
						jObjP.put(UtilDataCod.COD_SERIAL_NO, equipo.getSerial());
						jObjP.put(UtilDataCod.COD_IMEI, equipo.getMac());

						if (equipo.isEnviadoWS()) {
							jObjP.put(UtilDataCod.COD_ID_TAC_COMPLAINT_FORM_ITEM, equipo.getIdEquipoWS());
						}

						jObjP.put(UtilDataCod.COD_DESCRIPTION, equipo.getProblema());

						// The leave flag is the inverse of isSeRecoge: equipment that is collected
						// gets false.
						if (equipo.isSeRecoge()) {
							jObjP.put(UtilDataCod.COD_LEAVE, false);
						}else {
							jObjP.put(UtilDataCod.COD_LEAVE, true);
						}

						jArray.put(jObjP);
					}
					jsonSend.put(UtilDataCod.COD_CPE_ITEMS, jArray);
				}

				jArray = new JSONArray();
				List<RelTipoResolucion> list_resolucion = DaoRelTipoResolucion.getListTipoResolutions(mActivity, idTrabajo);
				for (RelTipoResolucion rel : list_resolucion) {
					jObjH = new JSONObject();
					jObjH.put(UtilDataCod.COD_ID_RESOLUTION_TYPE, rel.getIdResolucion());
					jObjP = new JSONObject();
					jObjP.put(UtilDataCod.COD_ID_RESOLUTION_TYPE,jObjH);
					jArray.put(jObjP);
				}

				jsonSend.put(UtilDataCod.COD_RESOLUTION_TYPES, jArray);

				jArray = new JSONArray();
				List<RelSubTipoFalla> lista_subFalla = DaoRelSubTypeFail.getListSubTypeFail(mActivity, idTrabajo);
				for (RelSubTipoFalla rel : lista_subFalla) {
					jObjH = new JSONObject();
					jObjH.put(UtilDataCod.COD_ID_SUB_FAILURE, rel.getIdSubFailure());
					jObjP = new JSONObject();
					jObjP.put(UtilDataCod.COD_ID_SUB_FAILURE, jObjH);
					jObjP.put(UtilDataCod.COD_VALUE_FIELD, rel.getLabelField());
					jArray.put(jObjP);
				}

				jsonSend.put(UtilDataCod.COD_SUB_FAILURES, jArray);
				jArray = new JSONArray();

				List<RelSubResolucion> lista_subResolucion = DaoRelSubTypeResolution.getListResolutions(mActivity, idTrabajo);
				for (RelSubResolucion rel : lista_subResolucion) {
					jObjH = new JSONObject();
					jObjH.put(UtilDataCod.COD_ID_SUB_RESOLUTIONS_TYPE, rel.getIdSubResolucion());
					jObjP = new JSONObject();
					jObjP.put(UtilDataCod.COD_ID_SUB_RESOLUTIONS_TYPE, jObjH);
					Log.i("rel", rel.toString());
					// The sub-resolution catalogue row decides whether a value accompanies the id.
					// Only the type field "text" adds the stored label.
					SubResolucion subResolucion = DaoSubResolution.getSubResolucion(mActivity, rel.getIdSubResolucion());

					if(subResolucion.getTypeField().equals("text")) {
						jObjP.put(UtilDataCod.COD_VALUE_FIELD, rel.getLabelField());
					}

					jArray.put(jObjP);
				}

				jsonSend.put(UtilDataCod.COD_SUB_RESOLUTION_TYPES, jArray);
			}else {
				jsonSend.put(UtilDataCod.COD_TAC_STATE, "RECHAZADO");
				JSONArray jArray1 = new JSONArray();
				List<RelTipoEvenoAjeno> list_evento_ajeno = DaoRelTipoAjeno.getRelTipoEvenoAjenosIdTrabajo(mActivity, idTrabajo);
				for (RelTipoEvenoAjeno rel : list_evento_ajeno) {
					jObjH = new JSONObject();
					jObjH.put(UtilDataCod.COD_ID_NON_SYSTEM_FAILURE, rel.getIdProblemaAjeno());
					jObjP = new JSONObject();
					jObjP.put(UtilDataCod.COD_ID_NON_SYSTEM_FAILURE,jObjH);
					jArray1.put(jObjP);
				}
				jsonSend.put(UtilDataCod.COD_NON_SYSTEM_FAILURES, jArray1);

				jArray1 = new JSONArray();
				List<RelSubTipoEventoAjeno> lista_evento_ajeno = DaoRelSubTipoEventoAjeno.getListRelSubTipoEventoAjenosIdTrabajo(mActivity, idTrabajo);
				for (RelSubTipoEventoAjeno rel : lista_evento_ajeno) {
					jObjH = new JSONObject();
					jObjH.put(UtilDataCod.COD_ID_SUB_NON_SERVICE_FAILURE, rel.getIdSubEventoAjeno());
					jObjP = new JSONObject();
					jObjP.put(UtilDataCod.COD_ID_SUB_NON_SERVICE_FAILURE,jObjH);

					SubEventosAjenos subResolucion = DaoSubForeignEvent.getSubForeignEventIdEvent(mActivity, rel.getIdSubEventoAjeno());
					// The label value is added only when the sub-event is found in its catalogue
					// table.
					if(subResolucion != null) {
						jObjP.put(UtilDataCod.COD_VALUE_FIELD, rel.getLabelField());
					}

					jArray1.put(jObjP);
				}
				jsonSend.put(UtilDataCod.COD_SUB_NON_SERVICES_FAILURES, jArray1);
			}

			sw = true;

		} catch (JSONException e) {
			e.printStackTrace();
			// Null here becomes ERROR in doInBackground.
			return null;
		}

		while(!sw) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.e("JSON SEND", jsonSend.toString());
		return jsonSend.toString();
	}

	/**
	 * The Activity parameter is used only for the dialog, the connectivity check and the session
	 * lookup. contrirJsonVisit and actualizarDatos use the field set by setActivity.
	 */
	public void executeEnvio(Activity mActivity, OnListenerTrabajoEnviado listener)
	{
		tipoMensaje = TipoMensaje.NULO;
		mListenerEnviado = listener;
		// Cancelling the dialog cancels the task, closes the dialog and reports CANCELADO to the
		// listener at once.
		mListenerDialog = new OnDialogListener() {
			@Override
			public void onCancel() {
				if (asyncTask != null) {
					asyncTask.cancel(true);
				}
				mDialogProgress.cancel();
				tipoMensaje = TipoMensaje.CANCELADO;
				mListenerEnviado.onEnviado(tipoMensaje);
			}
		};

		mDialogProgress = new DialogProgressCustom(mActivity, R.drawable.ic_progress, true,
				mActivity.getResources().getString(R.string.enviando_espere), mListenerDialog);
		mDialogProgress.show();

		if (VerificarInternet.verificaConexion(mActivity, true))
		{
			// The session id is stored in the static Conexion field, which doInBackground later
			// sends as the cookie; an empty id ends with SIN_SESSION and no request.
			Conexion.ID_SESSION_USUARIO = UtilUsuario.recuperarIdSession(mActivity);
			if(!Conexion.ID_SESSION_USUARIO.equals(""))
			{
				asyncTask = new AsyncTask<String, Void, TipoMensaje>() {
					@Override
					protected void onPreExecute() 
					{				
						// The JSON, including its database reads, is built on the UI thread before
						// the background work starts.
						jsAuditoria = contrirJsonVisit();
					}
					@Override
					protected TipoMensaje doInBackground(String... arg0) 
					{
						Log.i("Joson DINBA", "OK");
						if (jsAuditoria == null) {
							tipoMensaje = TipoMensaje.ERROR;
							return tipoMensaje;
						}
						String charset = "UTF-8";
						String cookie = Conexion.ID_SESSION_USUARIO;
						// The URL joins the Conexion base, the LTE endpoint and a mobile-date
						// parameter whose value is the current date with spaces replaced.
						String requestURL = Conexion.DIRECCION_URL + Conexion.ENVIAR_VISITA_LTE + Conexion.str_COM+ Conexion.MOBILE_DATE + UtilFecha.reemplazarSpace(UtilFecha.fechaActual_ws());

						MultipartUtility entity = new MultipartUtility(requestURL, charset, cookie);
						// A missing file is only logged, and an IOException while adding one part
						// is printed, so the loop continues with the next entry.
						for(EntRutaNombre ruta : mEntRutaNombres) 
						{
							File uploadFile1 = new File(ruta.getRuta());
							if(uploadFile1.exists()) {
								Log.i("rutafoto", ruta.getRuta());
							}else {
								Log.i("rutafoto", "no existe");
							}

							try {
								entity.addFilePart(ruta.getNombre(), uploadFile1);
								Log.i("nombrefoto", ruta.getNombre());
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						// The JSON travels as the form field "json" after all file parts.
						entity.addFormField("json", jsAuditoria);

						boolean successreps = false;
						JSONObject jObjet = null;
						String res;
						try 
						{
							// finish sends the request and returns the reply body; an IOException
							// here yields ERROR_TIEMPO.
							res = entity.finish();
							System.out.println("------------------------res "+res);

							// A reply other than the fixed string is parsed as JSON. A missing
							// success key counts as success. An explicit false yields
							// ENVIADO_ERROR with the server's message, and unparsable text also
							// yields ENVIADO_ERROR. The fixed string yields SIN_SESSION, and null
							// yields ERROR.
							if (res != null && !res.equals("Sesi\ufffdn inv\ufffdlida"))
							{
								System.out.println("SERVER REPLIED:");
								System.out.println(res);
								try 
								{
									jObjet = new JSONObject(res);

									if (jObjet.has(SUCCESS)) {
										successreps = jObjet.getBoolean(SUCCESS);
									} else {
										successreps = true;
									}

									if (!successreps) {
										tipoMensaje = TipoMensaje.ENVIADO_ERROR;
										Conexion.MENSAJE_ERROR = jObjet.getString(MESSAGE);
									}else {
										// actualizarDatos sets AUDITADO or
										// ENVIADO_ERROR_UPDATE_DB. A JSONException thrown from it
										// is caught below and turns into ENVIADO_ERROR.
										actualizarDatos(jObjet);
									}

								} catch (JSONException e) {
									tipoMensaje = TipoMensaje.ENVIADO_ERROR;
									Conexion.MENSAJE_ERROR = "Sesión inválida";
									e.printStackTrace();

								}

							}else if(res != null && res.equals("Sesi\ufffdn inv\ufffdlida")) {
								tipoMensaje = TipoMensaje.SIN_SESSION;
							}else {
								tipoMensaje = TipoMensaje.ERROR;
							}

						} catch (IOException e){
							e.printStackTrace();
							tipoMensaje = TipoMensaje.ERROR_TIEMPO;
						}

						return tipoMensaje;
					}
					@Override
					protected void onPostExecute(TipoMensaje result) {
						while(tipoMensaje == TipoMensaje.NULO) {
							try {
								Thread.sleep(100);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Log.i("Joson POST", "OK");
						// The shared field is reported rather than the result parameter; they
						// match because doInBackground returns that field. The listener is called
						// before the dialog is closed.
						mListenerEnviado.onEnviado(tipoMensaje);
						mDialogProgress.cancel();
					}
				};
				asyncTask.execute();

			}else {
				tipoMensaje = TipoMensaje.SIN_SESSION;
				mDialogProgress.cancel();
				mListenerEnviado.onEnviado(tipoMensaje);
			}
		}
		else
		{
			tipoMensaje = TipoMensaje.SIN_INTERNET;
			mDialogProgress.cancel();
			mListenerEnviado.onEnviado(tipoMensaje);
		}
	}

	/**
	 * Uploads synchronously to the LTE complaint endpoint, using the file list from the last
	 * contrirJsonVisit call. mEntRutaNombres is null until that method has run once. IOException
	 * propagates to the caller, and the reply is only printed.
	 */
	public void sendData(String json) throws IOException
	{
		MultipartUtility entity;
		String charset = "UTF-8";
		String cookie = Conexion.ID_SESSION_USUARIO;
		String requestURL = Conexion.DIRECCION_URL + Conexion.ENVIAR_VISITA_LTE + Conexion.str_COM + Conexion.MOBILE_DATE + UtilFecha.reemplazarSpace(UtilFecha.fechaActual_ws());
		entity = new MultipartUtility(requestURL, charset, cookie);

		for(EntRutaNombre ruta : mEntRutaNombres) 
		{
			File uploadFile1 = new File(ruta.getRuta());
			Log.i("datos de imagen", ruta.getRuta()+"*****"+ ruta.getNombre());
			entity.addFilePart(ruta.getNombre(), uploadFile1);
		}

		entity.addFormField("json", json);

		String res;

		res = entity.finish();
		System.out.println("------------------------res "+res);

	}

	/**
	 * Writes the acknowledgement into the local database. The work row gets FINALIZADO or
	 * RECHAZADO to match the visit, along with the sent flag and the server id. Returned CPE items
	 * and images get their server ids, and the visit row receives the flags for state images and
	 * signature. Database errors give ENVIADO_ERROR_UPDATE_DB, JSON errors go to the caller, and
	 * the connection is always closed.
	 */
	private void actualizarDatos(JSONObject jObjet) throws JSONException {

		Fotografias foto;
		VivaATT_DB data = new VivaATT_DB(mActivity);

		try {

			data.connect();

			mTrabajo = data.selectFirst(Trabajos.class, new Condition("id_trabajo=" + mVisitLte.getIdTrabajo()));

			if(mVisitLte.isFinalizado()) {
				mTrabajo.setEstadoTrab(EstadoForm.FINALIZADO.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.FINALIZADO.name());
			}else {
				mTrabajo.setEstadoTrab(EstadoForm.RECHAZADO.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.RECHAZADO.name());
			}

			mTrabajo.setEnviadoWS(true);
			// A reply without idTacComplaintForm throws JSONException here, before any row is
			// written.
			mTrabajo.setIdWS(jObjet.getLong("idTacComplaintForm"));

			if(jObjet.has("cpeItems")) 
			{
				JSONArray jArray = new JSONArray();
				EquiposCPE equipo;
				jArray = jObjet.getJSONArray("cpeItems");
				for (int i = 0, l = jArray.length(); i < l; i++) 
				{
					JSONObject jObjetItem = jArray.getJSONObject(i);
					// The returned mobile code is parsed as a number and looked up as an equipment
					// id, and unknown ids are skipped.
					long idEquipoCPE = Long.parseLong(jObjetItem.getString("mobileCode"));
					equipo = data.selectFirst(EquiposCPE.class, new Condition("idEquipoCpe=" + idEquipoCPE));

					if(equipo != null) {
						equipo.setEnviadoWS(true);
						equipo.setIdEquipoWS(jObjetItem.getLong("idTacComplaintFormItem"));
						data.update(equipo, new Condition("idEquipoCpe=" + idEquipoCPE));
					}
				}
			}

			if(jObjet.has("images")) 
			{
				JSONArray jArray = jObjet.getJSONArray("images");
				for (int i = 0, l = jArray.length(); i < l; i++) 
				{
					JSONObject jObjetItem = jArray.getJSONObject(i);
					String codigo_mobile = jObjetItem.getString("mobileCode");
					// Server-supplied value is quoted into SQL, so escape single quotes
					String codigo_sql = codigo_mobile.replace("'", "''");
					foto = data.selectFirst(Fotografias.class, new Condition("mobileCode='" + codigo_sql+"'"));

					if(foto != null) 
					{
						foto.setEnviadoWS(true);
						foto.setIdFotoWS(jObjetItem.getLong("idTacComplaintFormImage"));
						data.update(foto, new Condition("mobileCode='" + codigo_sql+"'"));
					}else {
						if(jObjetItem.getString("mobileCode").equals(Conexion.ESTADO_FIN))
						{
							mVisitLte.setSendImageStateEnd(true);
							mVisitLte.setIdImageStateEnd(jObjetItem.getLong("idTacComplaintFormImage"));
							Log.i(Conexion.ESTADO_FIN, "ok");
						}

						if(jObjetItem.getString("mobileCode").equals(Conexion.ESTADO_INI)) 
						{
							mVisitLte.setSendImageStateInit(true);
							mVisitLte.setIdImageStateInit(jObjetItem.getLong("idTacComplaintFormImage"));
							Log.i(Conexion.ESTADO_INI, "ok");
						}

						if(jObjetItem.getString("mobileCode").equals(Conexion.FIRMA_CLIENTE)) 
						{
							mVisitLte.setEnviadoFirma(true);
							mVisitLte.setIdFirmaWS(jObjetItem.getLong("idTacComplaintFormImage"));
							Log.i(Conexion.FIRMA_CLIENTE, "ok");
						}
					}
				}
			}

			// The visit and work rows are saved only after both reply arrays were processed, so a
			// JSONException in between leaves both rows unchanged.
			data.update(mVisitLte, new Condition("idVisitLte=" + mVisitLte.getIdVisitLte()));
			data.update(mTrabajo, new Condition("id_trabajo=" + idTrabajo));
			Log.i("mtrabajo_actual", mTrabajo.toString());

			// The saved signature is removed only after both rows were updated without a database
			// error.
			UtilImage.borrarFirma();

			tipoMensaje = TipoMensaje.AUDITADO;

		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
			tipoMensaje = TipoMensaje.ENVIADO_ERROR_UPDATE_DB;
		} finally {
			data.close();
		}

	}
}
