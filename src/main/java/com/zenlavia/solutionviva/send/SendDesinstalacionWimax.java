/*
 * Builds a JSON report of a WiMAX installation or uninstallation job from the local database,
 * uploads it with its photos and customer signature as a multipart request, and writes the
 * server's IDs back into the local records. Callers first call setActivity and
 * setVariablesIntalacion and then executeEnvio. executeEnvio shows a progress dialog and checks
 * for internet and a session, then runs an AsyncTask. The task builds the JSON with
 * contrirJsonVisit, posts it, and on success calls actualizarDatos. The outcome is kept in the
 * shared tipoMensaje field and passed to the OnListenerTrabajoEnviado once per send, by the task,
 * the cancel handler or an early exit.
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
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.InstalacionWimax;
import com.zenlavia.solutionviva.database.RelPartesEquipo;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.RelTipoEvenoAjeno;
import com.zenlavia.solutionviva.database.SubEventosAjenos;
import com.zenlavia.solutionviva.database.Sujecion;
import com.zenlavia.solutionviva.database.Trabajos;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendDesinstalacionWimax {

	/**
	 * The job and installation rows loaded by contrirJsonVisit; actualizarDatos reuses
	 * mInstalacion and reloads mTrabajo.
	 */
	private Trabajos mTrabajo;
	private InstalacionWimax mInstalacion;
	/**
	 * Local keys set by setVariablesIntalacion and cleared to -1 by reset; both the JSON build and
	 * the final update query by them.
	 */
	private long idInstalacion;
	private long idTrabajo;

	/**
	 * Key names of the JSON payload sent to the server and of the fields read back from its reply.
	 */
	private static String codForm = "codForm";
	private static String connectionType = "connectionType";
	private static String cpeLocation = "cpeLocation";
	private static String customerCi = "customerCi";
	private static String customerMail = "customerMail";
	private static String customerName = "customerName";
	private static String customerSign = "customerSign";
	private static String latitude = "latitude";
	private static String longitude = "longitude";
	private static String tacState = "tacState";
	private static String tac = "tac";
	private static String tacEndDate = "tacEndDate";

	private static String cpeExternalAntenna = "cpeExternalAntenna";
	private static String cpeAdapter = "cpeAdapter";
	private static String cpeMacAddress = "cpeMacAddress";
	private static String cpeSerialNo = "cpeSerialNo";
	private static String observations = "observations";

	private static String tacInstalledWxEquipmentsCollection = "tacInstalledWxEquipmentsCollection";
	private static String description = "description";
	private static String idEquipment = "idEquipment";
	private static String audEnabled = "audEnabled";

	private static String tacInstalledWxFastenersCollection = "tacInstalledWxFastenersCollection";
	private static String idFastener = "idFastener";
	private static String valueField = "valueField";

	private static String tacInstalledWxImagesCollection = "tacInstalledWxImagesCollection";
	private static String desPhoto = "desPhoto";
	private static String mobileCode = "mobileCode";
	private static String pathPhoto = "pathPhoto";
	private static String name = "name";

	private static String tacInstalledWxNonServiceFailuresCollection = "tacInstalledWxNonServiceFailuresCollection";
	private static String idNonSystemFailure = "idNonSystemFailure";

	private static String tacInstalledWxSubNonServiceFailuresCollection = "tacInstalledWxSubNonServiceFailuresCollection";
	private static String idSubNonServiceFailure = "idSubNonServiceFailure";

	/**
	 * Keys read from the server's reply: success flag, error message, and the server IDs of the
	 * form, images and items.
	 */
	private static String SUCCESS = "success";
	private static String MESSAGE = "message";
	private static String idTacInstalledWxForm = "idTacInstalledWxForm";
	private static String idTacInstalledWxImage = "idTacInstalledWxImage";
	private static String items = "items";
	private static String images = "images";
	private static String idTacInstalledWxItem = "idTacInstalledWxItem";

	/**
	 * Used for database access and string resources by contrirJsonVisit and actualizarDatos, so
	 * setActivity must be called before sending; executeEnvio's own Activity parameter only drives
	 * the dialog and the connectivity and session checks.
	 */
	private Activity mActivity;

	private JSONObject jsonSend;
	private AsyncTask<String, Void, TipoMensaje> asyncTask;
	/**
	 * JSON text built in onPreExecute and read in doInBackground; null means the build failed.
	 */
	private String jsAuditoria;
	private List<Fotografias> listFoto;
	/**
	 * Pairs of file path and part name to upload, filled by contrirJsonVisit; only photos whose
	 * file exists are added, so this list and the JSON images array hold the same entries.
	 */
	public List<EntRutaNombre> rutasNombresFotos;
	/**
	 * Outcome of the current send, written from the UI thread (cancel, early exits) and from the
	 * background task; NULO means not decided yet.
	 */
	private TipoMensaje tipoMensaje;

	private OnListenerTrabajoEnviado mListenerEnviado;
	private OnDialogListener mListenerDialog;
	private DialogProgressCustom mDialogProgress;

	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	public void setVariablesIntalacion(long idInstalacion, long idTrabajo) {

		this.idInstalacion = idInstalacion;
		this.idTrabajo = idTrabajo;

	}

	public void reset() {
		idInstalacion = -1;
		idTrabajo = -1;

	}

	/**
	 * Returns the payload as a string, or null if a database or JSON error occurred while building
	 * it, since listo is set only after every put succeeds.
	 */
	public String contrirJsonVisit() {
		boolean listo = false;
		VivaATT_DB data = new VivaATT_DB(mActivity);
		try {
			data.connect();
			mInstalacion = data.selectFirst(InstalacionWimax.class,
					new Condition("idInstalacionWimax=" + idInstalacion));
			mTrabajo = data.selectFirst(Trabajos.class,
					new Condition("id_trabajo=" + idTrabajo));
			// Photos are looked up by the installation's job id, while the job row itself comes
			// from the idTrabajo field.
			listFoto = data.select(Fotografias.class,
					new Condition("idTrab=" + mInstalacion.getIdTrabajo()));
			EquiposCPE cpe = data.selectFirst(EquiposCPE.class,
					new Condition("idTrabajo=" + mTrabajo.getId_trabajo()));
			rutasNombresFotos = new ArrayList<EntRutaNombre>();
			EntRutaNombre ent_ruta_nombre;
			try {
				// The signature bitmap is passed to UtilImage.grabarFirma before the payload is
				// built; its upload entry further down points at Conexion.FIRMA_JPG.
				if (mInstalacion.isFirmaCliente()) {
					UtilImage.grabarFirma(mInstalacion.getBmFirmaCliente());
				}

				jsonSend = new JSONObject();
				jsonSend.put(codForm, mTrabajo.getCodForm());

				jsonSend.put(tac, mTrabajo.getTac());
				jsonSend.put(tacEndDate, mInstalacion.getFechaFinalizacion());
				// Coordinates are stored as strings and sent as numbers; a null or non-numeric
				// value throws NumberFormatException, which neither catch block in this method
				// handles.
				jsonSend.put(longitude,
						Double.parseDouble(mInstalacion.getLongitud()));
				jsonSend.put(latitude,
						Double.parseDouble(mInstalacion.getLatitud()));
				jsonSend.put(cpeMacAddress, mInstalacion.getMac());
				jsonSend.put(cpeSerialNo, mInstalacion.getSerial());
				// On a re-send the server's form id is included, so the server gets the id it
				// returned the last time.
				if (mTrabajo.isEnviadoWS()) {
					jsonSend.put(idTacInstalledWxForm, mTrabajo.getIdWS());
				}

				jsonSend.put(customerName, mInstalacion.getNomCliente());
				jsonSend.put(customerCi, mInstalacion.getCiCliente());
				jsonSend.put(customerMail, mInstalacion.getCorreoCliente());
				jsonSend.put(observations, mInstalacion.getComentario());
				JSONObject jObjetAux = new JSONObject();
				JSONObject jObjetAux2 = new JSONObject();

				JSONArray jArrayAux = new JSONArray();
				JSONArray jArray = new JSONArray();
				// Each photo becomes {desPhoto, mobileCode, pathPhoto:{name: mobileCode}}. The
				// same mobile code is also the part name used in the upload, so each JSON entry
				// and its file share one key.
				for (Fotografias foto : listFoto) {
					JSONObject jFoto = new JSONObject();
					JSONObject jName = new JSONObject();
					jFoto.put(desPhoto, foto.getComment());
					jFoto.put(mobileCode, foto.getMobileCode());
					jName.put(name, foto.getMobileCode());
					jFoto.put(pathPhoto, jName);
					if (foto.isEnviadoWS()) {
						jFoto.put(idTacInstalledWxImage, foto.getIdFotoWS());
					}

					ent_ruta_nombre = new EntRutaNombre(foto.getRutaFoto(),
							foto.getMobileCode());
					File file = new File(foto.getRutaFoto());

					// A photo whose file is gone is left out of both the JSON and the upload list,
					// keeping the two in step; for example, three rows with one missing file give
					// two entries.
					if (file.exists()) {
						jArray.put(jFoto);
						rutasNombresFotos.add(ent_ruta_nombre);
					}
				}

				// The signature is added without any file check and uses the
				// Conexion.FIRMA_CLIENTE code. Its server id is included only after an earlier
				// send has recorded it.
				if (mInstalacion.isFirmaCliente()) {
					JSONObject jFoto = new JSONObject();
					JSONObject jName = new JSONObject();
					jFoto.put(desPhoto, "firma_cliente.jpg");
					jFoto.put(mobileCode, Conexion.FIRMA_CLIENTE);
					if (mInstalacion.isEnviadoFirma()) {
						jFoto.put(idTacInstalledWxImage,
								mInstalacion.getIdFirmaWS());
					}
					jName.put(name, Conexion.FIRMA_CLIENTE);
					jFoto.put(pathPhoto, jName);
					jArray.put(jFoto);
					ent_ruta_nombre = new EntRutaNombre(Conexion.FIRMA_JPG,
							Conexion.FIRMA_CLIENTE);
					rutasNombresFotos.add(ent_ruta_nombre);
				}
				jsonSend.put(tacInstalledWxImagesCollection, jArray);

				List<RelPartesEquipo> listRelMaterial;
				// A finished installation sends equipment, connection and fastener data; otherwise
				// the job is reported as rejected with its failure causes.
				if (mInstalacion.isFinalizado()) {
					jsonSend.put(tacState, TipoFin.FINALIZADO.name());
					JSONObject jObjet = new JSONObject();
					JSONObject jObjetP = new JSONObject();
					// The connection type is sent as the localized indoor or outdoor resource
					// string, not as a fixed code.
					if (mInstalacion.isConexionINDOOR()) {
						jsonSend.put(connectionType, mActivity.getResources()
								.getString(R.string.indoor));
					} else {
						jsonSend.put(connectionType, mActivity.getResources()
								.getString(R.string.outdoor));
					}

					jsonSend.put(cpeAdapter, mInstalacion.isCpe());
					jsonSend.put(cpeExternalAntenna,
							mInstalacion.isAntenaExterna());

					JSONArray jArrayEquipos = new JSONArray();
					listRelMaterial = data
							.select(RelPartesEquipo.class,
									new Condition("idTrabajo="
											+ mInstalacion.getIdTrabajo()));
					// Each equipment entry nests the id as {idEquipment:{audEnabled:true,
					// idEquipment:id}} beside its usage description.
					for (RelPartesEquipo itemMaterial : listRelMaterial) {
						JSONObject jEquipo = new JSONObject();
						JSONObject jEquipoItem = new JSONObject();
						jEquipo.put(description, itemMaterial.getTipoUso());
						jEquipoItem.put(audEnabled, true);
						jEquipoItem.put(idEquipment,
								itemMaterial.getIdEquipment());

						jEquipo.put(idEquipment, jEquipoItem);
						jArrayEquipos.put(jEquipo);
					}
					// The equipment key is left out entirely when the job has no equipment rows,
					// instead of being sent as an empty array.
					if (jArrayEquipos.length() > 0) {
						jsonSend.put(tacInstalledWxEquipmentsCollection,
								jArrayEquipos);
					}

					JSONArray jArraySujecion = new JSONArray();
					// Fasteners apply only to outdoor connections. The fastener row is found by
					// its name, escaped with sqlEscapeString.
					if (!mInstalacion.isConexionINDOOR()) {
						JSONObject jSujecion = new JSONObject();
						JSONObject jSujecionItem = new JSONObject();
						Sujecion sujecion = data.selectFirst(Sujecion.class,
								new Condition("fastener="
										+ DatabaseUtils.sqlEscapeString(mInstalacion.getTipoSujecion())));

						// If no fastener row matches, an empty fasteners array is still sent.
						if (sujecion != null) {
							jSujecionItem.put(idFastener,
									sujecion.getIdFastener());
							// The free-text value goes with the fastener only when that fastener
							// type is flagged as taking another value.
							if (sujecion.isOtherField()) {
								jSujecion.put(valueField,
										mInstalacion.getOtroTipoSujecion());
							}
							jSujecion.put(idFastener, jSujecionItem);
							jArraySujecion.put(jSujecion);

						}
						jsonSend.put(tacInstalledWxFastenersCollection,
								jArraySujecion);
					}

					// Without a captured signature the sign field carries the installation's sign
					// description; with one it carries "Si".
					if (!mInstalacion.isFirmaCliente()) {
						jsonSend.put(customerSign, mInstalacion.getDesFirma());
					} else {
						jsonSend.put("customerSign", "Si");
					}

				} else {
					jsonSend.put(tacState, TipoFin.RECHAZADO.name());
					// Each failure entry is wrapped as
					// {idNonSystemFailure:{idNonSystemFailure:id}}. Both failure arrays are sent
					// even when empty.
					JSONArray jArrayFallos = new JSONArray();
					List<RelTipoEvenoAjeno> list_evento_ajeno = data.select(
							RelTipoEvenoAjeno.class,
							new Condition("idTrabajo="
									+ mInstalacion.getIdTrabajo()));
					for (RelTipoEvenoAjeno rel : list_evento_ajeno) {
						JSONObject jObjH = new JSONObject();
						jObjH.put(idNonSystemFailure, rel.getIdProblemaAjeno());
						JSONObject jObjP = new JSONObject();
						jObjP.put(idNonSystemFailure, jObjH);
						jArrayFallos.put(jObjP);

					}
					jsonSend.put(tacInstalledWxNonServiceFailuresCollection,
							jArrayFallos);
					// The array variable is reused for the sub-failures after the first array has
					// been put into the payload.
					jArrayFallos = new JSONArray();
					List<RelSubTipoEventoAjeno> lista_evento_ajeno = data
							.select(RelSubTipoEventoAjeno.class,
									new Condition("idTrabajo="
											+ mInstalacion.getIdTrabajo()));
					for (RelSubTipoEventoAjeno rel : lista_evento_ajeno) {
						JSONObject jObjH = new JSONObject();
						jObjH.put(idSubNonServiceFailure,
								rel.getIdSubEventoAjeno());
						JSONObject jObjP = new JSONObject();
						jObjP.put(idSubNonServiceFailure, jObjH);
						Log.i("rel", rel.toString());
						// A separate query per sub-failure fetches its definition to read the
						// field type.
						SubEventosAjenos subResolucion = data
								.selectFirst(
										SubEventosAjenos.class,
										new Condition(
												"idSubNonServiceFailure="
														+ rel.getIdSubEventoAjeno()));
						// A free-text label is attached only for sub-events whose field type is
						// "text".
						if (subResolucion != null
								&& subResolucion.getTypeField().equals("text")) {
							jObjP.put(valueField, rel.getLabelField());
						}
						jArrayFallos.put(jObjP);
					}
					jsonSend.put(tacInstalledWxSubNonServiceFailuresCollection,
							jArrayFallos);

					if (!mInstalacion.isFirmaCliente()) {
						jsonSend.put(customerSign, mInstalacion.getDesFirma());
					} else {
						jsonSend.put(customerSign, "Si");
					}
				}
				listo = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (EjecutionDBExcepcion e) {

			e.printStackTrace();
		} finally {
			try {
				// The connection is closed on every path, including database and JSON errors.
				data.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (!listo) {
			return null;
		}
		Log.i("jsonAcabado", jsonSend.toString());
		return jsonSend.toString();
	}

	/**
	 * The dialog is shown first and every early exit cancels it. Each path reports through the
	 * listener exactly once, except that a cancel during the task reports CANCELADO from the
	 * dialog handler.
	 */
	public void executeEnvio(Activity mActivity,
			OnListenerTrabajoEnviado listener) {
		tipoMensaje = TipoMensaje.NULO;
		mListenerEnviado = listener;
		mListenerDialog = new OnDialogListener() {

			@Override
			public void onCancel() {
				// cancel(false) lets a running request finish, but AsyncTask then skips
				// onPostExecute, so this handler is what reports the cancel.
				if (asyncTask != null) {
					asyncTask.cancel(false);
				}
				mDialogProgress.cancel();
				tipoMensaje = TipoMensaje.CANCELADO;
				mListenerEnviado.onEnviado(tipoMensaje);

			}
		};
		mDialogProgress = new DialogProgressCustom(mActivity,
				R.drawable.ic_progress, true, mActivity.getResources()
						.getString(R.string.enviando_espere), mListenerDialog);
		mDialogProgress.show();

		if (VerificarInternet.verificaConexion(mActivity, true)) {
			// The session id is stored in the static Conexion field and used as the cookie for the
			// request; an empty id ends the send with SIN_SESSION.
			Conexion.ID_SESSION_USUARIO = UtilUsuario
					.recuperarIdSession(mActivity);
			if (!Conexion.ID_SESSION_USUARIO.equals("")) {
				asyncTask = new AsyncTask<String, Void, TipoMensaje>() {

					@Override
					protected void onPreExecute() {
						// Runs on the UI thread before doInBackground, so the database reads and
						// JSON build take place there, and jsAuditoria is ready when the
						// background work starts.
						jsAuditoria = contrirJsonVisit();
					}

					@Override
					protected TipoMensaje doInBackground(String... params) {
						Log.i("Joson DINBA", "OK");
						if (jsAuditoria == null) {
							tipoMensaje = TipoMensaje.ERROR;
							return tipoMensaje;
						}
						String charset = "UTF-8";
						String cookie = Conexion.ID_SESSION_USUARIO;
						// Endpoint URL plus a mobile-date parameter holding the current date,
						// passed through UtilFecha.reemplazarSpace.
						String requestURL = Conexion.DIRECCION_URL
								+ Conexion.ENVIAR_INSTALACION_WIMAX
								+ Conexion.str_COM
								+ Conexion.MOBILE_DATE
								+ UtilFecha.reemplazarSpace(UtilFecha
										.fechaActual_ws());
						MultipartUtility entity = new MultipartUtility(
								requestURL, charset, cookie);
						// A missing file is only logged and is still passed to addFilePart. An
						// IOException on one part is printed, and the loop goes on with the next
						// file.
						for (EntRutaNombre ruta : rutasNombresFotos) {
							File uploadFile = new File(ruta.getRuta());
							if (uploadFile.exists()) {
								Log.i("rutafoto", ruta.getRuta());
							} else {
								Log.i("rutafoto", "no existe");
							}
							try {
								entity.addFilePart(ruta.getNombre(), uploadFile);
								Log.i("nombrefoto", ruta.getNombre());
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						entity.addFormField("json", jsAuditoria);
						try {
							String res = entity.finish();
							System.out.println("------------------------res "
									+ res);
							// A null reply gives ERROR. A reply equal to the literal
							// session-rejected text gives SIN_SESSION. Any other reply is parsed
							// as JSON.
							if (res != null && !res.equals("Sesi\ufffdn inv\ufffdlida")) {
								System.out.println("SERVER REPLIED:");
								System.out.println(res);
								try {
									JSONObject jObjet = new JSONObject(res);
									// A reply without the success key counts as success.
									boolean successreps = true;
									if (jObjet.has(SUCCESS)) {
										successreps = jObjet
												.getBoolean(SUCCESS);
									}
									if (!successreps) {
										tipoMensaje = TipoMensaje.ENVIADO_ERROR;
										// The server's message is kept in the static
										// Conexion.MENSAJE_ERROR for the caller to show; if the
										// key is missing, getString throws and the catch below
										// runs.
										Conexion.MENSAJE_ERROR = jObjet
												.getString(MESSAGE);
									} else {

										// Sets tipoMensaje to AUDITADO or ENVIADO_ERROR_UPDATE_DB.
										// A JSONException from it, such as a missing form id,
										// falls to the catch below as ENVIADO_ERROR.
										actualizarDatos(jObjet);

									}
								} catch (JSONException e) {

									// A reply that is not valid JSON, or a failure while reading
									// it, is reported as a send error with a fixed invalid-session
									// message.
									tipoMensaje = TipoMensaje.ENVIADO_ERROR;
									Conexion.MENSAJE_ERROR = "Sesión inválida";
									e.printStackTrace();
								}
							} else {
								if ("Sesi\ufffdn inv\ufffdlida".equals(res)) {

									tipoMensaje = TipoMensaje.SIN_SESSION;
								} else {
									tipoMensaje = TipoMensaje.ERROR;
								}

							}
						} catch (IOException e) {
							e.printStackTrace();
							// Network and stream failures from finish are reported as a
							// timeout-type result.
							tipoMensaje = TipoMensaje.ERROR_TIEMPO;
						}

						return tipoMensaje;
					}

					@Override
					protected void onPostExecute(TipoMensaje result) {
						// Waits until the background work has set a result other than NULO before
						// reporting it and closing the dialog.
						while (tipoMensaje == TipoMensaje.NULO) {
							try {
								Thread.sleep(100);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Log.i("Joson POST", "OK");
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
	 * A synchronous form of the upload that doInBackground performs, with the same URL, file parts
	 * and json field. It needs rutasNombresFotos from an earlier contrirJsonVisit, lets
	 * IOExceptions propagate and does not interpret the reply.
	 */
	public void sendData(String json) throws IOException {
		String charset = "UTF-8";
		String cookie = Conexion.ID_SESSION_USUARIO;
		String requestURL = Conexion.DIRECCION_URL
				+ Conexion.ENVIAR_INSTALACION_WIMAX + Conexion.str_COM
				+ Conexion.MOBILE_DATE
				+ UtilFecha.reemplazarSpace(UtilFecha.fechaActual_ws());
		MultipartUtility entity = new MultipartUtility(requestURL, charset,
				cookie);
		for (EntRutaNombre ruta : rutasNombresFotos) {
			File uploadFile = new File(ruta.getRuta());
			Log.i("datos de imagen",
					ruta.getRuta() + "*****" + ruta.getNombre());

			entity.addFilePart(ruta.getNombre(), uploadFile);
		}
		entity.addFormField("json", json);
		String res = entity.finish();
		System.out.println("------------------------res " + res);
	}

	/**
	 * Actualiza el trabajo, las fotografias y los equipos LD_GSM luego de
	 * enviado
	 * **/
	private void actualizarDatos(JSONObject jObjet) throws JSONException {
		// Runs on the background thread after a successful reply. It marks the job as sent with
		// the server's ids and sets tipoMensaje to AUDITADO, or to ENVIADO_ERROR_UPDATE_DB on a
		// database error.
		VivaATT_DB data = new VivaATT_DB(mActivity);
		try {
			data.connect();
			mTrabajo = data.selectFirst(Trabajos.class, new Condition(
					"id_trabajo=" + mInstalacion.getIdTrabajo()));
			// The stored state is the enum ordinal together with its name, matching the finished
			// or rejected state sent in the JSON.
			if (mInstalacion.isFinalizado()) {
				mTrabajo.setEstadoTrab(EstadoForm.FINALIZADO.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.FINALIZADO.name());
			} else {
				mTrabajo.setEstadoTrab(EstadoForm.RECHAZADO.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.RECHAZADO.name());
			}
			mTrabajo.setEnviadoWS(true);
			// getLong throws JSONException when the reply lacks the form id, so no local row is
			// updated, and the caller reports ENVIADO_ERROR.
			mTrabajo.setIdWS(jObjet.getLong(idTacInstalledWxForm));

			if (jObjet.has(images)) {
				JSONArray jArray = jObjet.getJSONArray(images);
				int limit = jArray.length();
				for (int index = 0; index < limit; index++) {
					JSONObject jObjetItem = jArray.getJSONObject(index);
					// Each returned image is matched to its local photo by the mobile code that
					// was used as its JSON code and part name.
					String codigo_mobile = jObjetItem.getString(mobileCode);
					Fotografias foto = data.selectFirst(Fotografias.class,
							new Condition("mobileCode="
									+ DatabaseUtils.sqlEscapeString(codigo_mobile)));
					if (foto != null) {
						foto.setEnviadoWS(true);
						foto.setIdFotoWS(jObjetItem
								.getLong(idTacInstalledWxImage));
						data.update(foto, new Condition("mobileCode="
								+ DatabaseUtils.sqlEscapeString(codigo_mobile)));
					} else {
						// A code with no photo row is checked against the signature code; if it
						// matches, the signature's server id is stored on the installation so a
						// re-send includes it.
						if (jObjetItem.getString(mobileCode).equals(
								Conexion.FIRMA_CLIENTE)) {
							mInstalacion.setEnviadoFirma(true);
							mInstalacion.setIdFirmaWS(jObjetItem
									.getLong(idTacInstalledWxImage));
							data.update(mInstalacion, new Condition(
									"idInstalacionWimax=" + idInstalacion));
						}
					}
				}
			}

			if (jObjet.has(items)) {
				JSONArray jArray = jObjet.getJSONArray(items);
				int limit = jArray.length();
				for (int index = 0; index < limit; index++) {
					JSONObject jObjetItem = jArray.getJSONObject(index);
					// For items the mobile code must be a numeric EquipoLdGsm id; a non-numeric
					// code throws NumberFormatException, which is not caught here.
					String codigo_mobile = jObjetItem.getString(mobileCode);
					EquipoLdGsm equipoGsm = data.selectFirst(
							EquipoLdGsm.class,
							new Condition("idEquipoLdGsm="
									+ Integer.parseInt(codigo_mobile)));
					if (equipoGsm != null) {
						equipoGsm.setEnviadoWS(true);
						equipoGsm.setIdEquipoWS(jObjetItem
								.getLong(idTacInstalledWxItem));
						data.update(
								equipoGsm,
								new Condition("idEquipoLdGsm="
										+ equipoGsm.getIdEquipoLdGsm()));
					}
				}
			}

			// The job row is written after the photo, signature and item updates and matched by
			// the idTrabajo field; the signature file is then removed with UtilImage.borrarFirma.
			data.update(mTrabajo, new Condition("id_trabajo=" + idTrabajo));
			Log.i("mtrabajo_actual", mTrabajo.toString());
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
