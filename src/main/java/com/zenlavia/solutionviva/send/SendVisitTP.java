/*
 * Builds the JSON report for one technician visit and uploads it with its photos and the
 * customer's signature as a multipart request, then applies the server's reply to the local
 * database. The caller first sets the activity and the visit and job ids. contrirJsonVisit then
 * reads the visit, job, photos, devices and fault relations and fills jsonSend and
 * rutasNombresFotos. executeEnvio runs that build before a background upload, and the tipoMensaje
 * outcome goes back through OnListenerTrabajoEnviado. On a successful reply, actualizarDatos
 * records the server ids on the job, devices, photos and signature.
 */
package com.zenlavia.solutionviva.send;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.util.Log;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EquiposCabinas;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.Fallas;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.RelPartesEquipo;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.RelSubTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoEvenoAjeno;
import com.zenlavia.solutionviva.database.RelTipoFalla;
import com.zenlavia.solutionviva.database.SubEventosAjenos;
import com.zenlavia.solutionviva.database.SubFallas;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VisitasTP;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendVisitTP {

	/**
	 * Row keys that contrirJsonVisit uses to load the visit and the job, set by
	 * setVariablesIntalacion and set to -1 by reset.
	 */
	private long idVisitTP;
	private long idTrabajo;
	private Activity mActivity;
	/**
	 * Loaded by contrirJsonVisit and used again by actualizarDatos after the reply, so the build
	 * must run before any reply is handled.
	 */
	private VisitasTP mVisitTP;
	private Trabajos mTrabajo;
	private OnListenerTrabajoEnviado mListenerEnviado;
	private DialogProgressCustom mDialogProgress;
	private OnDialogListener mListenerDialog;
	/**
	 * Outcome of the current send, shared by the UI thread and the background thread; NULO means
	 * no outcome has been set yet.
	 */
	private TipoMensaje tipoMensaje;
	private List<EquiposCabinas> lEquipo;
	private JSONObject jsonSend;
	private List<Fotografias> listFoto;
	/**
	 * JSON text built in onPreExecute and read in doInBackground; null means the build failed.
	 */
	private String jsAuditoria;
	/**
	 * Kept so the progress dialog's cancel callback can stop the upload.
	 */
	private AsyncTask<String, Void, TipoMensaje> asyncTask;
	/**
	 * File path and part name pairs to upload, rebuilt on each contrirJsonVisit; it holds only
	 * photos whose file exists, plus the signature when there is one.
	 */
	public List<EntRutaNombre> rutasNombresFotos;

	/**
	 * JSON field names shared by the request and the reply, so renaming one changes the wire
	 * format on both sides.
	 */
	private static String COD_TIPO_PUNTO = "typeTpInstall";
	private static String COD_TRASLADO = "transferInstall";
	private static String COD_FECHA_FIN = "tacEndDate";
	private static String COD_TIPO_FIN = "tacState";
	private static String COD_CLIENTE_NO_ENCONTRADO = "rejectCustomerNotFound";
	private static String COD_DIRECCION_ERRONEA = "rejectWrongAddress";
	private static String COD_SIN_CONDICIONES = "rejectNotCondition";
	private static String COD_NO_SE_PUDO_INSTALAR = "rejectNotInstalled";

	private static String COD_DES_FOTO = "desPhoto";
	private static String COD_MOBILE_CODE = "mobileCode";
	private static String COD_PATH_FOTO = "pathPhoto";
	private static String COD_NAME = "name";
	private static String COD_CLIENTE_NAME = "customerName";
	private static String COD_CLIENTE_CI = "customerCi";

	private static String COD_IMEI = "imei";
	private static String COD_SERIAL = "serial";
	private static String COD_SIM = "sim";

	private static String idTacComplaintForm = "idTacComplaintForm";
	private static String idTacComplaintFormItem = "idTacComplaintFormItem";
	private static String idTacComplaintFormImage = "idTacComplaintFormImage";
	private static String codForm = "codForm";
	private static String tac = "tac";
	private static String tacEndDate = "tacEndDate";
	private static String longitude = "longitude";
	private static String latitude = "latitude";
	private static String rssi = "rssi";
	private static String btsSiteId = "btsSiteId";
	private static String otherFailure = "otherFailure";
	private static String idEquipment = "idEquipment";
	private static String warranty = "warranty";
	private static String quantity = "quantity";
	private static String equipments = "equipments";
	private static String items = "items";
	private static String failures = "failures";
	private static String images = "images";
	private static String idFailure = "idFailure";
	private static String bonus = "bonus";
	private static String tacFailureCab = "tacFailureCab";
	private static String tacSchedule = "tacSchedule";
	private static String tacWorkingCab = "tacWorkingCab";
	private static String telpuCredit = "telpuCredit";
	private static String changeAddress = "changeAddress";
	private static String customerMail = "customerMail";
	private static String customerCi = "customerCi";
	private static String customerName = "customerName";
	private static String customerSign = "customerSign";
	private static String idNonSystemFailure = "idNonSystemFailure";
	private static String nonSystemFailures = "nonSystemFailures";
	private static String description = "description";
	private static String leave = "leave";
	private static String subFailures = "subFailures";
	private static String idSubFailure = "idSubFailure";
	private static String audEnabled = "audEnabled";
	private static String valueField = "valueField";
	private static String subNonServiceFailures = "subNonServiceFailures";
	private static String idSubNonServiceFailure = "idSubNonServiceFailure";

	/**
	 * Reply fields: a missing success field counts as success, and message is read only when
	 * success is false.
	 */
	private static String SUCCESS = "success";
	private static String MESSAGE = "message";

	public void setActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	/**
	 * Must be called before contrirJsonVisit, because the visit and job queries use these ids.
	 */
	public void setVariablesIntalacion(long idVisitTP, long idTrabajo) {
		this.idVisitTP = idVisitTP;
		this.idTrabajo = idTrabajo;
	}

	public void reset() {
		idVisitTP = -1;
		idTrabajo = -1;
	}

	/**
	 * Returns null when a database or JSON step fails, and the connection is closed in every case;
	 * on success it also writes the JSON to a file through grabar. For example, a finished visit
	 * produces equipments, items, cabin counts and images, while a rejected one produces images
	 * and the non-system failure arrays instead.
	 */
	public String contrirJsonVisit() {
		VivaATT_DB data = new VivaATT_DB(mActivity);
		boolean send = false;
		try {
			data.connect();
			mVisitTP = data.selectFirst(VisitasTP.class, new Condition("idVisitTP=" + idVisitTP));
			mTrabajo = data.selectFirst(Trabajos.class, new Condition("id_trabajo=" + idTrabajo));
			listFoto = data.select(Fotografias.class, new Condition("idTrab=" + mVisitTP.getIdTrab()));
			lEquipo = data.select(EquiposCabinas.class, new Condition("idTrabajo=" + mTrabajo.getId_trabajo()));
			Log.i("Cantidad de Equip",""+lEquipo.size());
			Gson gson = new Gson();
			rutasNombresFotos = new ArrayList<EntRutaNombre>();
			try {
				// The signature is saved before the JSON is built, because its image path is later
				// added to the upload list.
				if (mVisitTP.isFirmaCliente()) {
					UtilImage.grabarFirma(mVisitTP.getFirmaImage());
				}
				jsonSend = new JSONObject();
				
				jsonSend.put(codForm, mTrabajo.getCodForm());
				jsonSend.put(tac, mTrabajo.getTac());
				jsonSend.put(tacEndDate, mVisitTP.getFechaFinalizacion());
				// Both coordinates are stored as text and parsed here, so a non-numeric value
				// throws NumberFormatException, which neither catch below handles.
				jsonSend.put(longitude, Double.parseDouble(mVisitTP.getLog()));
				jsonSend.put(latitude, Double.parseDouble(mVisitTP.getLan()));
				
				// An empty reading, the Conexion default and -200 all send 0. Any other reading
				// has its last three characters cut off before parsing, so the part left must be
				// numeric.
				if (!mVisitTP.getNivelSen().equals("") && !mVisitTP.getNivelSen().equals(Conexion.DEFAULT_SEN) && !mVisitTP.getNivelSen().equals("-200")) {
					jsonSend.put(rssi, Double.parseDouble(mVisitTP.getNivelSen().substring(0, mVisitTP.getNivelSen().length()-3)));
				}else{
					jsonSend.put(rssi, 0);
				}
				if (!mVisitTP.getRadBase().equals("")) {
					jsonSend.put(btsSiteId, mVisitTP.getRadBase());
				}else{
					jsonSend.put(btsSiteId,"");
				}
				
				

				// With a null value, org.json's put removes the key, so a first send has no
				// idTacComplaintForm, and a resend carries the id the server returned earlier.
				if (!mTrabajo.isEnviadoWS()) {
					jsonSend.put(idTacComplaintForm, null);
				} else {
					jsonSend.put(idTacComplaintForm, mTrabajo.getIdWS());
				}
				jsonSend.put(COD_CLIENTE_NAME, mVisitTP.getNomCliente());
				jsonSend.put(COD_CLIENTE_CI, mVisitTP.getCiCliente());

				// ARMANDO FAILURES
				JSONObject jObjP, jObjH;
				JSONArray jArray;
				jObjH = new JSONObject();
				jObjP = new JSONObject();
				jArray = new JSONArray();
				// Each failure is nested as an object holding its own key; for example id 7
				// becomes {"idFailure":{"idFailure":7}}.
				List<RelTipoFalla> list_rel = data.select(RelTipoFalla.class, new Condition("idTrabajo=" + mVisitTP.getIdTrab()));
				for (RelTipoFalla rel : list_rel) {
					jObjH = new JSONObject();
					jObjH.put(idFailure, rel.getIdFailure());
					jObjP = new JSONObject();
					jObjP.put(idFailure, jObjH);
					Fallas falla = data.selectFirst(Fallas.class, new Condition("id_failure=" + rel.getIdFailure()));
					if (falla != null) {
						if (falla.isOtherField()) {
						}
					}
					jArray.put(jObjP);
				}
				jsonSend.put(failures, jArray);

				// ARMANDO SUBFAILURES
				JSONObject jObjSub;
				JSONArray jArraySub;
				jArraySub = new JSONArray();
				// Sub-failures use the same nesting and always carry the relation's label as
				// valueField, even when the label is empty.
				List<RelSubTipoFalla> lista_subFalla = data.select(RelSubTipoFalla.class, new Condition("idTrabajo=" + mVisitTP.getIdTrab()));
				for (RelSubTipoFalla rel : lista_subFalla) {
					jObjH = new JSONObject();
					// TODO VER BIEN ESTO
					jObjH.put(idSubFailure, rel.getIdSubFailure());
					jObjSub = new JSONObject();
					jObjSub.put(idSubFailure, jObjH);
					Log.i("rel", rel.toString());

					// Logs every SubFallas row for each relation; this does not change the JSON.
					List<SubFallas> listsubF = data.select(SubFallas.class);
					for (SubFallas fallas : listsubF) {
						Log.i("sunres", fallas.toString());
						
					}
					SubFallas fallas = data.selectFirst(SubFallas.class, new Condition("idSubFailure=" + rel.getIdSubFailure()));
					jObjSub.put(valueField, rel.getLabelField());
					jArraySub.put(jObjSub);
				}
				jsonSend.put(subFailures, jArraySub);
				// ASIGNANDO ESTADO FINAL
				if (mVisitTP.isFinalizado()) {
					jsonSend.put(COD_TIPO_FIN, TipoFin.FINALIZADO.name());
					// ARMANDO PARTES
					jArray = new JSONArray();

					List<RelPartesEquipo> lista_partes_garantia = data.select(RelPartesEquipo.class, new Condition("idVisitTP=" + mVisitTP.getIdVisitTP()));

					for (RelPartesEquipo rel : lista_partes_garantia) {
						jObjH = new JSONObject();
						jObjH.put(idEquipment, rel.getIdEquipment());
						jObjP = new JSONObject();
						jObjP.put(idEquipment, jObjH);
						jObjP.put(warranty, rel.isWarranty());
						jObjP.put(quantity, rel.getCantidad());
						// bonus is added only when the part's type equals the localized bonificado
						// string, so for other parts the key is missing, not false.
						if (rel.getTipo().equals(mActivity.getResources().getString(R.string.bonificado))) {
							jObjP.put(bonus, true);
						}
						jArray.put(jObjP);
					}
					// REGISTRANDO EN EL JSON
					jsonSend.put(equipments, jArray);
					// ASIGNANDO ITEMS
					jArray = new JSONArray();
					// Only devices not yet accepted by the server are sent, so a resend does not
					// send items again after their ids were stored.
					for (EquiposCabinas equipo : lEquipo) {
						if (!equipo.isEnviadoWS()) {
							JSONObject jName = new JSONObject();
							jName.put(COD_MOBILE_CODE, equipo.getIdEquipo());

							jName.put(COD_SERIAL, equipo.getSerial());

							jName.put(COD_IMEI, equipo.getImei());

							jName.put(COD_SIM, equipo.getSim());

							jName.put(description, equipo.getDescripcionFalla());

							jName.put("ide", equipo.getSerial());
							// leave is the inverse of isSeRecoge: a device to be picked up is sent
							// with leave=false.
							if (equipo.isSeRecoge()) {
								jName.put(leave, false);
							} else {
								jName.put(leave, true);
							}
							if (equipo.isEnviadoWS()) {
								jName.put(idTacComplaintFormItem, equipo.getIdEquipo());
							}
							jArray.put(jName);
						}

					}
					// AGREGANDO ITEMS
					jsonSend.put(items, jArray);
					// AGREGANDO CANTIRAD CABINAS
					jsonSend.put(tacFailureCab, mVisitTP.getNumCabFalla());
					jsonSend.put(tacWorkingCab, mVisitTP.getNumCabSinFalla());
					jsonSend.put(tacWorkingCab, mVisitTP.getNumCabSinFalla());
					jsonSend.put(tacSchedule, mVisitTP.isMantenimientoRutina());

					// AGREGANDO TELPUCREDITO
					jsonSend.put(telpuCredit, mVisitTP.isCredito());
					jsonSend.put(changeAddress, mVisitTP.isDireccionActual());

					// ARMANDO FOTOS
					jArray = new JSONArray();
					// A photo goes into the JSON and into the upload list only if its file still
					// exists, so each image entry matches a file part named by its mobile code.
					for (Fotografias foto : listFoto) {
						JSONObject jFoto = new JSONObject();
						JSONObject jName = new JSONObject();
						jFoto.put(COD_DES_FOTO, foto.getComment());
						jFoto.put(COD_MOBILE_CODE, foto.getMobileCode());
						jName.put(COD_NAME, foto.getMobileCode());
						jFoto.put(COD_PATH_FOTO, jName);
						// Photos already accepted carry their server id so that the server can
						// match them instead of creating new ones.
						if (foto.isEnviadoWS()) {
							jFoto.put(idTacComplaintFormImage, foto.getIdFotoWS());
						}
						EntRutaNombre ent_ruta_nombre = new EntRutaNombre(foto.getRutaFoto(), foto.getMobileCode());
						File file = new File(foto.getRutaFoto());
						if (file.exists()) {
							jArray.put(jFoto);
							rutasNombresFotos.add(ent_ruta_nombre);
						}
					}
					// AGREGAR FIRMA DEL CLIENTE
					if (mVisitTP.isFirmaCliente()) {
						JSONObject jFoto = new JSONObject();
						JSONObject jName = new JSONObject();
						jFoto.put(COD_DES_FOTO, "firma_cliente.jpg");
						jFoto.put(COD_MOBILE_CODE, Conexion.FIRMA_CLIENTE);
						if (mVisitTP.isEnvioFirmaWS()) {
							jFoto.put(idTacComplaintFormImage, mVisitTP.getIdFirmaWS());
						}
						jName.put(COD_NAME, "firma_cliente");
						jFoto.put(COD_PATH_FOTO, jName);
						jArray.put(jFoto);
						EntRutaNombre ent_ruta_nombre = new EntRutaNombre(Conexion.FIRMA_JPG, Conexion.FIRMA_CLIENTE);
						rutasNombresFotos.add(ent_ruta_nombre);
					}
					jsonSend.put(images, jArray);
					jsonSend.put(customerName, mVisitTP.getNomCliente());
					jsonSend.put(customerCi, mVisitTP.getCiCliente());
					jsonSend.put(customerMail, mVisitTP.getCorreo());
					// customerSign holds either the reason for not signing or a fixed yes text
					// when there is a signature.
					if (!mVisitTP.isFirmaCliente()) {
						jsonSend.put(customerSign, mVisitTP.getDesNoFirma());
					} else {
						jsonSend.put(customerSign, "Si");
					}
				} else {
					// In the rejected branch the rejection state is sent with the customer data
					// and images, but with no equipments or items.
					jsonSend.put(changeAddress, mVisitTP.isDireccionActual());
					jsonSend.put(COD_TIPO_FIN, TipoFin.RECHAZADO.name());

					jsonSend.put(customerName, mVisitTP.getNomCliente());
					jsonSend.put(customerCi, mVisitTP.getCiCliente());
					jsonSend.put(customerMail, mVisitTP.getCorreo());
					if (!mVisitTP.isFirmaCliente()) {
						jsonSend.put(customerSign, mVisitTP.getDesNoFirma());
					} else {
						jsonSend.put(customerSign, "Si");
					}
					JSONArray jaFotos = new JSONArray();
					// Same photo rule as the finished branch: a photo whose file is missing is
					// left out of both the JSON and the upload list.
					for (Fotografias foto : listFoto) {
						JSONObject jFoto = new JSONObject();
						JSONObject jName = new JSONObject();
						jFoto.put(COD_DES_FOTO, foto.getComment());
						jFoto.put(COD_MOBILE_CODE, foto.getMobileCode());
						jName.put(COD_NAME, foto.getMobileCode());
						jFoto.put(COD_PATH_FOTO, jName);
						if (foto.isEnviadoWS()) {
							jFoto.put(idTacComplaintFormImage, foto.getIdFotoWS());
						}
						EntRutaNombre ent_ruta_nombre = new EntRutaNombre(foto.getRutaFoto(), foto.getMobileCode());
						File file = new File(foto.getRutaFoto());
						if (file.exists()) {
							jaFotos.put(jFoto);
							rutasNombresFotos.add(ent_ruta_nombre);
						}
					}
					// AGREGAR FIRMA DEL CLIENTE
					if (mVisitTP.isFirmaCliente()) {
						JSONObject jFoto = new JSONObject();
						JSONObject jName = new JSONObject();
						jFoto.put(COD_DES_FOTO, "firma_cliente.jpg");
						jFoto.put(COD_MOBILE_CODE, Conexion.FIRMA_CLIENTE);
						if (mVisitTP.isEnvioFirmaWS()) {
							jFoto.put(idTacComplaintFormImage, mVisitTP.getIdFirmaWS());
						}
						jName.put(COD_NAME, Conexion.FIRMA_CLIENTE);
						jFoto.put(COD_PATH_FOTO, jName);
						jaFotos.put(jFoto);
						EntRutaNombre ent_ruta_nombre = new EntRutaNombre(Conexion.FIRMA_JPG, "firma_cliente");
						rutasNombresFotos.add(ent_ruta_nombre);
					}
					jsonSend.put(images, jaFotos);
					// ARMANDO ELEMENTOS PARA RELACION DE PROBLEMAS AJENOS
					JSONArray jArray1 = new JSONArray();
					// Non-system failures use the same nested id shape as failures, keyed by
					// idNonSystemFailure.
					List<RelTipoEvenoAjeno> list_rel_pro_aje = data.select(RelTipoEvenoAjeno.class, new Condition("idTrabajo=" + mVisitTP.getIdTrab()));
					for (RelTipoEvenoAjeno rel : list_rel_pro_aje) {
						jObjH = new JSONObject();
						jObjH.put(idNonSystemFailure, rel.getIdProblemaAjeno());
						jObjP = new JSONObject();
						jObjP.put(idNonSystemFailure, jObjH);
						EventosAjenos pAjeno = data.selectFirst(EventosAjenos.class, new Condition("id_non_system_failure=" + rel.getIdProblemaAjeno()));
						if (pAjeno != null) {
							if (pAjeno.isOtherField()) {
							}
						}
						jArray1.put(jObjP);
					}
					jsonSend.put(nonSystemFailures, jArray1);
					
					// ARMANDO SUBEVENTOS AJENOS
					JSONObject jObjSubEvent;
					JSONArray jArraySubEventAjeno;
					jArraySubEventAjeno = new JSONArray();
					List<RelSubTipoEventoAjeno> lista_evento_ajeno = data.select(RelSubTipoEventoAjeno.class, new Condition("idTrabajo=" + mVisitTP.getIdTrab()));
					for (RelSubTipoEventoAjeno rel : lista_evento_ajeno) {
						jObjH = new JSONObject();
						// TODO VER BIEN ESTO
						jObjH.put(idSubNonServiceFailure, rel.getIdSubEventoAjeno());
						jObjSubEvent = new JSONObject();
						jObjSubEvent.put(idSubNonServiceFailure, jObjH);
						Log.i("rel", rel.toString());

						SubEventosAjenos subEvent = data.selectFirst(SubEventosAjenos.class, new Condition("idSubNonServiceFailure=" + rel.getIdSubEventoAjeno()));
						// Unlike sub-failures, a value is attached only when the sub-event's field
						// type is "text"; a missing sub-event row sends just the id.
						if (subEvent != null && subEvent.getTypeField().equals("text")) {
							jObjSubEvent.put(valueField, rel.getLabelField());
						}
						jArraySubEventAjeno.put(jObjSubEvent);
					}
					jsonSend.put(subNonServiceFailures, jArraySubEventAjeno);

				}
				// Set only after every put succeeds, so any JSONException leaves send false and
				// the method returns null without writing the file.
				send = true;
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
		if (!send) {
			return null;
		}
		// The JSON is saved to a file before being returned, overwriting the copy from the last
		// build.
		grabar();
		Log.i("jsonAcabado", jsonSend.toString());
		return jsonSend.toString();
	}

	/**
	 * Shows a cancellable progress dialog, checks connectivity and the stored session id, then
	 * starts the upload task. Each early exit cancels the dialog and reports SIN_INTERNET or
	 * SIN_SESSION at once, without building any JSON.
	 */
	public void executeEnvio(Activity mActivity, OnListenerTrabajoEnviado listener) {
		tipoMensaje = TipoMensaje.NULO;
		mListenerEnviado = listener;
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
		mDialogProgress = new DialogProgressCustom(mActivity, R.drawable.ic_progress, true, mActivity.getResources().getString(R.string.enviando_espere), mListenerDialog);
		mDialogProgress.show();
		if (VerificarInternet.verificaConexion(mActivity, true)) {
			// The session id is kept in a static on Conexion, where doInBackground reads it as the
			// request cookie.
			Conexion.ID_SESSION_USUARIO = UtilUsuario.recuperarIdSession(mActivity);
			if (!Conexion.ID_SESSION_USUARIO.equals("")) {
				asyncTask = new AsyncTask<String, Void, TipoMensaje>() {

					@Override
					protected void onPreExecute() {
						// The JSON and the upload list are built on the UI thread before the
						// background work starts, so doInBackground reads both as they are then.
						jsAuditoria = contrirJsonVisit();
					}

					@SuppressWarnings("deprecation")
					@Override
					protected TipoMensaje doInBackground(String... arg0) {

						Log.i("Joson DINBA", "OK");
						// A null build result is reported as ERROR and no request is made.
						if (jsAuditoria == null) {
							tipoMensaje = TipoMensaje.ERROR;
							return tipoMensaje;
						}
						String charset = "UTF-8";
						String cookie = Conexion.ID_SESSION_USUARIO;
						String requestURL = Conexion.DIRECCION_URL + Conexion.ENVIAR_VISITA_TP + Conexion.str_COM + Conexion.MOBILE_DATE + UtilFecha.reemplazarSpace(UtilFecha.fechaActual_ws());
						Log.i("URL", requestURL);
						MultipartUtility entity = new MultipartUtility(requestURL, charset, cookie);
						// A missing file is only logged and still passed to addFilePart; an
						// IOException for one file is printed and the loop goes on, so the json
						// field is still sent.
						for (EntRutaNombre ruta : rutasNombresFotos) {
							File uploadFile1 = new File(ruta.getRuta());
							if (uploadFile1.exists()) {
								Log.i("rutafoto", ruta.getRuta());
							} else {
								Log.i("rutafoto", "no existe");
							}
							try {
								entity.addFilePart(ruta.getNombre(), uploadFile1);
								Log.i("nombrefoto", ruta.getNombre());
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						entity.addFormField("json", jsAuditoria);
						try {
							String res = entity.finish();
							System.out.println("------------------------res " + res);
							// A reply that is neither null nor the fixed session-rejection text is
							// parsed as JSON; a JSONException here, whether from parsing or from
							// actualizarDatos, becomes ENVIADO_ERROR with a fixed message.
							if (res != null && !res.equals("Sesi\ufffdn inv\ufffdlida")) {
								System.out.println("SERVER REPLIED:");
								System.out.println(res);
								try {
									JSONObject jObjet = new JSONObject(res);
									boolean successreps = true;
									if (jObjet.has(SUCCESS)) {
										successreps = jObjet.getBoolean(SUCCESS);
									}
									// A false success flag stores the server's message in
									// Conexion.MENSAJE_ERROR for the caller to show; otherwise the
									// local rows are updated.
									if (!successreps) {
										tipoMensaje = TipoMensaje.ENVIADO_ERROR;
										Conexion.MENSAJE_ERROR = jObjet.getString(MESSAGE);
									} else {
										actualizarDatos(jObjet);
									}
								} catch (JSONException e) {
									tipoMensaje = TipoMensaje.ENVIADO_ERROR;
									Conexion.MENSAJE_ERROR = "Sesi\u00f3n inv\u00e1lida";
									e.printStackTrace();
								}
							}else if ("Sesi\ufffdn inv\ufffdlida".equals(res)) {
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

					protected void onPostExecute(TipoMensaje result) {
						// Polls every 100 ms until tipoMensaje is no longer NULO, then reports it
						// before closing the dialog.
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
	 * Does the same multipart upload as doInBackground but on the calling thread, with no handling
	 * of the reply. It relies on rutasNombresFotos from an earlier contrirJsonVisit, and any file
	 * error stops the request with an IOException.
	 */
	public void sendData(String json) throws IOException {
		String charset = "UTF-8";
		String cookie = Conexion.ID_SESSION_USUARIO;
		String requestURL = Conexion.DIRECCION_URL + Conexion.ENVIAR_VISITA_TP + Conexion.str_COM + Conexion.MOBILE_DATE + UtilFecha.reemplazarSpace(UtilFecha.fechaActual_ws());

		MultipartUtility entity = new MultipartUtility(requestURL, charset, cookie);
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
	 * Writes jsonSend to json_audi.json in the app's files directory, replacing any earlier copy;
	 * jsonSend must already be built, and write errors are ignored.
	 */
	public void grabar() {
		String nombreAchivo = "json_audi" + ".json";
		try {
			File tarjeta = mActivity.getFilesDir();
			File file = new File(tarjeta.getAbsolutePath(), nombreAchivo);
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file));
			osw.write(jsonSend.toString());
			osw.flush();
			osw.close();

		} catch (IOException ex) {

		}
	}

	/**
	 * Called from doInBackground after a successful reply. It sets the job's state to FINALIZADO
	 * or RECHAZADO (ordinal and name), marks it sent and stores the server's id, which must be in
	 * the reply or getLong throws. It then copies item and image ids onto the matching local rows.
	 */
	private void actualizarDatos(JSONObject jObjet) throws JSONException {
		VivaATT_DB data = new VivaATT_DB(mActivity);
		try {
			data.connect();
			mTrabajo = data.selectFirst(Trabajos.class, new Condition("id_trabajo=" + mVisitTP.getIdTrab()));
			
			if(mVisitTP.isFinalizado()){
				mTrabajo.setEstadoTrab(EstadoForm.FINALIZADO.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.FINALIZADO.name());
			}else {
				mTrabajo.setEstadoTrab(EstadoForm.RECHAZADO.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.RECHAZADO.name());
			}
			mTrabajo.setEnviadoWS(true);
			mTrabajo.setIdWS(jObjet.getLong(idTacComplaintForm));
			
			if (jObjet.has(items)) {
				JSONArray jArray = jObjet.getJSONArray(items);
				int cant = jArray.length();
				for (int index = 0; index < cant; index++) {
					JSONObject jItem = jArray.getJSONObject(index);
					// The reply's mobileCode is parsed as an int and matched to idEquipo within
					// this job, so a reply item with no matching device is skipped.
					EquiposCabinas equipo = data.selectFirst(EquiposCabinas.class, new Condition("idTrabajo="+mTrabajo.getId_trabajo()+" AND " + "idEquipo=" + Integer.parseInt(jItem.getString(COD_MOBILE_CODE))));
					if (equipo != null) {
						equipo.setIdTacInstalledTpItem(jItem.getLong(idTacComplaintFormItem));
						equipo.setEnviadoWS(true);
						equipo.setIdTrabajo(mTrabajo.getId_trabajo());
						equipo.setIdEquipoWS(jItem.getLong(idTacComplaintFormItem));
						data.update(equipo, new Condition("idTrabajo="+ mTrabajo.getId_trabajo()+" AND " + "idEquipo=" + Integer.parseInt(jItem.getString(COD_MOBILE_CODE))));
					}
				}
			}
			if (jObjet.has(images)) {
				JSONArray jArray = jObjet.getJSONArray(images);
				int cant = jArray.length();
				for (int index = 0; index < cant; index++) {
					JSONObject jItem = jArray.getJSONObject(index);
					// The mobile code is turned into a quoted SQL literal because, unlike the
					// numeric ids in the other conditions, it is text.
					String mobileCodeLiteral = DatabaseUtils.sqlEscapeString(jItem.getString(COD_MOBILE_CODE));
					Fotografias foto = data.selectFirst(Fotografias.class, new Condition("mobileCode=" + mobileCodeLiteral));
					if (foto != null) {
						foto.setEnviadoWS(true);
						foto.setIdFotoWS(jItem.getLong(idTacComplaintFormImage));
						foto.setIdTrab(mTrabajo.getId_trabajo());
						data.update(foto, new Condition("mobileCode=" + mobileCodeLiteral));
					}
					// The signature's reply entry is recognized by the literal firma_cliente, and
					// its server id is stored on the visit so a resend can refer to it.
					if(jItem.getString(COD_MOBILE_CODE).equals("firma_cliente")){
						mVisitTP.setEnvioFirmaWS(true);
						mVisitTP.setIdFirmaWS(jItem.getLong(idTacComplaintFormImage));
						data.update(mVisitTP, new Condition("idVisitTP=" + mVisitTP.getIdVisitTP()));
					}
				}
			}
			data.update(mTrabajo, new Condition("id_trabajo=" + idTrabajo));
			Log.i("trabasasf", mTrabajo.toString());
			// AUDITADO is set only after every update and the signature deletion; a database error
			// before that point leaves ENVIADO_ERROR_UPDATE_DB instead.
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
