/*
 * Gathers a stored installation record, its job, its photos and related rows from the local
 * database into one JSON document, then uploads that JSON together with the photo files as a
 * multipart request. The caller sets the activity and the installation and job ids first, then
 * calls executeEnvio. That method shows a progress dialog, checks connectivity and session, and
 * runs an AsyncTask: onPreExecute builds the JSON through contrirJsonVisit, and doInBackground
 * posts it. contrirJsonVisit also fills rutasNombresFotos, which the upload loop reads. On a
 * successful reply actualizarDatos writes the server ids back, and the outcome reaches the
 * listener through the shared tipoMensaje field.
 */
package com.zenlavia.solutionviva.send;

import android.app.Activity;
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

/**
 * One instance carries the state of a single send. Fields written by contrirJsonVisit are read
 * later by the background upload and by actualizarDatos, so starting a second send before the
 * first ends overwrites them.
 */
public class SendInstalacionWimax {

	private Activity mActivity;
	/**
	 * Request body built by contrirJsonVisit; it is recreated on each build.
	 */
	private JSONObject jsonSend;
	/**
	 * Both ids are placed raw into the SQL conditions of the build and of the final updates in
	 * actualizarDatos.
	 */
	private long idInstalacion, idTrabajo;
	/**
	 * Loaded during the build and then modified and saved by actualizarDatos, so that method
	 * depends on a prior build in the same instance.
	 */
	private InstalacionWimax mInstalacion;
	private Trabajos mTrabajo;
	/**
	 * Serialized request JSON, or null when the build failed; doInBackground checks for null
	 * before uploading.
	 */
	private String jsAuditoria;
	private DialogProgressCustom mDialogProgress;
	private OnDialogListener mListenerDialog;
	/**
	 * Pairs of file path and part name, rebuilt on every build; each entry becomes one multipart
	 * file part named by its mobile code.
	 */
	public List<EntRutaNombre> rutasNombresFotos;
	/**
	 * Outcome of the current send: NULO at start, then set by the background work, by cancel, or
	 * by the early exits in executeEnvio.
	 */
	private TipoMensaje tipoMensaje;
	private OnListenerTrabajoEnviado mListenerEnviado;
	private List<Fotografias> listFoto;
	
	// Constantes que se envian al servicio web de instalacion
	private static String codForm = "codForm", changeAddress = "changeAddress", connectionType = "connectionType",
			cpeLocation = "cpeLocation", cpeMacAddress = "cpeMacAddress", cpeSerialNo = "cpeSerialNo",
			customerAddress = "customerAddress", customerAddressObs = "customerAddressObs", customerCi = "customerCi",
			customerMail = "customerMail", customerName = "customerName", customerSign = "customerSign",
			latitude = "latitude", longitude = "longitude", minimumRequirement = "minimumRequirement",
			minimumRequirementObs = "minimumRequirementObs", observations = "observations", tacState = "tacState",
			tac = "tac", tacEndDate = "tacEndDate",
			
			tacInstalledWxEquipmentsCollection = "tacInstalledWxEquipmentsCollection",
			description = "description", idEquipment = "idEquipment", audEnabled = "audEnabled",

			tacInstalledWxFastenersCollection = "tacInstalledWxFastenersCollection", idFastener = "idFastener",
			valueField = "valueField",

			tacInstalledWxImagesCollection = "tacInstalledWxImagesCollection", desPhoto = "desPhoto",
			mobileCode = "mobileCode", pathPhoto = "pathPhoto", name = "name",

			tacInstalledWxNonServiceFailuresCollection = "tacInstalledWxNonServiceFailuresCollection",
			idNonSystemFailure = "idNonSystemFailure",

			tacInstalledWxSubNonServiceFailuresCollection = "tacInstalledWxSubNonServiceFailuresCollection",
			idSubNonServiceFailure = "idSubNonServiceFailure",
			
			SUCCESS = "success", MESSAGE = "message",
			idTacInstalledWxForm = "idTacInstalledWxForm",
			idTacInstalledWxImage = "idTacInstalledWxImage",
			items = "items", images = "idTacInstalledWxImage", idTacInstalledWxItem = "idTacInstalledWxItem";

	/**
	 * Kept in a field so the dialog's cancel callback can stop it; it stays null until a send
	 * passes the connectivity and session checks.
	 */
	private AsyncTask<String, Void, TipoMensaje> asyncTask;

	
	/**
	 * Supplies the context that contrirJsonVisit and actualizarDatos use to open the database and
	 * read string resources.
	 */
	public void setActivity(Activity activity) {
		mActivity = activity;
	}
	// setea las variables necesarias para su envio al servidor
	public void setVariablesIntalacion(long idInstalacion, long idTrabajo){
		this.idInstalacion = idInstalacion;
		this.idTrabajo = idTrabajo;
	}
	
	/**
	 * Sets both ids to -1, so setVariablesIntalacion must be called again before the next build.
	 */
	public void reset(){
		idInstalacion = -1;
		idTrabajo = -1;
	}
	
	// permite contruir el json que se enviara al servicio web de instalacion
	public String contrirJsonVisit() {
		// A new database helper is opened for each build and closed in the finally block on every
		// path.
		VivaATT_DB data = new VivaATT_DB(mActivity);
		// Becomes true only after the whole document is built; a JSONException or database
		// exception leaves it false, and the method then returns null.
		boolean terminado = false;
		try {
			data.connect();
			mInstalacion = data.selectFirst(InstalacionWimax.class, new Condition("idInstalacionWimax="+idInstalacion));
			mTrabajo = data.selectFirst(Trabajos.class, new Condition("id_trabajo="+idTrabajo));
			// Photos are looked up by the installation's own job id, while the job row is selected
			// by the idTrabajo field.
			listFoto = data.select(Fotografias.class, new Condition("idTrab="+mInstalacion.getIdTrabajo()));
			EquiposCPE cpe = data.selectFirst(EquiposCPE.class, new Condition("idTrabajo="+mTrabajo.getId_trabajo()));
			rutasNombresFotos = new ArrayList<EntRutaNombre>();
			try {
				// The signature bitmap is stored through UtilImage first; the signature image
				// entry added below uploads from Conexion.FIRMA_JPG.
				if(mInstalacion.isFirmaCliente()){
					UtilImage.grabarFirma(mInstalacion.getBmFirmaCliente());
				}
				jsonSend = new JSONObject();
				jsonSend.put(codForm, mTrabajo.getCodForm());
				jsonSend.put(tac, mTrabajo.getTac());
				jsonSend.put(tacEndDate, mInstalacion.getFechaFinalizacion());
				// Coordinates are stored as strings and sent as JSON numbers.
				jsonSend.put(longitude, Double.parseDouble(mInstalacion.getLongitud()));
				jsonSend.put(latitude, Double.parseDouble(mInstalacion.getLatitud()));
				// The server form id is included only after an earlier send stored it, so a first
				// send carries no idTacInstalledWxForm key.
				if(mTrabajo.isEnviadoWS()){
					jsonSend.put(idTacInstalledWxForm, mTrabajo.getIdWS());
				}
				jsonSend.put(customerName, mInstalacion.getNomCliente());
				jsonSend.put(customerCi, mInstalacion.getCiCliente());
				jsonSend.put(customerMail, mInstalacion.getCorreoCliente());
				jsonSend.put(cpeMacAddress, mInstalacion.getMac());
				jsonSend.put(cpeSerialNo, mInstalacion.getSerial());
				
				if(mInstalacion.isCambioTipoConexion()){
				}
				// The observations key is left out when the comment is empty.
				if(!mInstalacion.getComentario().equals("")){
					jsonSend.put(observations, mInstalacion.getComentario());
				}
				// enviar datos de las fotos
				JSONObject jFoto, jName;
				JSONArray jArray = new JSONArray();
				// A photo's mobileCode serves both as its JSON code and as the multipart part
				// name, which links each JSON entry to its file. Photos whose file is missing are
				// dropped from both the array and the upload list, so three photos with one
				// deleted file yield two entries.
				for (Fotografias foto : listFoto) {
					jFoto = new JSONObject();
					jName = new JSONObject();
					jFoto.put(desPhoto, foto.getComment());
					jFoto.put(mobileCode, foto.getMobileCode());
					jName.put(name, foto.getMobileCode());
					jFoto.put(pathPhoto, jName);
					// The server image id is added only for photos that an earlier send already
					// registered.
					if(foto.isEnviadoWS()){
						jFoto.put(idTacInstalledWxImage, foto.getIdFotoWS());
					}
					EntRutaNombre ent_ruta_nombre = new EntRutaNombre(foto.getRutaFoto(), foto.getMobileCode());
					
					File file = new File(foto.getRutaFoto());
					if(file.exists()){
						jArray.put(jFoto);
						rutasNombresFotos.add(ent_ruta_nombre);
					}
				}
				// The signature entry is added without checking that the file exists, unlike the
				// photo loop above.
				if(mInstalacion.isFirmaCliente()){
					jFoto = new JSONObject();
					jName = new JSONObject();
					jFoto.put(desPhoto, "firma_cliente.jpg");
					jFoto.put(mobileCode, Conexion.FIRMA_CLIENTE);
					if(mInstalacion.isEnviadoFirma()){
						jFoto.put(idTacInstalledWxImage, mInstalacion.getIdFirmaWS());
					}
					jName.put(name, Conexion.FIRMA_CLIENTE);
					jFoto.put(pathPhoto, jName);
					jArray.put(jFoto);
					EntRutaNombre ent_ruta_nombre = new EntRutaNombre(Conexion.FIRMA_JPG, Conexion.FIRMA_CLIENTE);
					rutasNombresFotos.add(ent_ruta_nombre);
				}
				// Enviar fotos de estado inicial y final
				if(mInstalacion.isFinalizado()){
					jFoto = new JSONObject();
					jName = new JSONObject();
					jFoto.put(desPhoto, "Estado_Sen_Uno.jpg");
					jFoto.put(mobileCode, Conexion.ESTADO_INI);
					if(mInstalacion.isEnviadoFotoEstadoA()){
						jFoto.put(idTacInstalledWxImage, mInstalacion.getIdFotoEstadoAWS());
					}
					jName.put(name, Conexion.ESTADO_INI);
					jFoto.put(pathPhoto, jName);
					jArray.put(jFoto);
					EntRutaNombre ent_ruta_nombre = new EntRutaNombre(mInstalacion.getRutaFotoEstadoSenUno(), Conexion.ESTADO_INI);
					rutasNombresFotos.add(ent_ruta_nombre);
					
					jFoto = new JSONObject();
					jName = new JSONObject();
					jFoto.put(desPhoto, "Estado_Sen_Dos.jpg");
					jFoto.put(mobileCode, Conexion.ESTADO_FIN);
					if(mInstalacion.isEnviadoFotoEstadoB()){
						jFoto.put(idTacInstalledWxImage, mInstalacion.getIdFotoEstadoBWS());
					}
					jName.put(name, Conexion.ESTADO_FIN);
					jFoto.put(pathPhoto, jName);
					jArray.put(jFoto);
					EntRutaNombre ent_ruta_nombre1 = new EntRutaNombre(mInstalacion.getRutaFotoEstadoSenDos(), Conexion.ESTADO_FIN);
					rutasNombresFotos.add(ent_ruta_nombre1);
				}
				// The images array is put even when it is empty, so this key is always present.
				jsonSend.put(tacInstalledWxImagesCollection, jArray);
				
				

				// A finished installation sends connection type, location, equipment, fastener and
				// signature; any other installation is sent as RECHAZADO with its failure reasons.
				if(mInstalacion.isFinalizado()){
					jsonSend.put(tacState, TipoFin.FINALIZADO.name());
					if(mInstalacion.isConexionINDOOR()){
						// The connection type text comes from string resources, so the value sent
						// follows the resources that the activity resolves.
						jsonSend.put(connectionType, mActivity.getResources().getString(R.string.indoor));
					}else{
						jsonSend.put(connectionType, mActivity.getResources().getString(R.string.outdoor));
					}
					jsonSend.put(cpeLocation, mInstalacion.getUbicacionEquipo());
					JSONArray jArray1 = new JSONArray();
					
					// Each RelPartesEquipo row of the job yields one entry whose idEquipment is a
					// nested object with audEnabled true; the collection key is omitted when there
					// are no rows.
					List<RelPartesEquipo> listRelMaterial = data.select(RelPartesEquipo.class, new Condition("idTrabajo="+mInstalacion.getIdTrabajo()));
					for (RelPartesEquipo itemMaterial : listRelMaterial) {
						JSONObject jEquipo = new JSONObject();
						JSONObject jEquipoItem = new JSONObject();
						jEquipo.put(description, itemMaterial.getTipoUso());
						jEquipoItem.put(audEnabled, true);
						jEquipoItem.put(idEquipment, itemMaterial.getIdEquipment());
						jEquipo.put(idEquipment, jEquipoItem);
						jArray1.put(jEquipo);
					}
					
					if(jArray1.length()>0){
						jsonSend.put(tacInstalledWxEquipmentsCollection, jArray1);
					}
					
					//Sujecion 
					
					JSONArray jArray2 = new JSONArray();
					JSONObject jSujecion = new JSONObject();
					JSONObject jSujecionItem = new JSONObject();
					
					// The fastener is matched by the name stored on the installation, quoted
					// through literalSql. When no row matches, the array stays empty but its key
					// is still sent.
					Sujecion sujecion = data.selectFirst(Sujecion.class, new Condition("fastener="+literalSql(mInstalacion.getTipoSujecion())));
					if(sujecion != null){
						jSujecionItem.put(idFastener, sujecion.getIdFastener());
						// The free-text value is sent only for a fastener marked as having an
						// extra field.
						if(sujecion.isOtherField()){
							jSujecion.put(valueField, mInstalacion.getOtroTipoSujecion());
						}
						jSujecion.put(idFastener,jSujecionItem);
						jArray2.put(jSujecion);
					}
					jsonSend.put(tacInstalledWxFastenersCollection, jArray2);
					
					// enviar firma del cliente
					if(!mInstalacion.isFirmaCliente()){
						jsonSend.put(customerSign, (mInstalacion.getDesFirma()));
					}else{
						jsonSend.put(customerSign, "Si");
					}
				}else{
					jsonSend.put(tacState, "RECHAZADO");
					//enviar otro motivo de no servicio
					JSONArray jArray1 = new JSONArray();
					JSONObject jObjP;
					JSONObject jObjH;
					// Each reason is wrapped twice, as
					// {idNonSystemFailure:{idNonSystemFailure:id}}, with one entry per related row
					// of the job.
					List<RelTipoEvenoAjeno> list_evento_ajeno = data.select(RelTipoEvenoAjeno.class, new Condition("idTrabajo="+mInstalacion.getIdTrabajo()));
					for (RelTipoEvenoAjeno rel : list_evento_ajeno) {
						jObjH = new JSONObject();
						jObjH.put(idNonSystemFailure, rel.getIdProblemaAjeno());
						jObjP = new JSONObject();
						jObjP.put(idNonSystemFailure, jObjH);
						jArray1.put(jObjP);
					}
					jsonSend.put(tacInstalledWxNonServiceFailuresCollection, jArray1);
					
					// enviar sub motivo no servicio
					jArray1 = new JSONArray();
					// A sub-reason carries its label as valueField only when its catalogue row
					// exists and has typeField "text"; a missing catalogue row means no
					// valueField.
					List<RelSubTipoEventoAjeno> lista_evento_ajeno = data.select(RelSubTipoEventoAjeno.class, new Condition("idTrabajo="+mInstalacion.getIdTrabajo()));
					for (RelSubTipoEventoAjeno rel : lista_evento_ajeno) {
						jObjH = new JSONObject();
						jObjH.put(idSubNonServiceFailure, rel.getIdSubEventoAjeno());
						jObjP = new JSONObject();
						jObjP.put(idSubNonServiceFailure, jObjH);
						Log.i("rel", rel.toString());
						SubEventosAjenos subResolucion = data.selectFirst(SubEventosAjenos.class, new Condition("idSubNonServiceFailure="+rel.getIdSubEventoAjeno()));
						if(subResolucion != null && subResolucion.getTypeField().equals("text")){
							jObjP.put(valueField, rel.getLabelField());
						}
						jArray1.put(jObjP);
					}
					jsonSend.put(tacInstalledWxSubNonServiceFailuresCollection, jArray1);
					// firma de cliente
					if(!mInstalacion.isFirmaCliente()){
						jsonSend.put(customerSign, (mInstalacion.getDesFirma()));
					}else{
						jsonSend.put(customerSign, "Si");
					}
				}
				terminado = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (EjecutionDBExcepcion e1) {
			e1.printStackTrace();
		} finally {
			// A failure while closing is only logged and does not change the returned value.
			try {
				data.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A null return marks a failed build; doInBackground turns it into ERROR.
		if(!terminado){
			return null;
		}
		Log.i("jsonAcabado",jsonSend.toString());
		return jsonSend.toString();
	}

	/**
	 * The mActivity parameter shadows the field: the dialog and the connectivity and session
	 * checks use the parameter, while the database work uses the field set through setActivity.
	 */
	public void executeEnvio(Activity mActivity,
			OnListenerTrabajoEnviado listener) {
		// Reset to NULO so that onPostExecute can tell whether an outcome has been set.
		tipoMensaje = TipoMensaje.NULO;
		mListenerEnviado = listener;
		// Cancelling stops the task, closes the dialog and reports CANCELADO at once. A cancelled
		// AsyncTask does not run onPostExecute, so the listener is not called a second time.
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

		mDialogProgress = new DialogProgressCustom(mActivity,
				R.drawable.ic_progress, true, mActivity.getResources()
						.getString(R.string.enviando_espere), mListenerDialog);

		mDialogProgress.show();

		// Without connectivity, SIN_INTERNET is reported synchronously and no task is started.
		if (VerificarInternet.verificaConexion(mActivity, true)) {

			// The session id is kept in the static Conexion field that the upload reads as its
			// cookie; an empty id is reported as SIN_SESSION.
			Conexion.ID_SESSION_USUARIO = UtilUsuario
					.recuperarIdSession(mActivity);
			if (!Conexion.ID_SESSION_USUARIO.equals("")) {

				asyncTask = new AsyncTask<String, Void, TipoMensaje>() {
					@Override
					protected void onPreExecute() {
						// onPreExecute runs on the main thread before doInBackground, so
						// jsAuditoria and rutasNombresFotos are complete before the upload reads
						// them.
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
						// The URL is the base address plus the endpoint, a separator and a mobile
						// date parameter holding the current date after reemplazarSpace.
						String requestURL = Conexion.DIRECCION_URL
								+ Conexion.ENVIAR_INSTALACION_WIMAX
								+ Conexion.str_COM + Conexion.MOBILE_DATE
								+ UtilFecha
										.reemplazarSpace(UtilFecha.fechaActual_ws());
						MultipartUtility entity = new MultipartUtility(
								requestURL, charset, cookie);
						// A missing file is only logged and its part is still attempted; an
						// IOException for one file is logged and the loop moves on to the next.
						for (EntRutaNombre ruta : rutasNombresFotos) {
							File uploadFile1 = new File(ruta.getRuta());
							
							if (uploadFile1.exists()) {
								Log.i("rutafoto", ruta.getRuta());
							} else {
								Log.i("rutafoto", "no existe");
							}
							 try {
									entity.addFilePart(ruta.getNombre(), uploadFile1);
									Log.i("nombrefoto",ruta.getNombre());
								} catch (IOException e) {
									e.printStackTrace();
								}

						}
						// The JSON travels as the form field "json", added after all the file
						// parts.
						entity.addFormField("json", jsAuditoria);
						String res;
						try {
							// finish sends the request and returns the reply text; an IOException
							// here becomes ERROR_TIEMPO.
							res = entity.finish();
							System.out
									.println("------------------------res "
											+ res);
							// A null reply maps to ERROR, a reply equal to the fixed session text
							// maps to SIN_SESSION, and any other reply is parsed as JSON.
							if (res == null
									|| res.equals("Sesi\uFFFDn inv\uFFFDlida")) {
								if ("Sesi\uFFFDn inv\uFFFDlida".equals(res)) {
									tipoMensaje = TipoMensaje.SIN_SESSION;
								} else {
									tipoMensaje = TipoMensaje.ERROR;
								}
							} else {
								System.out.println("SERVER REPLIED:");
								System.out.println(res);
								JSONObject jObjet;
								try {
									jObjet = new JSONObject(res);
									// success defaults to true when the key is absent, so a reply
									// such as {"idTacInstalledWxForm":55} is treated as accepted
									// and passed on to actualizarDatos.
									boolean successreps = true;
									if (jObjet.has(SUCCESS)) {
										successreps = jObjet
												.getBoolean(SUCCESS);
									}
									// A refused send stores the server message in the static
									// Conexion.MENSAJE_ERROR for the caller to show.
									if (!successreps) {
										tipoMensaje = TipoMensaje.ENVIADO_ERROR;
										Conexion.MENSAJE_ERROR = jObjet
												.getString(MESSAGE);
									} else {
										actualizarDatos(jObjet);
									}
								} catch (JSONException e) {
									tipoMensaje = TipoMensaje.ENVIADO_ERROR;
									Conexion.MENSAJE_ERROR = "Sesi\u00f3n inv\u00e1lida";
									e.printStackTrace();
								}
							}
						} catch (IOException e1) {
							e1.printStackTrace();
							tipoMensaje = TipoMensaje.ERROR_TIEMPO;
						}

						return tipoMensaje;
					}

					@Override
					protected void onPostExecute(TipoMensaje result) {
						// Every path through doInBackground that returns normally assigns a value
						// other than NULO, so this loop normally exits at once.
						while (tipoMensaje == TipoMensaje.NULO) {
							try {
								Thread.sleep(100);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Log.i("Joson POST", "OK");
						// The listener is called before the dialog closes.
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
	 * Posts the given JSON with the current rutasNombresFotos synchronously, so it needs a prior
	 * build and must run off the main thread. An IOException from any file part aborts the call,
	 * and the reply is only printed: no status is set and no database update is made.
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
			File uploadFile1 = new File(ruta.getRuta());
			Log.i("datos de imagen", ruta.getRuta() + "*****" + ruta.getNombre());
			entity.addFilePart(ruta.getNombre(), uploadFile1);
		}
		entity.addFormField("json", json);
		String res = entity.finish();
		System.out.println("------------------------res " + res);
	}

	/**
	 * Called on the background thread after an accepted reply. The job is reloaded by the
	 * installation's job id, and its state is set from the installation's finished flag. If
	 * idTacInstalledWxForm is missing, getLong throws before any database write, and the caller
	 * reports ENVIADO_ERROR.
	 */
	private void actualizarDatos(JSONObject jObjet) throws JSONException {
		VivaATT_DB data = new VivaATT_DB(mActivity);
		try {
			data.connect();
			mTrabajo = data.selectFirst(Trabajos.class, new Condition("id_trabajo="+mInstalacion.getIdTrabajo()));
			if(mInstalacion.isFinalizado()){
				// The state is stored both as the enum ordinal and as its name.
				mTrabajo.setEstadoTrab(EstadoForm.FINALIZADO.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.FINALIZADO.name());
			}else{
				mTrabajo.setEstadoTrab(EstadoForm.RECHAZADO.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.RECHAZADO.name());
			}
			mTrabajo.setEnviadoWS(true);
			mTrabajo.setIdWS(jObjet.getLong(idTacInstalledWxForm));
			// The reply's image array is read under the key held in images, whose text equals
			// "idTacInstalledWxImage". Each item's mobileCode is matched against Fotografias
			// first; codes with no matching photo are compared with the signature and state-photo
			// codes kept on the installation.
			if(jObjet.has(images)){
				// guarda el id de la foto en movil y el id de la foto en el web
				// service
				JSONObject jObjetItem;
				JSONArray jArray = jObjet.getJSONArray(images);
				String codigo_mobile;
				int limit = jArray.length();
				for (int i = 0; i < limit; i++) {
					jObjetItem = jArray.getJSONObject(i);

					codigo_mobile = jObjetItem.getString(mobileCode);
					Fotografias foto = data.selectFirst(Fotografias.class, new Condition("mobileCode="+literalSql(codigo_mobile)));

					if(foto != null){
						foto.setEnviadoWS(true);
						foto.setIdFotoWS(jObjetItem.getLong(idTacInstalledWxImage));
						data.update(foto, new Condition("mobileCode="+literalSql(codigo_mobile)));
					}else{
						if (jObjetItem.getString(mobileCode).equals(Conexion.FIRMA_CLIENTE)) {
							mInstalacion.setEnviadoFirma(true);
							mInstalacion.setIdFirmaWS(jObjetItem.getLong(idTacInstalledWxImage));
						}
						if (jObjetItem.getString("mobileCode").equals(Conexion.ESTADO_INI)) {
							mInstalacion.setEnviadoFotoEstadoA(true);
							mInstalacion.setIdFotoEstadoAWS(jObjetItem.getLong(idTacInstalledWxImage));
							Log.i(Conexion.ESTADO_INI, "ok");
						}
						if (jObjetItem.getString(mobileCode).equals(Conexion.ESTADO_FIN)) {
							mInstalacion.setEnviadoFotoEstadoB(true);
							mInstalacion.setIdFotoEstadoBWS(jObjetItem.getLong(idTacInstalledWxImage));
							Log.i(Conexion.ESTADO_FIN, "ok");
						}
					}

				}
				
			}
			
			if (jObjet.has(items)) {
				// guarda el id del repuesto en movil y el id del repuesto web
				// servise
				JSONObject jObjetItem;
				JSONArray jArray = jObjet.getJSONArray(items);
				String codigo_mobile;
				int limit = jArray.length();
				for (int i = 0; i < limit; i++) {
					jObjetItem = jArray.getJSONObject(i);
					
					codigo_mobile = jObjetItem.getString(mobileCode);
					// The item mobileCode is parsed as an int to find the EquipoLdGsm row, and its
					// server id is saved on that row.
					EquipoLdGsm mEquipos = data.selectFirst(EquipoLdGsm.class, new Condition("idEquipoLdGsm="+Integer.parseInt(codigo_mobile)));
					if(mEquipos != null){
						mEquipos.setEnviadoWS(true);
						mEquipos.setIdEquipoWS(jObjetItem.getLong(idTacInstalledWxItem));
						data.update(mEquipos, new Condition("idEquipoLdGsm="+mEquipos.getIdEquipoLdGsm()));
					}

				}
			}
			//actualiza la base de datos con los nuevos datos
			data.update(mInstalacion, new Condition("idInstalacionWimax="+idInstalacion));
			data.update(mTrabajo, new Condition("id_trabajo="+idTrabajo));
			Log.i("mtrabajo_actual", mTrabajo.toString());
			// The stored signature is deleted only after the database writes above have completed
			// without an exception.
			UtilImage.borrarFirma();
			tipoMensaje = TipoMensaje.AUDITADO;
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
			// A database failure is reported separately from a server refusal, so the caller can
			// tell that the upload was accepted but not recorded locally.
			tipoMensaje = TipoMensaje.ENVIADO_ERROR_UPDATE_DB;
		} finally {
			try {
				data.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// convierte un texto en un literal SQL entre comillas simples
	private static String literalSql(String value) {
		// Wraps the text in single quotes and doubles any embedded quote, so O'Brien becomes
		// 'O''Brien'. A null value becomes the quoted text 'null' through String.valueOf.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
}
