/*
 * Builds a JSON report of a VSAT LD visit from the local database and uploads it, with its photos
 * and an optional customer signature, as one multipart request. It then writes the ids returned by
 * the server back into the database. setActivity and setVariablesIntalacion must run first,
 * because every query uses the activity and the two ids. executeEnvio shows a progress dialog and
 * checks connectivity and the session. An AsyncTask then builds the JSON through contrirJsonVisit,
 * posts it, and on success hands the reply to actualizarDatos. The outcome is passed through the
 * shared tipoMensaje field and reported to the OnListenerTrabajoEnviado.
 */
package com.zenlavia.solutionviva.send;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EquiposCPE;
import com.zenlavia.solutionviva.database.Fallas;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.RelPartesEquipo;
import com.zenlavia.solutionviva.database.RelSubResolucion;
import com.zenlavia.solutionviva.database.RelSubTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoResolucion;
import com.zenlavia.solutionviva.database.SubFallas;
import com.zenlavia.solutionviva.database.SubResolucion;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VisitasVsatLD;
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

public class SendVisitVsatLd {


	/**
	 * Receives the final TipoMensaje from whichever path of executeEnvio ends the send: cancel, no
	 * internet, no session or the finished task.
	 */
	private OnListenerTrabajoEnviado mListenerEnviado;
	private Activity mActivity;
	private OnDialogListener mListenerDialog;
	private DialogProgressCustom mDialogProgress;
	/**
	 * Kept so the dialog's cancel handler can stop the running upload.
	 */
	private AsyncTask<String, Void, TipoMensaje> asyncTask;
	/**
	 * Outcome shared by the dialog callback, doInBackground, actualizarDatos and onPostExecute;
	 * NULO means no outcome has been decided yet.
	 */
	private TipoMensaje tipoMensaje;
	/**
	 * Local row id of the visit; reset sets it and idTrabajo to -1.
	 */
	private long idVisit;
	private long idTrabajo;
	/**
	 * Pairs of file path and multipart part name filled by contrirJsonVisit; both upload loops
	 * read it, so the JSON must be built before sending.
	 */
	public List<EntRutaNombre> rutasNombresFotos;
	/**
	 * JSON text built in onPreExecute; null tells doInBackground that building failed.
	 */
	private String jsAuditoria;
	private JSONObject jsonSend;
	private List<EquiposCPE> lEquipo;
	private List<Fotografias> listFoto;
	/**
	 * Loaded by contrirJsonVisit and reused by actualizarDatos, which depends on it still holding
	 * the sent visit.
	 */
	private VisitasVsatLD mVisit;
	private Trabajos mTrabajo;
	/**
	 * Keys read from the server reply rather than written to the request.
	 */
	private static  String	SUCCESS				="success";
	private static  String	MESSAGE				="message";
	
	/*
	 * #    constantes visita vsatld
	 */
	private static String cinr="cinr";
	/**
	 * JSON keys of the request body; several, such as idTacComplaintForm, images and mobileCode,
	 * are also read back from the reply.
	 */
	private static String sqf="sqf";
	private static String esNo="esNo";
	private static String rssi="rssi";
	private static String bucTxPower="bucTxPower";
	private static String rxStatus="rxStatus";
	private static String txStatus="txStatus";
	private static String softwareStatus="softwareStatus";
	private static String requestDelegateChange="requestDelegateChange";
	private static String tacState="tacState";
	private static String serviceStatus="serviceStatus";
	private static String photovoltaicDc="photovoltaicDc";
	private static String commercialEnergyOnTown="commercialEnergyOnTown";
	private static String customerSign="customerSign";
	private static String powerCompany="powerCompany";
	private static String advertisingMaterialChange="advertisingMaterialChange";
	private static String codForm="codForm";
	private static String customerAddress="customerAddress";
	private static String customerCi="customerCi";
	private static String latitude="latitude";
	private static String longitude="longitude";
	private static String otherTelcoCoverage="otherTelcoCoverage";
	private static String otherTelco="otherTelco";
	private static String noteRemoveEquipment="noteRemoveEquipment";
	private static String tac="tac";
	private static String tacEndDate="tacEndDate";
	private static String idTacComplaintForm="idTacComplaintForm";
	private static String customerMail="customerMail";
	private static String customerName="customerName";
	private static String requestPlaceCallBox="requestPlaceCallBox";
	private static String networkService="networkService";
	private static String tcpAcelerationStatus="tcpAcelerationStatus";
	private static String customerChangeAddress="customerChangeAddress";
	private static String tacObs="tacObs";
	private static String commercialEnergyAc="commercialEnergyAc";
	private static String isp="isp";
	private static String advertisingMaterial="advertisingMaterial";
	private static String latency="latency";
	private static String btsSiteId="btsSiteId";
	
	
	/**
	 * For each relation list the same key names both the array entry and the nested object that
	 * carries the id.
	 */
	private static String failures="failures";
	private static String idFailure="idFailure";

	private static String subFailures="subFailures";
	private static String idSubFailure="idSubFailure";
	
	private static String items="items";
	private static String idTacComplaintFormItem="idTacComplaintFormItem";
	
	/**
	 * Keys of each image entry; pathPhoto holds an object whose name equals the multipart part
	 * name of that file.
	 */
	private static String images="images";
	private static String desPhoto="desPhoto";
	private static String mobileCode="mobileCode";
	private static String pathPhoto="pathPhoto";
	private static String name="name";
	private static String idTacComplaintFormImage="idTacComplaintFormImage";
	
	private static String nonSystemFailures="nonSystemFailures";
	
	private static String idNonSystemFailure="idNonSystemFailure";
	
	private static String resolutionTypes="resolutionTypes";
	private static String idResolutionType="idResolutionType";
	
	private static String subNonServiceFailures="subNonServiceFailures";
	
	private static String idSubNonServiceFailure="idSubNonServiceFailure";
	
	private static String subResolutionTypes="subResolutionTypes";
	private static String idSubResolutionType="idSubResolutionType";
	/**
	 * Extra free-text value added to sub-failure and sub-resolution entries whose catalogue type
	 * field is "text".
	 */
	private static String valueField		="valueField";

	public void setActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	/**
	 * Must be called before building or sending, since the visit and job queries are built from
	 * these ids.
	 */
	public void setVariablesIntalacion(long idVisit, long idTrabajo) {
		this.idVisit = idVisit;
		this.idTrabajo = idTrabajo;
	}



	/**
	 * Marks both ids as unset with -1.
	 */
	public void reset() {
		this.idVisit = -1;
		this.idTrabajo = -1;
	}
	/**
	 * Returns the request JSON as text, or null when a database or JSON step fails, since sw
	 * becomes true only after the last section is added. As a side effect it refills
	 * rutasNombresFotos and loads mVisit and mTrabajo. It opens its own database connection and
	 * closes it in finally on every path.
	 */
	public String contrirJsonVisit() {
		VivaATT_DB data = new VivaATT_DB(mActivity);
		boolean sw=false;
		try {
			data.connect();
			mVisit = data.selectFirst(VisitasVsatLD.class,
					new Condition("idVisitaVsatLD=" +idVisit ));
			mTrabajo = data.selectFirst(Trabajos.class,
					new Condition("id_trabajo=" + idTrabajo));
			// Photos and all relation rows below are selected by the visit's own job id, not by
			// the idTrabajo field used for the job query.
			listFoto =data.select(Fotografias.class, new Condition("idTrab="+mVisit.getIdTrabajo()));
			Gson json= new Gson();
			rutasNombresFotos= new ArrayList<EntRutaNombre>();
			// The signature bitmap is saved through UtilImage.grabarFirma before the payload is
			// built; the images section later adds an upload entry with path Conexion.FIRMA_JPG
			// for it.
			if (mVisit.isFirmaCliente()) {
				UtilImage.grabarFirma(mVisit.getBmFirmaCliente());
			}
			
				try {
					jsonSend = new JSONObject();
					
					jsonSend.put(sqf, mVisit.getSqf());
					jsonSend.put(esNo, mVisit.getEs_no());
					jsonSend.put(bucTxPower, mVisit.getBuc_rx_power());
					jsonSend.put(rxStatus, mVisit.getRx_status());
					jsonSend.put(txStatus, mVisit.getTx_status());

					jsonSend.put(softwareStatus, mVisit.getSoft_status());
					jsonSend.put(serviceStatus, mVisit.getService_status());
					jsonSend.put(tcpAcelerationStatus, mVisit.getTcp_aceleration_status());
					
					jsonSend.put(tacObs,mVisit.getComentario());
					
					// A photovoltaic visit sends photovoltaicDc=true and commercialEnergyOnTown,
					// plus powerCompany only when local commercial energy exists. Any other visit
					// sends only commercialEnergyAc=true.
					if(mVisit.isFotovolcaita()){
						jsonSend.put(photovoltaicDc, true);
						jsonSend.put(commercialEnergyOnTown, mVisit.isEnergiaComercialLocalidad());
						if(mVisit.isEnergiaComercialLocalidad()){
							jsonSend.put(powerCompany,mVisit.getNombreEmpresa());
							}
					}else
						{
						jsonSend.put(commercialEnergyAc,true);
						} 
					jsonSend.put(advertisingMaterial, mVisit.isExistenCartillaMaterial());
					// advertisingMaterialChange is sent only when the advertising material is
					// reported missing.
					if(!mVisit.isExistenCartillaMaterial()){	
					jsonSend.put(advertisingMaterialChange,mVisit.isReemplazo());
					}
				jsonSend.put(codForm, mTrabajo.getCodForm());
				jsonSend.put(customerAddress, mTrabajo.getCustomerAddress());
				jsonSend.put(customerCi, mVisit.getCiCliente());
				jsonSend.put(customerMail, mVisit.getCorreoCliente());
				jsonSend.put(customerName, mVisit.getNombreCliente());
				
				// With a captured signature customerSign is "Si", otherwise the description text
				// of the missing signature is sent.
				if (!mVisit.isFirmaCliente()) {
					jsonSend.put(customerSign, mVisit.getDesFirma());
				}else{jsonSend.put(customerSign, "Si");}
				
				jsonSend.put(latitude, mVisit.getLatitud());
				jsonSend.put(longitude, mVisit.getLongitud());
				jsonSend.put(otherTelcoCoverage, mVisit.isOtrosOperadores());
				// otherTelco and noteRemoveEquipment appear only when other operators were
				// reported.
				if (mVisit.isOtrosOperadores()) {
					jsonSend.put(otherTelco, mVisit.getNombresOperadores());
					jsonSend.put(noteRemoveEquipment, mVisit.isSeDejoNota());
				}
				jsonSend.put(requestDelegateChange, mVisit.isCambioDelegado());
				jsonSend.put(requestPlaceCallBox, mVisit.isCambioCabina());
				jsonSend.put(tac, mTrabajo.getTac());
				jsonSend.put(tacEndDate, mVisit.getFechaFinalizacion());
				
				// The request always reports the TAC state as FINALIZADO, while actualizarDatos
				// uses isFinalizado to choose the local state.
				jsonSend.put(tacState,TipoFin.FINALIZADO.name());

				// The server id is sent only when an earlier send stored it through
				// actualizarDatos.
				if (mTrabajo.isEnviadoWS()) {
					jsonSend.put(idTacComplaintForm, mTrabajo.getIdWS());
				}
				//seccion de failures
					JSONArray jArray= new JSONArray(); 
					
				// Each failure becomes a nested entry: failure id 7 gives
				// {"idFailure":{"idFailure":7}}.
				List<RelTipoFalla> list_rel=data.select(RelTipoFalla.class, new Condition("idTrabajo="+mVisit.getIdTrabajo()));
				for (RelTipoFalla rel : list_rel) {
					JSONObject jObjH = new JSONObject();
					jObjH.put(idFailure, rel.getIdFailure());
					JSONObject jObjP = new JSONObject();
					jObjP.put(idFailure, jObjH);
					Fallas falla= data.selectFirst(Fallas.class, new Condition("id_failure="+rel.getIdFailure()));
					if (falla != null) {
						if (falla.isOtherField()) {
							
						}
					}
					
					jArray.put(jObjP);
					
				}
				jsonSend.put(failures, jArray);
				//seccion subFailures;
				jArray= new JSONArray(); 
				
				// Sub-failures use the same nesting and gain valueField when the catalogue row's
				// type is "text", e.g. {"idSubFailure":{"idSubFailure":3},"valueField":"label"}.
				List<RelSubTipoFalla> lista_subFalla=data.select(RelSubTipoFalla.class, new Condition("idTrabajo="+mVisit.getIdTrabajo()));
				for (RelSubTipoFalla rel : lista_subFalla) {
					JSONObject jObjH = new JSONObject();
					jObjH.put(idSubFailure, rel.getIdSubFailure());
					JSONObject jObjP = new JSONObject();
					jObjP.put(idSubFailure, jObjH);
					Log.i("rel", rel.toString());
					SubFallas subFallas= data.selectFirst(SubFallas.class, new Condition("idSubFailure="+rel.getIdSubFailure()));
					
					
					
					// A missing catalogue row leaves the entry without valueField instead of
					// failing.
					if (subFallas != null && subFallas.getTypeField().equals("text")) {
						jObjP.put(valueField, rel.getLabelField());
					}
					
					
					jArray.put(jObjP);
					
				}
				jsonSend.put(subFailures, jArray);
				//seccion resolucionType;
				jArray= new JSONArray(); 
				
				// Resolution types use the nested shape with no value field.
				List<RelTipoResolucion> listRelResolution=data.select(RelTipoResolucion.class, new Condition("idTrabajo="+mVisit.getIdTrabajo()));
				for (RelTipoResolucion relResolution : listRelResolution) {
					JSONObject jObjH = new JSONObject();
					jObjH.put(idResolutionType, relResolution.getIdResolucion());
					JSONObject jObjP = new JSONObject();
					jObjP.put(idResolutionType, jObjH);
					jArray.put(jObjP);
				}
				jsonSend.put(resolutionTypes, jArray);
				//seccion de subResolucionType
				
				
				jArray= new JSONArray();
				// Sub-resolutions follow the sub-failure rule, with the catalogue looked up by
				// idSubResolutionType.
				List<RelSubResolucion> lista_subResolucion=data.select(RelSubResolucion.class,
						new Condition("idTrabajo="+mVisit.getIdTrabajo()));
				for (RelSubResolucion rel : lista_subResolucion) {
					JSONObject jObjH = new JSONObject();
					jObjH.put(idSubResolutionType, rel.getIdSubResolucion());
					JSONObject jObjP = new JSONObject();
					jObjP.put(idSubResolutionType, jObjH);
					Log.i("rel", rel.toString());
					SubResolucion subResolucion= data.selectFirst(SubResolucion.class,
							new Condition("idSubResolutionType="+rel.getIdSubResolucion()));
					if (subResolucion != null && subResolucion.getTypeField().equals("text")) {
						jObjP.put(valueField, rel.getLabelField());
					}
					
					jArray.put(jObjP);
					
				}
				jsonSend.put(subResolutionTypes, jArray);
				
				//partes el equipo
				JSONArray jsArray= new JSONArray();
				List<RelPartesEquipo> listaRel=data.select(RelPartesEquipo.class,
						new Condition("idTrabajo="+mVisit.getIdTrabajo()));
				
				JSONObject jObjA = new JSONObject();
				
				JSONObject jObjB = new JSONObject();
				
				jArray= new JSONArray();
				// Each photo entry carries its comment, mobile code, the pathPhoto name, and its
				// server id when already sent. The entry and its upload pair are added only when
				// the file exists, so every listed image has a matching file part named by its
				// mobile code.
				for (Fotografias foto : listFoto) {
					JSONObject jFoto = new JSONObject();
					JSONObject jName = new JSONObject();
					jFoto.put(desPhoto, foto.getComment());
					jFoto.put(mobileCode, foto.getMobileCode());
					jName.put(name, foto.getMobileCode());
					
					jFoto.put(pathPhoto,jName);
					if (foto.isEnviadoWS()) {
						jFoto.put(idTacComplaintFormImage, foto.getIdFotoWS());
					}
					EntRutaNombre ent_ruta_nombre= new EntRutaNombre(foto.getRutaFoto(),foto.getMobileCode());
					File file=new File(foto.getRutaFoto());
					if (file.exists()) {
						jArray.put(jFoto);
						rutasNombresFotos.add(ent_ruta_nombre);
					}
				}
				// The signature entry uses Conexion.FIRMA_CLIENTE as mobile code and part name,
				// and its upload path Conexion.FIRMA_JPG is added without an existence check.
				if (mVisit.isFirmaCliente()) {
					JSONObject jFoto = new JSONObject();
					JSONObject jName = new JSONObject();
					jFoto.put(desPhoto, "firma_cliente.jpg");
					jFoto.put(mobileCode, Conexion.FIRMA_CLIENTE);
					if (mVisit.isFirmaEnviadoWS()) {
						jFoto.put(idTacComplaintFormImage, mVisit.getIdFirmaWS());
					}
					jName.put(name,  Conexion.FIRMA_CLIENTE);
					jFoto.put(pathPhoto,jName);
					
					jArray.put(jFoto);
					EntRutaNombre ent_ruta_nombre= new EntRutaNombre(Conexion.FIRMA_JPG, Conexion.FIRMA_CLIENTE);
					rutasNombresFotos.add(ent_ruta_nombre);
				}
				jsonSend.put(images, jArray);
				// Reached only when every section was added without an exception.
				sw=true;
				} catch (JSONException e) {
					e.printStackTrace();
			}
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			cerrar(data);
		}
		
		// Any earlier exception leaves sw false and yields null, which doInBackground turns into
		// ERROR.
		if (sw!=true) {
			return null;
		}
		Log.i("jsonAcabado", jsonSend.toString());
		return jsonSend.toString();
	}

	/**
	 * Shows the progress dialog first. Every path that does not start the task closes the dialog
	 * itself and reports SIN_INTERNET or SIN_SESSION at once. Otherwise the task closes the dialog
	 * when it finishes. The stored session id is copied into the static
	 * Conexion.ID_SESSION_USUARIO, which later supplies the request cookie.
	 */
	public void executeEnvio(Activity mActivity,
			OnListenerTrabajoEnviado listener) {
		tipoMensaje = TipoMensaje.NULO;
		this.mListenerEnviado = listener;
		mListenerDialog = new OnDialogListener() {
			// Evento Cancelar
			@Override
			public void onCancel() {
				// Cancelling stops the task, closes the dialog and reports CANCELADO directly to
				// the listener.
				if (asyncTask != null) {
					asyncTask.cancel(true);
				}
				mDialogProgress.cancel();
				tipoMensaje = TipoMensaje.CANCELADO;
				mListenerEnviado.onEnviado(tipoMensaje);
			}
		};

		// Dialog
		mDialogProgress = new DialogProgressCustom(mActivity,
				R.drawable.ic_progress, true, mActivity.getResources()
						.getString(R.string.enviando_espere), mListenerDialog);
		mDialogProgress.show();
		if (VerificarInternet.verificaConexion(mActivity, true)) {
			// en caso de tener id
			Conexion.ID_SESSION_USUARIO = UtilUsuario
					.recuperarIdSession(mActivity);
			// An empty stored session means no request is attempted.
			if (!Conexion.ID_SESSION_USUARIO.equals("")) {
				// conectar con el servicio
				asyncTask = new AsyncTask<String, Void, TipoMensaje>() {
					@Override
					protected void onPreExecute() {
						jsAuditoria = contrirJsonVisit();
					}

					@Override
					protected TipoMensaje doInBackground(String... params) {
						Log.i("Joson DINBA", "OK");
						// A failed build ends the task as ERROR without any network call.
						if (jsAuditoria == null) {
							tipoMensaje = TipoMensaje.ERROR;
							return tipoMensaje;
						}

						String charset = "UTF-8";
						String cookie = Conexion.ID_SESSION_USUARIO;
						// The URL is the base address plus the endpoint, a separator and a
						// mobile-date parameter holding the current date with its spaces replaced.
						String requestURL = Conexion.DIRECCION_URL
								+ Conexion.ENVIAR_VISITA_LD_VSAT
								+ Conexion.str_COM + Conexion.MOBILE_DATE
								+ UtilFecha.reemplazarSpace(UtilFecha
										.fechaActual_ws());

						MultipartUtility entity = new MultipartUtility(
								requestURL, charset, cookie);
						// Missing files are only logged here and still handed to addFilePart; an
						// IOException while adding any part ends the task as ERROR.
						for (EntRutaNombre ruta : rutasNombresFotos) {
							File uploadFile1 = new File(ruta.getRuta());
							
							
							if (uploadFile1.exists()) {
								Log.i("rutafoto", ruta.getRuta());
							} else {
								Log.i("rutafoto", "no existe");
							}

							try {
								entity.addFilePart(ruta.getNombre(),
										uploadFile1);
								Log.i("nombrefoto", ruta.getNombre());
								

							} catch (IOException e) {
								e.printStackTrace();
								tipoMensaje = TipoMensaje.ERROR;
								return tipoMensaje;
							}
						}
						// The JSON goes in the form field "json" after all file parts.
						entity.addFormField("json", jsAuditoria);
						try {

							String res = entity.finish();
							System.out.println("------------------------res "
									+ res);
							// A null reply becomes ERROR and the fixed session string becomes
							// SIN_SESSION. Any other reply is parsed as JSON, and a reply without
							// success counts as successful. success=false gives ENVIADO_ERROR with
							// the server message in Conexion.MENSAJE_ERROR.
							if (res != null
									&& !res.equals("Sesi\ufffdn inv\ufffdlida")) {
								System.out.println("SERVER REPLIED:");
								System.out.println(res);
								try {
									JSONObject jObjet = new JSONObject(res);
									boolean successreps = true;
									if(jObjet.has(SUCCESS)){
										successreps=jObjet.getBoolean(SUCCESS);
									}
									if (!successreps) {
										tipoMensaje = TipoMensaje.ENVIADO_ERROR;
										Conexion.MENSAJE_ERROR = jObjet
												.getString(MESSAGE);
									} else {
										// Sets AUDITADO or ENVIADO_ERROR_UPDATE_DB; a
										// JSONException thrown inside it, such as a missing
										// idTacComplaintForm, falls to the catch below and becomes
										// ENVIADO_ERROR.
										actualizarDatos(jObjet);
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
							// A failure while finishing the request is reported as ERROR_TIEMPO.
							tipoMensaje = TipoMensaje.ERROR_TIEMPO;
						}
						return tipoMensaje;
					}

					@Override
					protected void onPostExecute(TipoMensaje result) {
						// Reads the outcome from the shared field rather than result, sleeping in
						// 100 ms steps while it is still NULO.
						while (tipoMensaje == TipoMensaje.NULO) {
							try {
								Thread.sleep(100);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Log.i("Joson POST", "OK");
						// The listener is told before the dialog is closed.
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
	 * Sends the same multipart request as the background task but with the given JSON. It does not
	 * check whether files exist, lets IOException propagate and only prints the reply. It uploads
	 * whatever rutasNombresFotos holds, so contrirJsonVisit must have run first.
	 */
	public void sendData(String json) throws IOException {
		String charset = "UTF-8";
		String cookie = Conexion.ID_SESSION_USUARIO;
		String requestURL = Conexion.DIRECCION_URL
				+ Conexion.ENVIAR_VISITA_LD_VSAT + Conexion.str_COM
				+ Conexion.MOBILE_DATE
				+ UtilFecha.reemplazarSpace(UtilFecha.fechaActual_ws());

		MultipartUtility entity = new MultipartUtility(requestURL, charset,
				cookie);
		for (EntRutaNombre ruta : rutasNombresFotos) {
			File uploadFile1 = new File(ruta.getRuta());
			Log.i("datos de imagen", ruta.getRuta() + "*****" + ruta.getNombre());
			entity.addFilePart(ruta.getNombre(), uploadFile1);
		}
		entity.addFormField("json", json);

		String res = entity.finish();
		System.out.println("------------------------res " + res);
	}

	/**
	 * Applies a successful reply to the database. The job is marked FINALIZADO or RECHAZADO,
	 * stored as both ordinal and name, and gets the server id. Each returned image is matched by
	 * mobile code to a photo row or to the signature. Database errors become
	 * ENVIADO_ERROR_UPDATE_DB, while JSONException propagates to doInBackground.
	 */
	private void actualizarDatos(JSONObject jObjet) throws JSONException {
		VivaATT_DB data = new VivaATT_DB(mActivity);
		try {
			data.connect();
			// The job is reloaded by the visit's job id but saved below with the idTrabajo field.
			mTrabajo = data.selectFirst(Trabajos.class,
					new Condition("id_trabajo=" + mVisit.getIdTrabajo()));
			if (mVisit.isFinalizado()) {
				mTrabajo.setEstadoTrab(EstadoForm.FINALIZADO.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.FINALIZADO.name());
			} else {// cuando no esta finalizado
				mTrabajo.setEstadoTrab(EstadoForm.RECHAZADO.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.RECHAZADO.name());
			}
			
			// actualizar el setIdWS
			mTrabajo.setEnviadoWS(true);
			// getLong throws when the reply lacks the id, which aborts before the job row is
			// saved.
			mTrabajo.setIdWS(jObjet.getLong(idTacComplaintForm));
			Class c=Fotografias.class;
			if (jObjet.has(images)) {
				JSONArray jArray= jObjet.getJSONArray(images);
				for (int index = 0; index < jArray.length(); index++) {
				
				JSONObject jObjetItem = jArray.getJSONObject(index);
				String codigo_mobile= jObjetItem.getString(mobileCode);
				// Single quotes are doubled so the code fits inside the SQL literal: ab'c becomes
				// 'ab''c'.
				String condicionMobile = "mobileCode='" + codigo_mobile.replace("'", "''") + "'";
				Fotografias foto =(Fotografias) data.selectFirst(c, new Condition(condicionMobile));
				if (foto != null) {
					foto.setEnviadoWS(true);
					foto.setIdFotoWS(jObjetItem.getLong(idTacComplaintFormImage));
					data.update(foto, new Condition(condicionMobile));
				}else if (jObjetItem.getString(mobileCode).equals(Conexion.FIRMA_CLIENTE)) {
					mVisit.setFirmaEnviadoWS(true);
					mVisit.setIdFirmaWS(jObjetItem.getLong(idTacComplaintFormImage));
					data.update(mVisit, new Condition("idVisitaVsatLD=" + idVisit));
					Log.i(Conexion.FIRMA_CLIENTE, "ok");
				}
				
				
			}
			}
			
			data.update(mTrabajo, new Condition("id_trabajo=" + idTrabajo));
			Log.i("mtrabajo_actual", mTrabajo.toString());
			// The saved signature file is deleted only after all updates have succeeded.
			UtilImage.borrarFirma();
			tipoMensaje = TipoMensaje.AUDITADO;
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
			tipoMensaje = TipoMensaje.ENVIADO_ERROR_UPDATE_DB;
		} finally {
			cerrar(data);
		}

	}

	/**
	 * Close errors are printed and swallowed so they cannot replace the result already decided.
	 */
	private void cerrar(VivaATT_DB data) {
		try {
			data.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
