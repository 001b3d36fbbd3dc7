/*
 * Builds the JSON report of one LD GSM visit from the local database, uploads it with its photo
 * files as a multipart request, and writes the server's ids back into the local rows. The caller
 * must first call setActivity and setVariablesIntalacion, then executeEnvio. executeEnvio opens a
 * progress dialog, checks the connection and the session, and starts an AsyncTask. The task builds
 * the payload with contrirJsonVisit, posts it in the background, and hands a successful reply to
 * actualizarDatos. The fields mVisit, mTrabajo, rutasNombresFotos and tipoMensaje carry state
 * between these steps, so the build and the reply handling must run on the same instance.
 */
package com.zenlavia.solutionviva.send;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.util.Log;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EquipoLdGsm;
import com.zenlavia.solutionviva.database.EquiposCPE;
import com.zenlavia.solutionviva.database.Fallas;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.RelPartesEquipo;
import com.zenlavia.solutionviva.database.RelSubResolucion;
import com.zenlavia.solutionviva.database.RelSubTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoResolucion;
import com.zenlavia.solutionviva.database.Resolucion;
import com.zenlavia.solutionviva.database.SubFallas;
import com.zenlavia.solutionviva.database.SubResolucion;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VisitasLDGSM;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.dialog.DialogProgressCustom;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.enumclass.TipoFin;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.listener.OnDialogListener;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.util.UtilFecha;
import com.zenlavia.solutionviva.util.UtilImage;
import com.zenlavia.solutionviva.util.UtilUsuario;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendVisitaLdGsm {

	/**
	 * Each constant's string is the exact JSON key sent to or read from the server, so changing a
	 * value changes the wire format and renaming a constant does not.
	 */
	private static String advertisingMaterial = "advertisingMaterial";
	private static String advertisingMaterialChange = "advertisingMaterialChange";
	private static String btsSiteId = "btsSiteId";
	private static String cinr = "cinr";
	private static String codForm = "codForm";
	private static String customerAddress = "customerAddress";
	private static String customerChangeAddress = "customerChangeAddress";
	private static String customerCi = "customerCi";
	private static String customerMail = "customerMail";
	private static String customerName = "customerName";
	private static String customerSign = "customerSign";
	private static String isp = "isp";
	private static String latency = "latency";
	private static String latitude = "latitude";
	private static String longitude = "longitude";
	private static String networkService = "networkService";
	private static String noteRemoveEquipment = "noteRemoveEquipment";
	private static String otherTelco = "otherTelco";
	private static String otherTelcoCoverage = "otherTelcoCoverage";
	private static String requestDelegateChange = "requestDelegateChange";
	private static String requestPlaceCallBox = "requestPlaceCallBox";
	private static String rssi = "rssi";
	private static String tac = "tac";
	private static String tacEndDate = "tacEndDate";
	private static String tacState = "tacState";

	/**
	 * Keys used inside the array entries; each id key is used twice, as the outer key and again
	 * inside the nested object.
	 */
	private static String failures = "failures";
	private static String idFailure = "idFailure";
	private static String valueField = "valueField";

	/**
	 * mobileCode also names each uploaded file part and is the key actualizarDatos uses to match
	 * reply entries back to local rows.
	 */
	private static String images = "images";
	private static String desPhoto = "desPhoto";
	private static String mobileCode = "mobileCode";
	private static String pathPhoto = "pathPhoto";
	private static String name = "name";

	private static String nonSystemFailures = "nonSystemFailures";
	private static String idNonSystemFailure = "idNonSystemFailure";

	private static String resolutionTypes = "resolutionTypes";
	private static String idResolutionType = "idResolutionType";

	private static String subFailures = "subFailures";
	private static String idSubFailure = "idSubFailure";

	private static String subNonServiceFailures = "subNonServiceFailures";
	private static String idSubNonServiceFailure = "idSubNonServiceFailure";

	private static String subResolutionTypes = "subResolutionTypes";
	private static String idSubResolutionType = "idSubResolutionType";

	private static String items = "items";
	private static String ide = "ide";
	private static String imei = "imei";
	private static String leave = "leave";
	private static String sim = "sim";
	private static String description = "description";

	private static String equipments = "equipments";
	private static String idEquipment = "idEquipment";
	private static String audEnabled = "audEnabled";

	/**
	 * Keys read from the server's reply, not written into the payload.
	 */
	private static String SUCCESS = "success";
	private static String MESSAGE = "message";

	/**
	 * Server-assigned ids. They are read from a successful reply and sent back on later builds, so
	 * a resend can refer to records the server already holds.
	 */
	private static String idTacComplaintForm = "idTacComplaintForm";
	private static String idTacComplaintFormItem = "idTacComplaintFormItem";
	private static String idTacComplaintFormImage = "idTacComplaintFormImage";

	/**
	 * Loaded by contrirJsonVisit and reused by actualizarDatos, so a reply can only be applied
	 * after a build on this instance.
	 */
	private Trabajos mTrabajo;
	private VisitasLDGSM mVisit;
	/**
	 * Set by setVariablesIntalacion and set to -1 by reset; both are pasted straight into the
	 * database conditions.
	 */
	private long idVisit;
	private long idTrabajo;

	private List<Fotografias> listFoto;
	private List<EquiposCPE> lEquipo;
	/**
	 * Pairs of file path and part name, rebuilt on each build. doInBackground and sendData upload
	 * one part per pair, and each part name equals the mobileCode of its JSON image entry.
	 */
	public List<EntRutaNombre> rutasNombresFotos;

	private JSONObject jsonSend;
	/**
	 * Holds the serialized payload, or null when the build failed; doInBackground reports ERROR
	 * for null.
	 */
	private String jsAuditoria;

	/**
	 * Outcome of the current send. It starts at NULO, is set by the background task, the cancel
	 * handler or an early check, and is then passed to mListenerEnviado.
	 */
	private TipoMensaje tipoMensaje;

	private Activity mActivity;
	private DialogProgressCustom mDialogProgress;
	private OnDialogListener mListenerDialog;

	/**
	 * Kept so the dialog's cancel handler can stop the running task.
	 */
	private AsyncTask<String, Void, TipoMensaje> asyncTask;
	private OnListenerTrabajoEnviado mListenerEnviado;

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Must run before executeEnvio. idVisit selects the visit row, and idTrabajo selects the job
	 * row that actualizarDatos finally updates.
	 */
	public void setVariablesIntalacion(long idVisit, long idTrabajo) {
		this.idVisit = idVisit;
		this.idTrabajo = idTrabajo;

	}

	/**
	 * After this call the ids no longer name the last visit, so setVariablesIntalacion must run
	 * again before another send.
	 */
	public void reset() {
		idVisit = -1;
		idTrabajo = -1;
	}



	/**
	 * Carga los datos de la visita desde la base de datos y arma el JSON de
	 * envio, agregando solo los elementos que correspondan
	 * 
	 * @return Devuelve un string en formato Json.toString()
	 */
	public String contrirJsonVisit() {
		// Set to true only after the images array is in place. Any caught database or JSON
		// exception leaves it false, and the method then returns null.
		boolean terminado = false;
		VivaATT_DB data = new VivaATT_DB(mActivity);
		try {
			data.connect();
			// The visit is found by idVisit and the job by idTrabajo, but the photo and relation
			// queries below use the visit's own job id.
			mVisit = data.selectFirst(VisitasLDGSM.class,
					new Condition("idVisitaLdGsm=" + idVisit));
			mTrabajo = data.selectFirst(Trabajos.class,
					new Condition("id_trabajo=" + idTrabajo));
			listFoto = data.select(Fotografias.class, new Condition("idTrab="
					+ mVisit.getIdTrabajo()));

			Gson gson = new Gson();
			// Started empty on every build, so repeated builds do not pile up upload paths.
			rutasNombresFotos = new ArrayList<EntRutaNombre>();

			// The signature bitmap is written out here because the image section below adds
			// Conexion.FIRMA_JPG as an upload path.
			if (mVisit.isFirmaCliente()) {
				UtilImage.grabarFirma(mVisit.getBmFirmaCliente());
			}

			try {
				jsonSend = new JSONObject();
				jsonSend.put(advertisingMaterial, mVisit.isExistenCartillas());
				// advertisingMaterialChange is sent only when advertisingMaterial is false.
				if(!mVisit.isExistenCartillas()){
				jsonSend.put(advertisingMaterialChange, mVisit.isReemplazo());
				}
				jsonSend.put(codForm, mTrabajo.getCodForm());
				jsonSend.put(customerAddress, mTrabajo.getCustomerAddress());
				jsonSend.put(customerCi, mVisit.getCiCliente());
				jsonSend.put(customerMail, mVisit.getCorreoCliente());
				jsonSend.put(customerName, mVisit.getNombreCliente());
				// Without a signature, the stored text description is sent. With one, "Si" is sent
				// and the image goes in the images array.
				if (!mVisit.isFirmaCliente()) {
					jsonSend.put(customerSign, mVisit.getDesFirma());
				} else {
					jsonSend.put(customerSign, "Si");
				}

				jsonSend.put(latitude, mVisit.getLatitud());
				jsonSend.put(longitude, mVisit.getLongitud());
				jsonSend.put(longitude, mVisit.getLongitud());
				jsonSend.put(otherTelcoCoverage, mVisit.isExisteOtrosOperadores());
				// otherTelco and noteRemoveEquipment are sent only when other operators were
				// reported; otherwise both keys are absent.
				if(mVisit.isExisteOtrosOperadores()){
				jsonSend.put(otherTelco, mVisit.getNombresOperadores());
				jsonSend.put(noteRemoveEquipment, mVisit.isNotaConstancia());}
				jsonSend.put(requestDelegateChange,
						mVisit.isCambioDelegado());
				jsonSend.put(requestPlaceCallBox,
						mVisit.isCambioUbicacionCabina());
				jsonSend.put(tac, mTrabajo.getTac());
				jsonSend.put(tacEndDate, mVisit.getFechafinalizacion());
				// tacState is always FINALIZADO here, while actualizarDatos picks the local state
				// from the visit's isFinalizado flag.
				jsonSend.put(tacState, TipoFin.FINALIZADO.name());

				// el nivel de senal trae un sufijo de 3 caracteres que se descarta
				if (mVisit.getNivelSen().equals("")
						|| mVisit.getNivelSen().equals(Conexion.DEFAULT_SEN)
						|| mVisit.getNivelSen().equals("-200")) {
					// An empty value, the default, or "-200" is sent as 0. Otherwise the last 3
					// characters are cut and the rest is parsed, so "-87abc" gives -87.0. A value
					// that still does not parse throws NumberFormatException, which neither catch
					// here handles.
					jsonSend.put(rssi, 0);
				} else {
					jsonSend.put(rssi, Double.parseDouble(mVisit.getNivelSen().substring(0,mVisit.getNivelSen().length()-3)));
				}
				jsonSend.put(btsSiteId, mVisit.getRadioBase());

				//idTacComplaintForm
				if (mTrabajo.isEnviadoWS()) {
					jsonSend.put(idTacComplaintForm, mTrabajo.getIdWS());
				}


				// Each failure is sent as a nested object under the same key; for id 5 the entry
				// is {"idFailure":{"idFailure":5}}.
				JSONArray jArray = new JSONArray();
				JSONObject jObjP;
				JSONObject jObjH;
				List<RelTipoFalla> list_rel;
				list_rel = data.select(RelTipoFalla.class, new Condition(
						"idTrabajo=" + mVisit.getIdTrabajo()));

				for (RelTipoFalla rel : list_rel) {

					jObjH = new JSONObject();
					jObjH.put(idFailure, rel.getIdFailure());

					jObjP = new JSONObject();
					jObjP.put(idFailure, jObjH);

					Fallas falla = data.selectFirst(Fallas.class,
							new Condition("id_failure=" + rel.getIdFailure()));

					if (falla != null) {
						if (falla.isOtherField()) {
						}

					}
					jArray.put(jObjP);
				}

				jsonSend.put(failures, jArray);

				jArray = new JSONArray();

				List<RelSubTipoFalla> lista_subFalla;
				lista_subFalla = data.select(RelSubTipoFalla.class,
						new Condition("idTrabajo=" + mVisit.getIdTrabajo()));

				// Same nested shape as the failures. valueField carries the entered label only
				// when the catalog row's typeField is "text", e.g.
				// {"idSubFailure":{"idSubFailure":4},"valueField":"..."}.
				for (RelSubTipoFalla rel : lista_subFalla) {
					
					
					 jObjH = new JSONObject();
					jObjH.put(idSubFailure,rel.getIdSubFailure());
				
					
					jObjP = new JSONObject();
					jObjP.put(idSubFailure, jObjH);
					Log.i("rel"	, rel.toString());
					SubFallas subFallas = data.selectFirst(SubFallas.class,new Condition("idSubFailure="+rel.getIdSubFailure()));
			
					if(subFallas != null && subFallas.getTypeField().equals("text")){
					jObjP.put(valueField,rel.getLabelField());
					}
				
						jArray.put(jObjP);
			}
				jsonSend.put(subFailures, jArray);

				jArray = new JSONArray();
				List<RelTipoResolucion> listRelResolution;
				listRelResolution = data.select(RelTipoResolucion.class,
						new Condition("idTrabajo=" + mVisit.getIdTrabajo()));

				// Resolution types use the same nested shape and never carry a valueField.
				for (RelTipoResolucion relResolution : listRelResolution) {
					jObjH = new JSONObject();
					jObjH.put(idResolutionType, relResolution.getIdResolucion());

					jObjP = new JSONObject();
					jObjP.put(idResolutionType, jObjH);

					Resolucion resolucion = data.selectFirst(
							Resolucion.class,
							new Condition("idResolutionType="
									+ relResolution.getIdResolucion()));

					if (resolucion != null) {
						if (resolucion.isOtherField()) {
						}

					}

					jArray.put(jObjP);
				}

				jsonSend.put(resolutionTypes, jArray);

				jArray = new JSONArray();

				List<RelSubResolucion> lista_subResolucion;
				lista_subResolucion = data.select(RelSubResolucion.class,
						new Condition("idTrabajo=" + mVisit.getIdTrabajo()));

				// Sub resolutions follow the sub-failure rule: the label is added only for catalog
				// rows whose typeField is "text".
				for (RelSubResolucion rel : lista_subResolucion) {
					
					jObjH = new JSONObject();
					jObjH.put(idSubResolutionType,rel.getIdSubResolucion());
				
					
					jObjP = new JSONObject();
					jObjP.put(idSubResolutionType,jObjH);
					
					SubResolucion subResolucion = data.selectFirst(SubResolucion.class,
							new Condition("idSubResolutionType="+ rel.getIdSubResolucion()));
					if(subResolucion != null && subResolucion.getTypeField().equals("text")){
						jObjP.put(valueField,rel.getLabelField());
						}

						jArray.put(jObjP);
				}
				jsonSend.put(subResolutionTypes, jArray);

				jArray = new JSONArray();

				List<RelPartesEquipo> listRelMaterial;
				listRelMaterial = data.select(RelPartesEquipo.class,
						new Condition("idTrabajo=" + mVisit.getIdTrabajo()));

				// Each linked part is sent with audEnabled true. The equipments key is left out
				// when there are no rows, whereas the other arrays are sent even when empty.
				for (RelPartesEquipo itemMaterial : listRelMaterial) {
					JSONObject jEquipo = new JSONObject();
					JSONObject jEquipoItem = new JSONObject();

					jEquipoItem.put(audEnabled, true);
					jEquipoItem.put(idEquipment, itemMaterial.getIdEquipment());

					jEquipo.put(idEquipment, jEquipoItem);

					jArray.put(jEquipo);
				}
				if (jArray.length() > 0) {
					jsonSend.put(equipments, jArray);
				}

				jArray = new JSONArray();
				List<EquipoLdGsm> lEquipo;
				lEquipo = data.select(EquipoLdGsm.class, new Condition(
						"idTrabajo=" + mVisit.getIdTrabajo()));
				JSONObject jFoto = new JSONObject();
				// One entry per equipment row. mobileCode is the local row id, which
				// actualizarDatos parses back as an int. leave is the inverse of isRetirado, so
				// removed equipment sends false.
				for (EquipoLdGsm equipo : lEquipo) {
					JSONObject jName = new JSONObject();
					jName.put(ide, equipo.getIde());
					jName.put(imei, equipo.getImei());
					jName.put(sim, equipo.getSim());
					jName.put(mobileCode, equipo.getIdEquipoLdGsm());
					jName.put(description, equipo.getDesProblema());
					
					if (equipo.isEnviadoWS()) {
						jName.put(idTacComplaintFormItem, equipo.getIdEquipoWS() );
					}
					
					if (equipo.isRetirado()) {
						jName.put(leave, false);
					}else{
						jName.put(leave, true);
					}
				
					jArray.put(jName);
				}
				jsonSend.put(items, jArray);

				 jFoto = new JSONObject();
				JSONObject jName = new JSONObject();
				

				// Only photos not yet sent and whose file exists are included. The JSON entry and
				// the upload path are added together, so the parts and the images array stay in
				// step.
				jArray = new JSONArray();
				for (Fotografias foto : listFoto) {
					if(!foto.isEnviadoWS()){
					jFoto = new JSONObject();
					jName = new JSONObject();

					jFoto.put(desPhoto, foto.getComment());
					jFoto.put(mobileCode, foto.getMobileCode());

					jName.put(name, foto.getMobileCode());
					jFoto.put(pathPhoto, jName);

					if (foto.isEnviadoWS()) {
						jFoto.put(idTacComplaintFormImage, foto.getIdFotoWS());
					}
					
					EntRutaNombre ent_ruta_nombre = new EntRutaNombre(foto
							.getRutaFoto(), foto.getMobileCode());

					File file = new File(foto.getRutaFoto());
					if(file.exists()){
					jArray.put(jFoto);
					rutasNombresFotos.add(ent_ruta_nombre);				
					}
				}}
				// The signature is appended as one more image, with FIRMA_CLIENTE as both its code
				// and part name and the file written at the start of the method.
				if (mVisit.isFirmaCliente()) {
					jFoto = new JSONObject();
					jName = new JSONObject();

					jFoto.put(desPhoto, "firma_cliente.jpg");
					jFoto.put(mobileCode, Conexion.FIRMA_CLIENTE);

					jName.put(name, Conexion.FIRMA_CLIENTE);
					jFoto.put(pathPhoto, jName);
					jArray.put(jFoto);
					EntRutaNombre ent_ruta_nombre = new EntRutaNombre(
							Conexion.FIRMA_JPG, Conexion.FIRMA_CLIENTE);
					rutasNombresFotos.add(ent_ruta_nombre);
				}

				jsonSend.put(images, jArray);
				terminado = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			try {
				data.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A null return tells the caller that the database or JSON step failed.
		if (terminado == false) {
			return null;
		}

		Log.i("jsonAcabado", jsonSend.toString());

		return jsonSend.toString();
	}

	/**
	 * 
	 * Envia la visita al servidor, por un AsyncTask
	 * 
	 * 
	 * @param mActivity
	 * @param listener
	 */
	public void executeEnvio(final Activity mActivity,
			OnListenerTrabajoEnviado listener) {
		// Reset on each send; onPostExecute waits while it is still NULO.
		tipoMensaje = TipoMensaje.NULO;

		mListenerEnviado = listener;
		// Cancelling the dialog stops the task and reports CANCELADO straight to the listener.
		mListenerDialog = new OnDialogListener() {
			@Override
			public void onCancel() {
				// The AsyncTask is cancelled, so onPostExecute does not call onEnviado again.
				if (asyncTask != null) {
					asyncTask.cancel(true);
				}
				mDialogProgress.cancel();
				tipoMensaje = TipoMensaje.CANCELADO;
				mListenerEnviado.onEnviado(tipoMensaje);
			}
		};

		mDialogProgress = new DialogProgressCustom(mActivity,
				R.drawable.ic_progress, true, mActivity.getResources()
						.getString(R.string.enviando_espere),
				mListenerDialog);
		mDialogProgress.show();

		// Order of checks: connection first, then a non-empty session id. Each failure closes the
		// dialog and reports its status without starting the task.
		if (VerificarInternet.verificaConexion(mActivity, true)) {
			Conexion.ID_SESSION_USUARIO = UtilUsuario.recuperarIdSession(mActivity);

			if (!Conexion.ID_SESSION_USUARIO.equals("")) {
				asyncTask = new AsyncTask<String, Void, TipoMensaje>() {

					@Override
					protected void onPreExecute() {
						// onPreExecute runs on the UI thread, so the database reads and the JSON
						// build finish there before the background upload starts.
						jsAuditoria =  contrirJsonVisit();
					}

					@Override
					protected TipoMensaje doInBackground(String... arg0) {
						Log.i("Joson DINBA","OK");
						if (jsAuditoria == null) {
							tipoMensaje = TipoMensaje.ERROR;
							return tipoMensaje;
						}
						String charset = "UTF-8";
						String cookie = Conexion.ID_SESSION_USUARIO;

						// The URL is the base address plus the endpoint, a separator, the mobile
						// date parameter, and the current date with its spaces replaced.
						String requestURL = new StringBuilder(String.valueOf(Conexion.DIRECCION_URL))
											.append(Conexion.ENVIAR_VISITA_LD_GSM)
											.append(Conexion.str_COM)
											.append(Conexion.MOBILE_DATE)
											.append(UtilFecha.reemplazarSpace(UtilFecha
													.fechaActual_ws())).toString();


						MultipartUtility entity = new MultipartUtility(requestURL,charset, cookie);

						// Each pair becomes a file part named by its code. An IOException on one
						// file is logged, and the loop goes on with the remaining files.
						for (EntRutaNombre ruta : rutasNombresFotos) {
							File uploadFile1 = new File(ruta.getRuta());
							if(uploadFile1.exists()){
								Log.i("rutafoto",ruta.getRuta());
							}else {
								Log.i("rutafoto","no existe");
							}
							try {
							entity.addFilePart(ruta.getNombre(), uploadFile1);
								Log.i("nombrefoto",ruta.getNombre());
							} catch (IOException e) {
								e.printStackTrace();
							}

						}

						entity.addFormField("json", jsAuditoria);
						try {
							String res = entity.finish();
							System.out.println("------------------------res " + res);
							// A non-null reply other than the fixed session text is parsed as
							// JSON, and a missing success key counts as success. On success,
							// actualizarDatos sets the final status. success false gives
							// ENVIADO_ERROR with the server's message in Conexion.MENSAJE_ERROR. A
							// parse failure, including one thrown from actualizarDatos, gives
							// ENVIADO_ERROR.
							if (res != null && !res.equals("Sesi\ufffdn inv\ufffdlida")) {
								System.out.println("SERVER REPLIED:");
								System.out.println(res);
								try {
									JSONObject jObjet = new JSONObject(res);
									boolean successreps = true;
									if (jObjet.has(SUCCESS)) {
										successreps = jObjet.getBoolean(SUCCESS);
									}

									if (successreps) {
										actualizarDatos(jObjet);
									} else {
										tipoMensaje = TipoMensaje.ENVIADO_ERROR;
										Conexion.MENSAJE_ERROR = jObjet
												.getString(MESSAGE);
									}

								} catch (JSONException e) {
									tipoMensaje = TipoMensaje.ENVIADO_ERROR;
									Conexion.MENSAJE_ERROR = "Sesi\u00f3n inv\u00e1lida";
									e.printStackTrace();
								}

							} else if (res != null && res.equals("Sesi\ufffdn inv\ufffdlida")) {
								tipoMensaje = TipoMensaje.SIN_SESSION;
							} else {
								tipoMensaje = TipoMensaje.ERROR;
							}

						} catch (IOException e) {
							e.printStackTrace();
							tipoMensaje = TipoMensaje.ERROR_TIEMPO;
						}

						return tipoMensaje;
					}

					@Override
					protected void onPostExecute(TipoMensaje result) {

						// Every normal return of doInBackground sets tipoMensaje to something
						// other than NULO, so in those cases this loop ends without sleeping.
						while (tipoMensaje == TipoMensaje.NULO) {
							try {
								Thread.sleep(100);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Log.i("Joson POST","OK");
						// Reports the field, which holds the same value as result, and then closes
						// the dialog.
						mListenerEnviado.onEnviado(tipoMensaje);
						mDialogProgress.cancel();
					}

				};
				asyncTask.execute();
			} else {
				tipoMensaje = TipoMensaje.SIN_SESSION;
				mDialogProgress.cancel();
				mListenerEnviado.onEnviado(tipoMensaje);
			}

		} else {
			tipoMensaje = TipoMensaje.SIN_INTERNET;
			mDialogProgress.cancel();
			mListenerEnviado.onEnviado(tipoMensaje);
		}
	}

	/**
	 * Blocking variant of the upload. It sends the caller's JSON with the paths collected by the
	 * last build, so contrirJsonVisit must run first. The reply is only printed and no rows are
	 * updated, and an IOException from any file part propagates to the caller.
	 */
	public void sendData(String json) throws IOException {
		String charset = "UTF-8";
		String cookie = Conexion.ID_SESSION_USUARIO;
		String requestURL = new StringBuilder(String.valueOf(Conexion.DIRECCION_URL))
				.append(Conexion.ENVIAR_VISITA_LD_GSM)
				.append(Conexion.str_COM)
				.append(Conexion.MOBILE_DATE)
				.append(UtilFecha.reemplazarSpace(UtilFecha.fechaActual_ws())).toString();

		MultipartUtility entity = new MultipartUtility(requestURL, charset,
				cookie);

		for (EntRutaNombre ruta : rutasNombresFotos) {
			File uploadFile1 = new File(ruta.getRuta());
			Log.i("datos de imagen",ruta.getRuta()+"*****"+ruta.getNombre());
			entity.addFilePart(ruta.getNombre(), uploadFile1);

		}

		entity.addFormField("json", json);
		String res = entity.finish();
		System.out.println("------------------------res " + res);

	}

	/**
	 * Applies a successful reply. The job is reloaded and set to FINALIZADO or RECHAZADO by the
	 * visit's isFinalizado, stored as both ordinal and name. The job is then marked as sent with
	 * the server form id. getLong throws JSONException when that id is missing, and the caller
	 * turns this into ENVIADO_ERROR before the job update runs.
	 */
	private void actualizarDatos(JSONObject jObjet) throws JSONException {
		VivaATT_DB data = new VivaATT_DB(mActivity);
		try {
			data.connect();

			mTrabajo = data.selectFirst(Trabajos.class,
					new Condition("id_trabajo=" + mVisit.getIdTrabajo()));

				if (mVisit.isFinalizado()) {
					mTrabajo.setEstadoTrab(EstadoForm.FINALIZADO.ordinal());
					mTrabajo.setDesEstadoTrab(EstadoForm.FINALIZADO.name());
				} else {
					mTrabajo.setEstadoTrab(EstadoForm.RECHAZADO.ordinal());
					mTrabajo.setDesEstadoTrab(EstadoForm.RECHAZADO.name());
				}
			mTrabajo.setEnviadoWS(true);
			mTrabajo.setIdWS(jObjet.getLong(idTacComplaintForm));


			JSONObject jObjetItem;
			String codigo_mobile;
			JSONArray jArray;
			// Each returned code is escaped because mobileCode is a text column. A code with no
			// photo row that equals FIRMA_CLIENTE sets the signature id on mVisit in memory; no
			// database update for mVisit appears here.
			if (jObjet.has(images)) {
				jArray = new JSONArray();
				jArray = jObjet.getJSONArray(images);
				int limit = jArray.length();
				for (int index = 0; index < limit; index++) {
					jObjetItem = jArray.getJSONObject(index);

					codigo_mobile = jObjetItem.getString(mobileCode);

					Fotografias foto = data.selectFirst(Fotografias.class, new Condition("mobileCode="+ DatabaseUtils.sqlEscapeString(codigo_mobile)));
					if (foto != null) {
						foto.setEnviadoWS(true);
						foto.setIdFotoWS(jObjetItem.getLong(idTacComplaintFormImage));
						data.update(foto, new Condition("mobileCode=" + DatabaseUtils.sqlEscapeString(codigo_mobile)));

					} else if (jObjetItem.getString(mobileCode).equals(Conexion.FIRMA_CLIENTE)) {
						mVisit.setEnviadoFirma(true);
						mVisit.setIdFirmaWS(jObjetItem.getLong(idTacComplaintFormImage));
						Log.i(Conexion.FIRMA_CLIENTE, "ok");
					}
				}
			}

		if (jObjet.has(items)) {
			jArray = new JSONArray();
			jArray = jObjet.getJSONArray(items);
			int limit = jArray.length();
			for (int index = 0; index < limit; index++) {
				jObjetItem = jArray.getJSONObject(index);

				codigo_mobile = jObjetItem.getString(mobileCode);

				// Codes are parsed as int because the build sent idEquipoLdGsm as mobileCode.
				EquipoLdGsm equipoGsm = data.selectFirst(EquipoLdGsm.class, new Condition("idEquipoLdGsm="+ Integer.parseInt(codigo_mobile)));
				if (equipoGsm != null) {
					equipoGsm.setEnviadoWS(true);
					equipoGsm.setIdEquipoWS(jObjetItem.getLong(idTacComplaintFormItem));					
					data.update(equipoGsm, new Condition("idEquipoLdGsm="+ equipoGsm.getIdEquipoLdGsm()));
				}
			}
		}



			// The job row is written after the photo and item rows, using idTrabajo, while the
			// reload used the visit's job id.
			data.update(mTrabajo, new Condition("id_trabajo=" + idTrabajo));
			Log.i("mtrabajo_actual",mTrabajo.toString());
			// Reached only when every database write above succeeded; a database exception jumps
			// to ENVIADO_ERROR_UPDATE_DB instead.
			UtilImage.borrarFirma();
			tipoMensaje = TipoMensaje.AUDITADO;

		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
			tipoMensaje = TipoMensaje.ENVIADO_ERROR_UPDATE_DB;
		} finally {
			try {
				data.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
