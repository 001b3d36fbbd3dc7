/*
 * Builds a JSON report of one WiMax visit from the local database, uploads it with its photo files
 * as a multipart request, and writes the server-assigned ids back into the database. setActivity
 * and setVariablesIntalacion must come first, because executeEnvio and contrirJsonVisit read the
 * activity and the two ids. contrirJsonVisit fills mVisit, mTrabajo and rutasNombresFotos. The
 * upload code and actualizarDatos then use these fields. The outcome is kept in tipoMensaje and
 * passed once to an OnListenerTrabajoEnviado, either from the background task's onPostExecute or
 * directly on an early exit or cancel.
 */
package com.zenlavia.solutionviva.send;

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
import com.zenlavia.solutionviva.database.SubFallas;
import com.zenlavia.solutionviva.database.SubResolucion;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VisitasWiMax;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.dialog.DialogProgressCustom;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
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

public class SendVisitWimax {
	/**
	 * Cancel callback for the progress dialog, created anew on each executeEnvio call.
	 */
	private OnDialogListener mListenerDialog;
	private DialogProgressCustom mDialogProgress;
	private OnListenerTrabajoEnviado mListenerEnviado;
	private long idVisit, idTrabajo;
	/**
	 * Kept as a field so the dialog's onCancel can reach the running task.
	 */
	private AsyncTask<String, Void, TipoMensaje> asyncTask;
	/**
	 * Send outcome shared by the cancel callback, the background task and actualizarDatos; NULO
	 * means not decided yet.
	 */
	private TipoMensaje tipoMensaje;
	private Activity mActivity;
	/**
	 * JSON text built in onPreExecute; null when contrirJsonVisit failed, which doInBackground
	 * reports as ERROR.
	 */
	private String jsAuditoria;
	/**
	 * Key names used both to build the request and to read the server reply in actualizarDatos
	 * (mobileCode, images, cpeItems, idTacComplaintForm), so renaming one changes both directions.
	 */
	private static String codForm = "codForm", tac = "tac",
			tacEndDate = "tacEndDate", longitude = "longitude",
			latitude = "latitude", customerAddress = "customerAddress",
			customerCi = "customerCi", customerMail = "customerMail",
			customerSign = "customerSign", tacState = "tacState",
			failures = "failures", idFailure = "idFailure",
			otherField = "otherField", images = "images",
			desPhoto = "desPhoto", mobileCode = "mobileCode", name = "name",
			pathPhoto = "pathPhoto", cpeItems = "cpeItems",
			macAddress = "macAddress", serialNo = "serialNo",
			nonSystemFailures = "nonSystemFailures",
			idNonSystemFailure = "idNonSystemFailure",
			resolutionTypes = "resolutionTypes",
			idResolutionType = "idResolutionType",
			subFailures = "subFailures", idSubFailure = "idSubFailure",
			audEnabled = "audEnabled", valueField = "valueField",
			subNonServiceFailures = "subNonServiceFailures",
			idSubNonServiceFailure = "idSubNonServiceFailure",
			subResolutionTypes = "subResolutionTypes",
			idSubResolutionType = "idSubResolutionType",
			idTacComplaintFormItem = "idTacComplaintFormItem",
			idTacComplaintFormImage = "idTacComplaintFormImage",
			idTacComplaintForm = "idTacComplaintForm",
			description = "description", leave = "leave";
	/**
	 * Photo rows of the job. The loop in contrirJsonVisit sends only those not yet sent whose file
	 * exists.
	 */
	private List<Fotografias> listFoto;
	private List<EquiposCPE> lEquipo;
	private Trabajos mTrabajo;
	/**
	 * Visit loaded by contrirJsonVisit and later changed and saved again by actualizarDatos.
	 */
	private VisitasWiMax mVisit;
	private JSONObject jsonSend;
	/**
	 * One path/part-name pair per image entry in the JSON; null until contrirJsonVisit runs, so
	 * sendData and the upload loop depend on it having been called.
	 */
	public List<EntRutaNombre> rutasNombresFotos;
	/**
	 * Keys read from the server reply in doInBackground.
	 */
	private static String SUCCESS = "success", MESSAGE = "message";

	public SendVisitWimax() {

	}

	public void  setActivity(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * idVisit selects the visit row and idTrabajo the job row; actualizarDatos uses the same ids
	 * in its final updates.
	 */
	public void setVariablesIntalacion(long idVisit, long idTrabajo) {
		this.idVisit = idVisit;
		this.idTrabajo = idTrabajo;

	}

	/**
	 * Sets both ids to -1. contrirJsonVisit concatenates them into its conditions unchanged, so
	 * setVariablesIntalacion must be called again before the next build.
	 */
	public void reset() {
		this.idVisit = -1;
		this.idTrabajo = -1;
	}

	/**
	 * Reads the visit, job, photos and CPE equipment, then assembles the request body. It returns
	 * the JSON text, or null if a database or JSON exception occurred. As side effects it sets
	 * mVisit, mTrabajo, listFoto, lEquipo and rutasNombresFotos.
	 */
	public String contrirJsonVisit() {
		VivaATT_DB data = new VivaATT_DB(mActivity);
		boolean existo = false;
		try {
			data.connect();
			mVisit = data.selectFirst(VisitasWiMax.class, new Condition(
					"idVisitWiMax=" + idVisit));
			mTrabajo = data.selectFirst(Trabajos.class, new Condition(
					"id_trabajo=" + idTrabajo));
			// Photos are matched on the visit's job id, while equipment below is matched on the
			// loaded job's id.
			listFoto = data.select(Fotografias.class, new Condition("idTrab="
					+ mVisit.getIdTrabajo()));
			lEquipo = data.select(EquiposCPE.class, new Condition(
					"idTrabajo=" + mTrabajo.getId_trabajo()));
			Log.i("Cantidad de Equip", lEquipo.size() + "");
			Gson g = new Gson();
			rutasNombresFotos = new ArrayList<EntRutaNombre>();
			try {
				// Writes the client's signature bitmap through UtilImage before the image list
				// that refers to Conexion.FIRMA_JPG is built.
				if (mVisit.isFirmaCliente()) {
					UtilImage.grabarFirma(mVisit.getBmFirmaCliente());
				}

				jsonSend = new JSONObject();
				jsonSend.put(codForm, mTrabajo.getCodForm());
				jsonSend.put(tac, mTrabajo.getTac());
				jsonSend.put(tacEndDate, mVisit.getFechaFinalizacion());
				// Coordinates are stored as strings and sent as JSON numbers.
				jsonSend.put(longitude, Double.parseDouble(mVisit.getLongitud()));
				jsonSend.put(latitude, Double.parseDouble(mVisit.getLatitud()));

				// After a successful earlier send, actualizarDatos stored the server form id, so a
				// resend carries it and refers to the same server form.
				if(mTrabajo.isEnviadoWS()){
					jsonSend.put(idTacComplaintForm,mTrabajo.getIdWS());
				}

				jsonSend.put("customerName", mVisit.getNomCliente());
				jsonSend.put(customerCi, mVisit.getCiCliente());
				jsonSend.put(customerMail, mVisit.getCorreoCliente());

				JSONObject jObjet = new JSONObject();
				JSONObject jObjetItem = new JSONObject();
				JSONArray jArray = new JSONArray();
				// A JSON entry and an upload pair are added together, and only when the file
				// exists. The images array and the multipart parts therefore match one to one.
				// mobileCode serves both as pathPhoto.name and as the part name, which lets the
				// server link each entry to its file.
				for (Fotografias foto : listFoto) {
					if (!foto.isEnviadoWS()) {
						jObjet = new JSONObject();
						jObjetItem = new JSONObject();

						jObjet.put(desPhoto, foto.getComment());
						jObjet.put(mobileCode, foto.getMobileCode());
						jObjetItem.put(name, foto.getMobileCode());
						jObjet.put(pathPhoto, jObjetItem);
						if (foto.isEnviadoWS()) {
							jObjet.put(idTacComplaintFormImage,
									foto.getIdFotoWS());
						}

						EntRutaNombre ent_ruta_nombre = new EntRutaNombre(
								foto.getRutaFoto(), foto.getMobileCode());
						File file = new File(foto.getRutaFoto());
						if (file.exists()) {
							jArray.put(jObjet);
							rutasNombresFotos.add(ent_ruta_nombre);
						}
					}
				}
				// The signature entry is added without a file-existence check. It carries the
				// server image id when the signature was already sent.
				if (mVisit.isFirmaCliente()) {
					jObjet = new JSONObject();
					jObjetItem = new JSONObject();

					jObjet.put(desPhoto, "firma_cliente.jpg");
					jObjet.put(mobileCode, Conexion.FIRMA_CLIENTE);
					if (mVisit.isEnviadoFirma()) {
						jObjet.put(idTacComplaintFormImage,
								mVisit.getIdFirmaWS());
					}
					jObjetItem.put(name, Conexion.FIRMA_CLIENTE);
					jObjet.put(pathPhoto, jObjetItem);
					jArray.put(jObjet);
					EntRutaNombre ent_ruta_nombre = new EntRutaNombre(
							Conexion.FIRMA_JPG, Conexion.FIRMA_CLIENTE);
					rutasNombresFotos.add(ent_ruta_nombre);

				}
				// Photos of the initial and final state are sent only for a finished visit, under
				// the fixed codes ESTADO_INI and ESTADO_FIN that actualizarDatos recognizes in the
				// reply.
				if (mVisit.isFinalizado()) {
					jObjet = new JSONObject();
					jObjetItem = new JSONObject();

					jObjet.put(desPhoto, "Estado_Sen_ini.jpg");
					jObjet.put(mobileCode, Conexion.ESTADO_INI);
					if (mVisit.isEnviadoFotoEstadoIni()) {
						jObjet.put(idTacComplaintFormImage,
								mVisit.getIdFotoEstadoIniWS());
					}

					jObjetItem.put(name, Conexion.ESTADO_INI);

					jObjet.put(pathPhoto, jObjetItem);
					jArray.put(jObjet);

					EntRutaNombre ent_ruta_nombre = new EntRutaNombre(
							mVisit.getRutaFotoEstadoSenIni(), Conexion.ESTADO_INI);
					rutasNombresFotos.add(ent_ruta_nombre);

					jObjet = new JSONObject();
					jObjetItem = new JSONObject();

					jObjet.put(desPhoto, "Estado_Sen_fin.jpg");
					jObjet.put(mobileCode, Conexion.ESTADO_FIN);
					if (mVisit.isEnviadoFotoEstadoFin()) {
						jObjet.put(idTacComplaintFormImage,
								mVisit.getIdFotoEstadoFinWS());
					}

					jObjetItem.put(name, Conexion.ESTADO_FIN);

					jObjet.put(pathPhoto, jObjetItem);
					jArray.put(jObjet);

					EntRutaNombre ent_ruta_nombre2 = new EntRutaNombre(
							mVisit.getRutaForoEstadoSenFin(), Conexion.ESTADO_FIN);
					rutasNombresFotos.add(ent_ruta_nombre2);

				}

				jsonSend.put(images, jArray);
				// A finished visit is sent as FINALIZADO with failures, CPE items, resolutions,
				// sub-failures and sub-resolutions. Otherwise it is sent as RECHAZADO with
				// non-system failures and their sub-events.
				if (mVisit.isFinalizado()) {
					jsonSend.put(tacState, "FINALIZADO");

					JSONArray jArrayItem = new JSONArray();
					JSONObject jObjetHijo = new JSONObject();
					JSONObject jObjetPadre = new JSONObject();
					List<RelTipoFalla> list_rel = data.select(
							RelTipoFalla.class, new Condition("idTrabajo="
									+ mVisit.getIdTrabajo()));
					// Each id is wrapped twice under the same key, for example idFailure 5 becomes
					// {"idFailure":{"idFailure":5}}. The other relation lists below use the same
					// shape.
					for (RelTipoFalla rel : list_rel) {
						jObjetHijo = new JSONObject();
						jObjetHijo.put(idFailure, rel.getIdFailure());
						jObjetPadre = new JSONObject();
						jObjetPadre.put(idFailure, jObjetHijo);
						jArrayItem.put(jObjetPadre);
					}
					jsonSend.put(failures, jArrayItem);
					jArrayItem = new JSONArray();
					// Each CPE item sends its local id as mobileCode, and the reply echoes it back
					// for actualizarDatos. leave is the inverse of isSeRecoge, so an item that is
					// picked up is sent with leave false.
					for (EquiposCPE equipo : lEquipo) {
						jObjetItem = new JSONObject();
						jObjetItem.put(mobileCode, equipo.getIdEquipoCpe());
						jObjetItem.put(serialNo, equipo.getSerial());
						jObjetItem.put(macAddress, equipo.getMac());
						if (equipo.isEnviadoWS()) {

							jObjetItem.put(idTacComplaintFormItem,
									equipo.getIdEquipoWS());
						}
						jObjetItem.put(description, equipo.getProblema());
						if (equipo.isSeRecoge()) {
							jObjetItem.put(leave, false);
						} else {
							jObjetItem.put(leave, true);
						}

						jArrayItem.put(jObjetItem);

					}

					jsonSend.put(cpeItems, jArrayItem);
					// customerSign gets the typed description when there is no drawn signature;
					// otherwise it gets the literal "Si".
					if (!mVisit.isFirmaCliente()) {
						jsonSend.put(customerSign, mVisit.getDesFirma());
					} else {
						jsonSend.put("customerSign", "Si");
					}
					jArrayItem = new JSONArray();
					List<RelTipoResolucion> list_resolucion = data.select(
							RelTipoResolucion.class, new Condition("idTrabajo="
									+ mVisit.getIdTrabajo()));
					for (RelTipoResolucion rel : list_resolucion) {
						jObjetHijo = new JSONObject();
						jObjetHijo.put(idResolutionType, rel.getIdResolucion());
						jObjetPadre = new JSONObject();
						jObjetPadre.put(idResolutionType, jObjetHijo);
						jArrayItem.put(jObjetPadre);
					}
					jsonSend.put(resolutionTypes, jArrayItem);
					jArrayItem = new JSONArray();
					List<RelSubTipoFalla> lista_subFalla = data.select(
							RelSubTipoFalla.class, new Condition("idTrabajo="
									+ mVisit.getIdTrabajo()));
					// Each sub-failure entry gets valueField from the relation's label. For
					// example, id 7 with label "x" becomes
					// {"idSubFailure":{"idSubFailure":7},"valueField":"x"}.
					for (RelSubTipoFalla rel : lista_subFalla) {
						jObjetHijo = new JSONObject();
						jObjetHijo.put(idSubFailure, rel.getIdSubFailure());
						jObjetPadre = new JSONObject();
						jObjetPadre.put(idSubFailure, jObjetHijo);
						Log.i("rel", rel.toString());
						List<SubFallas> listsubF = data.select(SubFallas.class);
						for (SubFallas fallas : listsubF) {
							Log.i("sunres", fallas.toString());
						}

						SubFallas fallas = data.selectFirst(SubFallas.class,
								new Condition("idSubFailure="
										+ rel.getIdSubFailure()));
						jObjetPadre.put(valueField, rel.getLabelField());
						jArrayItem.put(jObjetPadre);
					}
					jsonSend.put(subFailures, jArrayItem);
					jArrayItem = new JSONArray();
					List<RelSubResolucion> lista_subResolucion = data.select(
							RelSubResolucion.class, new Condition("idTrabajo="
									+ mVisit.getIdTrabajo()));
					for (RelSubResolucion rel : lista_subResolucion) {
						jObjetHijo = new JSONObject();
						jObjetHijo.put(idSubResolutionType,
								rel.getIdSubResolucion());
						jObjetPadre = new JSONObject();
						jObjetPadre.put(idSubResolutionType, jObjetHijo);
						Log.i("rel", rel.toString());
						SubResolucion subResolucion = data.selectFirst(
								SubResolucion.class, new Condition(
										"idSubResolutionType="
												+ rel.getIdSubResolucion()));

						// valueField is added only when the sub-resolution row exists and its type
						// is "text". A missing row or another type leaves the entry with the id
						// alone.
						if (subResolucion != null
								&& subResolucion.getTypeField().equals("text")) {
							jObjetPadre.put(valueField, rel.getLabelField());

						}
						jArrayItem.put(jObjetPadre);
					}
					jsonSend.put(subResolutionTypes, jArrayItem);
				} else {
					jsonSend.put(tacState, "RECHAZADO");
					JSONArray jArrayItem = new JSONArray();
					JSONObject jObjetHijo = new JSONObject();
					JSONObject jObjetPadre = new JSONObject();
					List<RelTipoEvenoAjeno> list_evento_ajeno = data.select(
							RelTipoEvenoAjeno.class, new Condition("idTrabajo="
									+ mVisit.getIdTrabajo()));
					for (RelTipoEvenoAjeno rel : list_evento_ajeno) {
						jObjetHijo = new JSONObject();
						jObjetHijo.put(idNonSystemFailure,
								rel.getIdProblemaAjeno());
						jObjetPadre = new JSONObject();
						jObjetPadre.put(idNonSystemFailure, jObjetHijo);
						jArrayItem.put(jObjetPadre);

					}
					jsonSend.put(nonSystemFailures, jArrayItem);
					if (!mVisit.isFirmaCliente()) {
						jsonSend.put(customerSign, mVisit.getDesFirma());
					} else {
						jsonSend.put(customerSign, "Si");
					}

					if (!mVisit.isFirmaCliente()) {
						jsonSend.put(customerSign, mVisit.getDesFirma());
					} else {
						jsonSend.put("customerSign", "Si");
					}
					jArrayItem = new JSONArray();

					List<RelSubTipoEventoAjeno> lista_evento_ajeno = data
							.select(RelSubTipoEventoAjeno.class, new Condition(
									"idTrabajo=" + mVisit.getIdTrabajo()));
					for (RelSubTipoEventoAjeno rel : lista_evento_ajeno) {
						jObjetHijo = new JSONObject();
						jObjetHijo.put(idSubNonServiceFailure,
								rel.getIdSubEventoAjeno());
						jObjetPadre = new JSONObject();
						jObjetPadre.put(idSubNonServiceFailure, jObjetHijo);
						Log.i("rel", rel.toString());
						SubEventosAjenos subResolucion = data
								.selectFirst(SubEventosAjenos.class,
										new Condition("idSubNonServiceFailure="
												+ rel.getIdSubEventoAjeno()));
						// Here only the existence of the SubEventosAjenos row is checked before
						// valueField is added; its type is not checked.
						if (subResolucion != null) {

							jObjetPadre.put(valueField, rel.getLabelField());

						}

						jArrayItem.put(jObjetPadre);

					}
					jsonSend.put(subNonServiceFailures, jArrayItem);

				}
				// This is set only after every put has succeeded. The check below depends on it.
				existo = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (EjecutionDBExcepcion e1) {
			e1.printStackTrace();
		} finally {
			try {
				data.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		// null also covers a database failure, because existo stays false unless every JSON step
		// ran.
		if (!existo) {
			return null;
		}
		Log.i("jsonAcabado", jsonSend.toString());
		return jsonSend.toString();

	}

	/**
	 * Shows a cancellable progress dialog and checks connectivity and the stored session. Only
	 * then does it start the task. When internet or the session is missing, it closes the dialog
	 * and reports SIN_INTERNET or SIN_SESSION at once, with no request.
	 */
	public void executeEnvio(Activity mActivity, OnListenerTrabajoEnviado listener) {
		tipoMensaje = TipoMensaje.NULO;
		this.mListenerEnviado = listener;
		this.mListenerDialog = new OnDialogListener() {

			@Override
			public void onCancel() {
				// cancel(false) does not interrupt doInBackground. AsyncTask skips onPostExecute
				// for a cancelled task, so the listener hears only CANCELADO from here.
				if (asyncTask != null) {
					asyncTask.cancel(false);
				}
				mDialogProgress.cancel();
				tipoMensaje = TipoMensaje.CANCELADO;
				mListenerEnviado.onEnviado(tipoMensaje);

			}
		};

		mDialogProgress = new DialogProgressCustom(mActivity,
				R.drawable.ic_progress, true,
				mActivity.getResources().getString(R.string.enviando_espere),
				mListenerDialog);
		mDialogProgress.show();

		if (VerificarInternet.verificaConexion(mActivity, true) == true) {
			Conexion.ID_SESSION_USUARIO = UtilUsuario
					.recuperarIdSession(mActivity);
			// An empty session id ends the send with SIN_SESSION before any request is built.
			if (!Conexion.ID_SESSION_USUARIO.equals("")) {

				asyncTask = new AsyncTask<String, Void, TipoMensaje>() {

					@Override
					protected void onPreExecute() {
						// onPreExecute runs on the UI thread, so the database read and JSON build
						// happen there. The result reaches doInBackground through jsAuditoria.
						jsAuditoria = contrirJsonVisit();
					}

					protected TipoMensaje doInBackground(String... arg0) {
						Log.i("Joson DINBA", "OK");
						if (jsAuditoria == null) {
							tipoMensaje = TipoMensaje.ERROR;
							return tipoMensaje;
						}

						String charset = "UTF-8";
						String requestURL = "";
						String cookie = "";
						File uploadFile1;
						cookie = Conexion.ID_SESSION_USUARIO;
						// The URL joins the base address, the visit endpoint, Conexion.str_COM,
						// Conexion.MOBILE_DATE and the current date with spaces replaced by
						// UtilFecha.
						requestURL = Conexion.DIRECCION_URL
								+ Conexion.ENVIAR_VISITA_WIMAX
								+ Conexion.str_COM
								+ Conexion.MOBILE_DATE
								+ UtilFecha.reemplazarSpace(UtilFecha
										.fechaActual_ws());
						MultipartUtility entity = new MultipartUtility(
								requestURL, charset, cookie);

						// Each pair becomes a file part named by its mobile code. A missing file
						// is only logged, and an IOException from addFilePart is logged while the
						// loop goes on, so the upload continues without that part.
						for (EntRutaNombre ruta : rutasNombresFotos) {
							uploadFile1 = new File(ruta.getRuta());
							if (uploadFile1.exists()) {
								Log.i("rutafoto", ruta.getRuta());
							} else
								Log.i("rutafoto", "no existe");
							try {
								entity.addFilePart(ruta.getNombre(),
										uploadFile1);
								Log.i("nombrefoto", ruta.getNombre());
							} catch (IOException e) {
								e.printStackTrace();
							}

						}
						// The JSON travels as the form field "json" after all file parts.
						entity.addFormField("json", jsAuditoria);

						try {
							boolean successreps;
							String res = entity.finish();
							System.out
									.println("------------------------res "
											+ res);

							// Reply handling: a non-null reply other than the fixed session string
							// is parsed as JSON. A missing success key counts as success. success
							// false gives ENVIADO_ERROR with the server message. A reply that is
							// not JSON gives ENVIADO_ERROR. null gives ERROR, the fixed string
							// gives SIN_SESSION, and an IOException gives ERROR_TIEMPO.
							if (res != null && !res.equals("Sesi\ufffdn inv\ufffdlida")) {
								System.out.println("SERVER REPLIED:");
								System.out.println(res);
								try {
									JSONObject jObjet = new JSONObject(res);
									successreps = true;
									if (jObjet.has(SUCCESS)) {
										successreps = jObjet
												.getBoolean(SUCCESS);
									}
									if (!successreps) {
										tipoMensaje = TipoMensaje.ENVIADO_ERROR;
										// If the reply has no message key, getString throws, and
										// the catch below keeps ENVIADO_ERROR but replaces the
										// text.
										Conexion.MENSAJE_ERROR = jObjet
												.getString(MESSAGE);
									} else
										actualizarDatos(jObjet);
								} catch (JSONException e) {
									tipoMensaje = TipoMensaje.ENVIADO_ERROR;
									Conexion.MENSAJE_ERROR = "Sesi\u00f3n inv\u00e1lida";
									e.printStackTrace();
								}

							} else {
								if ("Sesi\ufffdn inv\ufffdlida".equals(res)) {
									tipoMensaje = TipoMensaje.SIN_SESSION;
								} else
									tipoMensaje = TipoMensaje.ERROR;
							}

						} catch (IOException e) {
							e.printStackTrace();
							tipoMensaje = TipoMensaje.ERROR_TIEMPO;
						}
						return tipoMensaje;
					}

					protected void onPostExecute(TipoMensaje result) {
						// doInBackground sets tipoMensaje before each of its return statements, so
						// this loop finds a decided value as soon as onPostExecute runs.
						while (tipoMensaje == TipoMensaje.NULO) {
							try {
								Thread.sleep(100);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Log.i("Joson POST", "OK");
						// The listener is told before the dialog closes.
						mListenerEnviado.onEnviado(tipoMensaje);
						mDialogProgress.cancel();
					};
				};
				asyncTask.execute();
			} else {
				tipoMensaje = TipoMensaje.SIN_SESSION;
				mDialogProgress.cancel();
				mListenerEnviado.onEnviado(tipoMensaje);
			}

		} else {
			// Sin conexion a internet
			tipoMensaje = TipoMensaje.SIN_INTERNET;
			mDialogProgress.cancel();
			mListenerEnviado.onEnviado(tipoMensaje);
		}

	}

	/**
	 * Sends the same multipart request as doInBackground, with the given JSON. It throws
	 * IOException, and it neither reads the reply nor updates the database. It needs
	 * contrirJsonVisit to have filled rutasNombresFotos first.
	 */
	public void sendData(String jsonString) throws IOException {
		String charset = "UTF-8";
		String requestURL = "";
		String cookie = "";
		File uploadFile1;
		cookie = Conexion.ID_SESSION_USUARIO;
		requestURL = Conexion.DIRECCION_URL + Conexion.ENVIAR_VISITA_WIMAX
				+ Conexion.str_COM + Conexion.MOBILE_DATE
				+ UtilFecha.reemplazarSpace(UtilFecha.fechaActual_ws());
		MultipartUtility entity = new MultipartUtility(requestURL, charset,
				cookie);

		for (EntRutaNombre ruta : rutasNombresFotos) {
			uploadFile1 = new File(ruta.getRuta());
			Log.i("datos de imagen", ruta.getRuta() + "*****" + ruta.getNombre());
			entity.addFilePart(ruta.getNombre(), uploadFile1);
		}
		entity.addFormField("json", jsonString);

		String res = entity.finish();
		System.out.println("------------------------res " + res);

	}

	/**
	 * Reloads the job, sets its state from the visit and stores the server form id. It marks the
	 * returned CPE items and photos as sent with their server ids. Image codes that match no photo
	 * row update the visit's signature and state-photo flags. Finally it saves the visit and job,
	 * deletes the signature and sets AUDITADO.
	 */
	private void actualizarDatos(JSONObject jObjet) throws JSONException {
		VivaATT_DB data = new VivaATT_DB(mActivity);
		try {
			data.connect();
			mTrabajo = data.selectFirst(Trabajos.class, new Condition(
					"id_trabajo=" + mVisit.getIdTrabajo()));
			if (mVisit.isFinalizado()) {
				// The state is stored as the enum's ordinal, so reordering EstadoForm changes the
				// meaning of stored rows.
				mTrabajo.setEstadoTrab(EstadoForm.FINALIZADO.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.FINALIZADO
						.name());
			} else {
				mTrabajo.setEstadoTrab(EstadoForm.RECHAZADO.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.RECHAZADO
						.name());
			}
			mTrabajo.setEnviadoWS(true);

			JSONArray jArray;
			// A reply without this key throws JSONException before any update is written. The
			// finally block still closes the database.
			mTrabajo.setIdWS(jObjet.getLong(idTacComplaintForm));
			if (jObjet.has(cpeItems)) {
				JSONArray jArrayItem = jObjet.getJSONArray(cpeItems);
				for (int i = 0, limit = jArrayItem.length(); i < limit; i++) {
					JSONObject jObjetItem = jArrayItem.getJSONObject(i);
					// The mobile code returned for a CPE item is the idEquipoCpe sent earlier,
					// parsed back to long.
					long idEquipoCPE = Long.parseLong(jObjetItem
							.getString(mobileCode));
					EquiposCPE equipo = data.selectFirst(EquiposCPE.class,
							new Condition("idEquipoCpe=" + idEquipoCPE));
					if (equipo != null) {
						equipo.setEnviadoWS(true);
						equipo.setIdEquipoWS(jObjetItem
								.getLong(idTacComplaintFormItem));
						data.update(equipo, new Condition("idEquipoCpe="
								+ idEquipoCPE));
					}
				}
			}

			if (jObjet.has(images)) {
				jArray = new JSONArray();
				jArray = jObjet.getJSONArray(images);
				for (int i = 0, limit = jArray.length(); i < limit; i++) {
					JSONObject jObjetItem = jArray.getJSONObject(i);
					String codigo_mobile = jObjetItem.getString(mobileCode);
					// the code comes from the server response, so quotes are escaped for the SQL condition
					String codigoEscapado = codigo_mobile.replace("'", "''");
					// Photos are found by mobile code, the same value sent as their part name.
					Fotografias foto = data.selectFirst(
							Fotografias.class,new Condition("mobileCode='"+codigoEscapado+"'"));
					if(foto!=null){
						foto.setEnviadoWS(true);
						foto.setIdFotoWS(jObjetItem
								.getLong(idTacComplaintFormImage));
						data.update(foto, new Condition("mobileCode='"+codigoEscapado+ "'"));
						
					}else{
						// Codes that match no photo row are compared with the three fixed codes.
						// Only mVisit in memory changes here; the update further down saves it.
						if (jObjetItem.getString("mobileCode").equals(
								Conexion.ESTADO_FIN)) {
							mVisit.setEnviadoFotoEstadoFin(true);
							mVisit.setIdFotoEstadoFinWS(jObjetItem.getLong(idTacComplaintFormImage));
							Log.i(Conexion.ESTADO_FIN, "ok");
						}
						if (jObjetItem.getString("mobileCode").equals(
								Conexion.ESTADO_INI)) {
							mVisit.setEnviadoFotoEstadoIni(true);
							mVisit.setIdFotoEstadoIniWS(jObjetItem.getLong(idTacComplaintFormImage));
							Log.i(Conexion.ESTADO_INI, "ok");

						}
						if (jObjetItem.getString("mobileCode").equals(
								Conexion.FIRMA_CLIENTE)) {
							mVisit.setEnviadoFirma(true);
							mVisit.setIdFirmaWS(jObjetItem
									.getLong(idTacComplaintFormImage));
							Log.i(Conexion.FIRMA_CLIENTE, "ok");

						}
					}
					
				}

			}
			// The visit and job are written using the ids from setVariablesIntalacion, while the
			// job was loaded by mVisit.getIdTrabajo().
			data.update(mVisit, new Condition("idVisitWiMax=" + idVisit));
			data.update(mTrabajo, new Condition("id_trabajo=" + idTrabajo));
			Log.i("mtrabajo_actual", mTrabajo.toString());
			// The signature is deleted only after both updates succeed; a database exception skips
			// it.
			UtilImage.borrarFirma();
			tipoMensaje = TipoMensaje.AUDITADO;
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
			tipoMensaje = TipoMensaje.ENVIADO_ERROR_UPDATE_DB;
		} finally {
			try {
				data.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

	}

}
