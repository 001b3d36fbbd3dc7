/*
 * Builds the JSON report for one LTE installation check, uploads it with its photo files as one
 * multipart request, and writes the server's identifiers back to the local database. executeEnvio
 * shows a progress dialog, checks connectivity and the stored session, then runs an AsyncTask:
 * onPreExecute calls contrirJsonVisit to fill jsAuditoria and mEntRutaNombres, doInBackground
 * uploads them and reads the reply, and a successful reply goes to actualizarDatos. setActivity
 * and setVariablesIntalacion must be called first, because building and updating read the
 * mActivity, idInstall and idTrabajo fields. The outcome travels in the shared tipoMensaje field
 * to the OnListenerTrabajoEnviado callback.
 */
package com.zenlavia.solutionviva.send.addsend;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.InstallLte;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.RelTipoEvenoAjeno;
import com.zenlavia.solutionviva.database.RelTipoResolucion;
import com.zenlavia.solutionviva.database.SubEventosAjenos;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.database.dao.DaoFotografia;
import com.zenlavia.solutionviva.database.dao.DaoInstallLte;
import com.zenlavia.solutionviva.database.dao.DaoRelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.dao.DaoRelTipoAjeno;
import com.zenlavia.solutionviva.database.dao.DaoRelTipoResolucion;
import com.zenlavia.solutionviva.database.dao.DaoSubForeignEvent;
import com.zenlavia.solutionviva.database.dao.DaoTrabajo;
import com.zenlavia.solutionviva.dialog.DialogProgressCustom;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.enumclass.TipoFin;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.listener.OnDialogListener;
import com.zenlavia.solutionviva.mod.fragment.checkf.EnumImageCheck;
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
 * Keeps per-send state in instance fields, so one instance should carry one send at a time; a
 * second executeEnvio overwrites the task, dialog and message of the first.
 */
public class SendCheck {

	/**
	 * Keys of the JSON sent to and read back from the server; the form-id key is also read from
	 * the reply in actualizarDatos.
	 */
	public static String COD_ID_TAC_INSTALL_LTE="idTacInstalledLteForm";
	public static String COD_TAC_INSTALLED_LTE_IMAGES_COLLECTION="tacInstalledLteImagesCollection";
	public static String COD_ID_TAC_INSTALLED_LTE_IMAGE="idTacInstalledLteImage";
	private static String COD_TAC_INSTALLED_LTE_NON_SERVICE_FAILURES_COLLECTION="tacInstalledLteNonServiceFailuresCollection";
	private static String COD_ID_NON_SYSTEM_FAILURE="idNonSystemFailure";
	private static String COD_TAC_INSTALLED_LTE_SUB_NOM_SERVICE_FAILURES_COLLECTION="tacInstalledLteSubNonServiceFailuresCollection";
	private static String COD_ID_SUB_NON_SERVICE_FAILURE="idSubNonServiceFailure";
	private static String COD_TAC_INSTALLED_LTE_EQUIMENTS_COLLECTION="tacInstalledLteEquipmentsCollection";
	private static String resolutionTypes="tacInstalledLteResolutionTypesCollection";
	private static String idResolutionType="idResolutionType";
	private static String SUCCESS="success";
	private static String MESSAGE="message";
	private static String COD_ID_TAC_INSTALLED_LTE_FORM="idTacInstalledLteForm";
	private static String COD_IMAGES="images";
	private Activity mActivity;
	private long idInstall;
	private Trabajos mTrabajo;
	private List<Fotografias> mListFotografias;
	/**
	 * Pairs of local file path and part name, filled by contrirJsonVisit and read by the upload
	 * loop; each part name equals the mobile code written into the matching JSON image entry.
	 */
	public List<EntRutaNombre> mEntRutaNombres;
	private DialogProgressCustom mDialogProgress;
	private OnListenerTrabajoEnviado mListenerEnviado;
	private OnDialogListener mListenerDialog;
	/**
	 * Shared result of a send: reset to NULO at start and set by the background task,
	 * actualizarDatos or the cancel callback before being passed to the listener.
	 */
	private TipoMensaje tipoMensaje;
	private AsyncTask<String, Void, TipoMensaje> asyncTask;
	private JSONObject jsonSend;
	private InstallLte mInstallLte;
	private String jsAuditoria;
	private long idTrabajo;
	
	public void setActivity(Activity mActivity) {
		this.mActivity=mActivity;
	}
	
	public void setVariablesIntalacion(long idinstalacion,long id_trabajo){
		this.idInstall=idinstalacion;
		this.idTrabajo=id_trabajo;
	}
	
	/**
	 * -1 marks no installation or job selected; building after reset looks up those ids.
	 */
	public void reset(){
		idInstall=-1;
		idTrabajo=-1;
	}
	
	/**
	 * Returns the report as a JSON string, or null when any JSONException occurs while building
	 * it. As a side effect it replaces mEntRutaNombres, so it must run before any upload that
	 * reads that list.
	 */
	public String contrirJsonVisit(){
		boolean sw=false;
		mInstallLte=DaoInstallLte.getCheck(mActivity, DaoInstallLte.queryId(idInstall));
		mTrabajo = DaoTrabajo.getTrabajo(mActivity, idTrabajo);
		// Photos are fetched by job id, installation id and the IFIXED_VERIFY form ordinal, so
		// only pictures taken for this check form are sent.
		mListFotografias=DaoFotografia.getListFotos(mActivity, idTrabajo, mInstallLte.getIdInstallLte(), TipoFormulario.IFIXED_VERIFY.ordinal());
		mEntRutaNombres=new ArrayList<EntRutaNombre>();
		
		// The signature bitmap is written to a file here so that the FIRMA_JPG path added to the
		// upload list further down points at real data.
		if(mInstallLte.isFirmaCliente()){
			UtilImage.grabarFirma(mInstallLte.getBmFirmaCliente());
		}

		jsonSend = new JSONObject();
		try {
			jsonSend.put(UtilDataCod.COD_FORM, mTrabajo.getCodForm());
			jsonSend.put(UtilDataCod.COD_TAC, mTrabajo.getTac());
			jsonSend.put(UtilDataCod.COD_TAC_END_DATE, mInstallLte.getFechaFinalizacion());
			// Coordinates are stored as strings and must parse as doubles; a NumberFormatException
			// is not a JSONException and is not caught by this block.
			jsonSend.put(UtilDataCod.COD_LONGITUDE,Double.parseDouble(mInstallLte.getLongitud()));
			jsonSend.put(UtilDataCod.COD_LATITUDE,Double.parseDouble(mInstallLte.getLatitud()));
			// The server id is sent only after an earlier successful send, so a resend addresses
			// the record created then instead of a new one.
			if(mTrabajo.isEnviadoWS()){
				jsonSend.put(COD_ID_TAC_INSTALL_LTE, mTrabajo.getIdWS());
			}
			//Nombre del cliente
			jsonSend.put(UtilDataCod.COD_CUSTOMER_NAME,mInstallLte.getNomCliente());
			//Cedula del cliente
			jsonSend.put(UtilDataCod.COD_CUSTOMER_CI,mInstallLte.getCiCliente());
			jsonSend.put(UtilDataCod.COD_CUSTOMER_MAIL,mInstallLte.getCorreoCliente());
			jsonSend.put(UtilDataCod.COD_TAC_END_DATE, mInstallLte.getFechaFinalizacion());
			// Observations are sent only when the comment is non-empty; the comment must not be
			// null here.
			if(!mInstallLte.getComment().equals("")){
				jsonSend.put(UtilDataCod.COD_OBSERVATIONS, mInstallLte.getComment());
			}
			JSONObject jMonbilePath;
			JSONObject jPath;
			JSONArray jArray;
			EntRutaNombre ent_ruta_nombre;
			jMonbilePath = new JSONObject();
			jPath = new JSONObject();
			jArray=new JSONArray();
			// Each photo becomes an entry with a description, its mobile code and a path object
			// holding that same code as name; the description falls back to the photo name when
			// the comment is null or empty.
			for (Fotografias foto : mListFotografias) {
				jMonbilePath = new JSONObject();
				jPath = new JSONObject();
				if(foto.getComment()!=null && !foto.getComment().equals("")){
					jMonbilePath.put(UtilDataCod.COD_DES_PHOTO, foto.getComment());
				}else{
					jMonbilePath.put(UtilDataCod.COD_DES_PHOTO, foto.getNomFoto());
				}
				jMonbilePath.put(UtilDataCod.COD_MOBILE_CODE, foto.getMobileCode());
				jPath.put(UtilDataCod.COD_NAME, foto.getMobileCode());
				jMonbilePath.put(UtilDataCod.COD_PATH_PHOTO,jPath);
				if(foto.isEnviadoWS()){
					jMonbilePath.put(COD_ID_TAC_INSTALLED_LTE_IMAGE, foto.getIdFotoWS());
				}
				ent_ruta_nombre = new EntRutaNombre(foto.getRutaFoto(),foto.getMobileCode());
				File file = new File(foto.getRutaFoto());
				// A photo whose file is missing on disk is left out of both the JSON array and the
				// upload list, keeping the two in step.
				if(file.exists()) {
					jArray.put(jMonbilePath);
					mEntRutaNombres.add(ent_ruta_nombre);
				}
			}
			// The signature entry is added without checking that the file exists, since
			// grabarFirma wrote it above; its server id is included only when the signature was
			// already sent once.
			if(mInstallLte.isFirmaCliente()){
				jMonbilePath = new JSONObject();
				jPath = new JSONObject();
				jMonbilePath.put(UtilDataCod.COD_DES_PHOTO,UtilDataCod.COD_NAME_FIRM);
				jMonbilePath.put(UtilDataCod.COD_MOBILE_CODE, Conexion.FIRMA_CLIENTE);
				if(mInstallLte.isEnviadoFirma()){
					jMonbilePath.put(COD_ID_TAC_INSTALLED_LTE_IMAGE, mInstallLte.getIdFirmaWS());
				}
				jPath.put(UtilDataCod.COD_NAME, Conexion.FIRMA_CLIENTE);
				jMonbilePath.put(UtilDataCod.COD_PATH_PHOTO,jPath);
				jArray.put(jMonbilePath);
				ent_ruta_nombre = new EntRutaNombre(Conexion.FIRMA_JPG,Conexion.FIRMA_CLIENTE);
				mEntRutaNombres.add(ent_ruta_nombre);
			}
			// A finished installation also sends five fixed images (meter, facade, customer,
			// diagnostic, speed test), each named by its enum constant, with paths taken from the
			// installation record and no file-existence check.
			if(mInstallLte.isFinalizado()){
					jMonbilePath = new JSONObject();
					jPath = new JSONObject();

					jMonbilePath.put(UtilDataCod.COD_DES_PHOTO, EnumImageCheck.ImagenMedidorLuz.name());
					jMonbilePath.put(UtilDataCod.COD_MOBILE_CODE, EnumImageCheck.ImagenMedidorLuz.name());
					jPath.put(UtilDataCod.COD_NAME, EnumImageCheck.ImagenMedidorLuz.name());
					jMonbilePath.put(UtilDataCod.COD_PATH_PHOTO,jPath);
					jArray.put(jMonbilePath);
					ent_ruta_nombre = new EntRutaNombre(mInstallLte.getPathImageMeasurer(),EnumImageCheck.ImagenMedidorLuz.name());
					mEntRutaNombres.add(ent_ruta_nombre);

					jMonbilePath = new JSONObject();
					jPath = new JSONObject();
					jMonbilePath.put(UtilDataCod.COD_DES_PHOTO, EnumImageCheck.ImagenFachadaCasa.name());
					jMonbilePath.put(UtilDataCod.COD_MOBILE_CODE, EnumImageCheck.ImagenFachadaCasa.name());
					jPath.put(UtilDataCod.COD_NAME, EnumImageCheck.ImagenFachadaCasa.name());
					jMonbilePath.put(UtilDataCod.COD_PATH_PHOTO,jPath);
					jArray.put(jMonbilePath);
					ent_ruta_nombre = new EntRutaNombre(mInstallLte.getPathImageFacade(),EnumImageCheck.ImagenFachadaCasa.name());
					mEntRutaNombres.add(ent_ruta_nombre);

					jMonbilePath = new JSONObject();
					jPath = new JSONObject();
					jMonbilePath.put(UtilDataCod.COD_DES_PHOTO, EnumImageCheck.ImagenCliente.name());
					jMonbilePath.put(UtilDataCod.COD_MOBILE_CODE, EnumImageCheck.ImagenCliente.name());
					jPath.put(UtilDataCod.COD_NAME, EnumImageCheck.ImagenCliente.name());
					jMonbilePath.put(UtilDataCod.COD_PATH_PHOTO,jPath);
					jArray.put(jMonbilePath);
					ent_ruta_nombre = new EntRutaNombre(mInstallLte.getPathImageClient(),EnumImageCheck.ImagenCliente.name());
					mEntRutaNombres.add(ent_ruta_nombre);

					jMonbilePath = new JSONObject();
					jPath = new JSONObject();
					jMonbilePath.put(UtilDataCod.COD_DES_PHOTO, EnumImageCheck.ImageDiagnosticoMenu.name());
					jMonbilePath.put(UtilDataCod.COD_MOBILE_CODE, EnumImageCheck.ImageDiagnosticoMenu.name());
					jPath.put(UtilDataCod.COD_NAME, EnumImageCheck.ImageDiagnosticoMenu.name());
					jMonbilePath.put(UtilDataCod.COD_PATH_PHOTO,jPath);
					jArray.put(jMonbilePath);
					ent_ruta_nombre = new EntRutaNombre(mInstallLte.getPathImageDiagnostic(),EnumImageCheck.ImageDiagnosticoMenu.name());
					mEntRutaNombres.add(ent_ruta_nombre);

					jMonbilePath = new JSONObject();
					jPath = new JSONObject();
					jMonbilePath.put(UtilDataCod.COD_DES_PHOTO, EnumImageCheck.ImagenSpeedTest.name());
					jMonbilePath.put(UtilDataCod.COD_MOBILE_CODE, EnumImageCheck.ImagenSpeedTest.name());
					jPath.put(UtilDataCod.COD_NAME, EnumImageCheck.ImagenSpeedTest.name());
					jMonbilePath.put(UtilDataCod.COD_PATH_PHOTO,jPath);
					jArray.put(jMonbilePath);
					ent_ruta_nombre = new EntRutaNombre(mInstallLte.getPathImageSpeed(),EnumImageCheck.ImagenSpeedTest.name());
					mEntRutaNombres.add(ent_ruta_nombre);
			}
			jsonSend.put(COD_TAC_INSTALLED_LTE_IMAGES_COLLECTION, jArray);

			// The sign field carries the typed description when there is no signature image, and
			// the fixed value "Si" when there is one.
			if(!mInstallLte.isFirmaCliente()){
				jsonSend.put(UtilDataCod.COD_CUSTOMER_SIGN, mInstallLte.getDesFirma());
			}else{
				jsonSend.put(UtilDataCod.COD_CUSTOMER_SIGN,"Si");
			}
			
	
			
			// A finished check sends state FINALIZADO with resolution types; otherwise it sends
			// RECHAZADO with the non-service failures and sub-failures recorded for the job.
			if(mInstallLte.isFinalizado()){
				jsonSend.put(UtilDataCod.COD_TAC_STATE, TipoFin.FINALIZADO.name());
				JSONObject jhijo;
				JSONObject jObjPadre;
				
				jhijo=new JSONObject();
				jObjPadre=new JSONObject();
				
				jsonSend.put(UtilDataCod.COD_CHANGE_CONECTION,mInstallLte.isChangeTypeConexion());

				jArray=new JSONArray();
				List<RelTipoResolucion> listRelResolution=DaoRelTipoResolucion.getListTipoResolutions(mActivity, idTrabajo);
				// Each resolution is wrapped twice under the same key, e.g. id 3 becomes
				// {"idResolutionType":{"idResolutionType":3}}.
				for (RelTipoResolucion relResolution : listRelResolution) {
					jhijo=new JSONObject();
					jhijo.put(idResolutionType, relResolution.getIdResolucion());
					
					jObjPadre = new JSONObject();
					jObjPadre.put(idResolutionType, jhijo);
					
					jArray.put(jObjPadre);
				}
				jsonSend.put(resolutionTypes, jArray);
			}else{
				jsonSend.put(UtilDataCod.COD_TAC_STATE, TipoFin.RECHAZADO.name());
				
				jArray=new JSONArray();
				List<RelTipoEvenoAjeno> list_evento_ajeno=DaoRelTipoAjeno.getRelTipoEvenoAjenosIdTrabajo(mActivity, idTrabajo);
				JSONObject jhijo;
				JSONObject jObjPadre;
				// Failure entries use the same double wrapping, e.g. id 7 becomes
				// {"idNonSystemFailure":{"idNonSystemFailure":7}}.
				for (RelTipoEvenoAjeno rel : list_evento_ajeno) {
					jhijo = new JSONObject();
					jhijo.put(COD_ID_NON_SYSTEM_FAILURE,rel.getIdProblemaAjeno());
					jObjPadre=new JSONObject();
					jObjPadre.put(COD_ID_NON_SYSTEM_FAILURE,jhijo);
					jArray.put(jObjPadre);
				}
				jsonSend.put(COD_TAC_INSTALLED_LTE_NON_SERVICE_FAILURES_COLLECTION, jArray);
				
				jArray=new JSONArray();
				List<RelSubTipoEventoAjeno> lista_evento_ajeno=DaoRelSubTipoEventoAjeno.getListRelSubTipoEventoAjenosIdTrabajo(mActivity, idTrabajo);
				for (RelSubTipoEventoAjeno rel : lista_evento_ajeno) {
					jhijo = new JSONObject();
					jhijo.put(COD_ID_SUB_NON_SERVICE_FAILURE,rel.getIdSubEventoAjeno());
					jObjPadre=new JSONObject();
					jObjPadre.put(COD_ID_SUB_NON_SERVICE_FAILURE,jhijo);
					Log.i("rel",rel.toString());
					SubEventosAjenos subResolucion=DaoSubForeignEvent.getSubForeignEventIdEvent(mActivity,rel.getIdSubEventoAjeno());
					// The entered label is added as value only for sub-failures whose field type
					// is "text"; other types send just the id. The lookup must return a record, as
					// its type is read without a null check.
					if(subResolucion.getTypeField().equals("text")){
						jObjPadre.put(UtilDataCod.COD_VALUE_FIELD,rel.getLabelField());
					}
					jArray.put(jObjPadre);
				}
				jsonSend.put(COD_TAC_INSTALLED_LTE_SUB_NOM_SERVICE_FAILURES_COLLECTION, jArray);
			}
			sw=true;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		Log.e("JSON SEND",jsonSend.toString());
		while (sw!=true) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return jsonSend.toString();
	}
	
		/**
		 * The mActivity parameter is used only for the dialog and connectivity check; building and
		 * saving use the field set by setActivity.
		 */
		public void executeEnvio(final Activity mActivity, OnListenerTrabajoEnviado listener) {
			tipoMensaje=TipoMensaje.NULO;
			mListenerEnviado = listener;
			
			// Cancelling the dialog stops the task, closes the dialog and reports CANCELADO
			// straight to the listener.
			mListenerDialog=new OnDialogListener() {
				
				@Override
				public void onCancel() {
					if(asyncTask!=null){
						asyncTask.cancel(true);
					}
					mDialogProgress.cancel();
					tipoMensaje=TipoMensaje.CANCELADO;
					mListenerEnviado.onEnviado(tipoMensaje);
				}
			};
			
			mDialogProgress = new DialogProgressCustom(mActivity, R.drawable.ic_progress, true, mActivity.getResources().getString(R.string.enviando_espere), mListenerDialog);
			mDialogProgress.show();
			// Offline or with an empty stored session, no task starts: the dialog closes and
			// SIN_INTERNET or SIN_SESSION is reported at once.
			if (VerificarInternet.verificaConexion(mActivity, true)) {
				// The session id is kept in a static field so the background task can send it as
				// the request cookie.
				Conexion.ID_SESSION_USUARIO=UtilUsuario.recuperarIdSession(mActivity);
				if(!Conexion.ID_SESSION_USUARIO.equals("")){
					asyncTask = new AsyncTask<String, Void, TipoMensaje>() {
	
						@Override
						protected void onPreExecute() {
							// onPreExecute runs on the main thread before doInBackground, so
							// jsAuditoria and mEntRutaNombres are ready when the upload begins.
							jsAuditoria=contrirJsonVisit();
						}
	
						@Override
						protected TipoMensaje doInBackground(String... params) {
							Log.i("Joson DINBA", "OK");
							if(jsAuditoria==null){
								tipoMensaje=TipoMensaje.ERROR;
								return tipoMensaje;
							}
							MultipartUtility entity;
								String charset = "UTF-8";
								String cookie=Conexion.ID_SESSION_USUARIO;
								// The request URL carries the current mobile date, with spaces
								// replaced by reemplazarSpace, as a query parameter.
								String requestURL = Conexion.DIRECCION_URL + Conexion.ENVIAR_INSTALACION_LTE +Conexion.str_COM+Conexion.MOBILE_DATE+UtilFecha.reemplazarSpace(UtilFecha.fechaActual_ws());
								entity=new MultipartUtility(requestURL, charset,cookie);
							// Each file is added under its mobile-code name; a missing file is
							// only logged, and an IOException on one part is printed and the loop
							// moves on to the next.
							for (EntRutaNombre ruta : mEntRutaNombres) {
								File uploadFile1 = new File(ruta.getRuta());
								if(uploadFile1.exists()){
									Log.i("rutafoto",ruta.getRuta());
								}else{
									Log.i("rutafoto","no existe");
								}
								try {
									entity.addFilePart(ruta.getNombre(), uploadFile1);
									Log.i("nombrefoto",ruta.getNombre());
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							// The report goes in a form field named "json" after all file parts.
							entity.addFormField("json", jsAuditoria);
							try {
								String res = entity.finish();
								System.out.println("------------------------res "+res);
								// A non-null reply other than the fixed session text is parsed as
								// JSON; that exact text gives SIN_SESSION, and a null reply gives
								// ERROR.
								if (res!=null && !res.equals("Sesi\ufffdn inv\ufffdlida")) {
									System.out.println("SERVER REPLIED:");
									System.out.println(res);
									try {
										JSONObject jObjet=new JSONObject(res);
										boolean successreps=true;
										// A reply without a success key counts as success, e.g.
										// {"idTacInstalledLteForm":55} goes straight to
										// actualizarDatos.
										if(jObjet.has(SUCCESS)){
											successreps = jObjet.getBoolean(SUCCESS);
										}
										// On explicit failure the server message is kept in a
										// static field for display; a reply lacking the message
										// key throws and lands in the catch below.
										if(!successreps){
											tipoMensaje=TipoMensaje.ENVIADO_ERROR;
											Conexion.MENSAJE_ERROR=jObjet.getString(MESSAGE);
										}else{
											actualizarDatos(jObjet);
										}
									} catch (JSONException e) {
										tipoMensaje=TipoMensaje.ENVIADO_ERROR;
										Conexion.MENSAJE_ERROR="Sesión inválida";
										e.printStackTrace();
									}
								}else{
									if (res!=null && res.equals("Sesi\ufffdn inv\ufffdlida")) {
										tipoMensaje = TipoMensaje.SIN_SESSION;
									}else{
										tipoMensaje = TipoMensaje.ERROR;
									}
								}
							} catch (IOException e) {
								e.printStackTrace();
								tipoMensaje = TipoMensaje.ERROR_TIEMPO;
							}
							return tipoMensaje;
						}
	
						@Override
						protected void onPostExecute(TipoMensaje result) {
							while (tipoMensaje==TipoMensaje.NULO) {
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
				}else{
					tipoMensaje=TipoMensaje.SIN_SESSION;
					mDialogProgress.cancel();
					mListenerEnviado.onEnviado(tipoMensaje);
				}
			} else {
				tipoMensaje=TipoMensaje.SIN_INTERNET;
				mDialogProgress.cancel();
				mListenerEnviado.onEnviado(tipoMensaje);
			}
		}
	
		/**
		 * Sends a given JSON with the current upload list to the WIMAX endpoint, propagating any
		 * IOException and discarding the reply.
		 */
		public void sendData(String json) throws IOException {
			String charset = "UTF-8";
			String cookie=Conexion.ID_SESSION_USUARIO;
			String requestURL = Conexion.DIRECCION_URL + Conexion.ENVIAR_INSTALACION_WIMAX +Conexion.str_COM+Conexion.MOBILE_DATE+UtilFecha.reemplazarSpace(UtilFecha.fechaActual_ws());
			MultipartUtility entity=new MultipartUtility(requestURL, charset,cookie);
			for (EntRutaNombre ruta : mEntRutaNombres) {
				File uploadFile1 = new File(ruta.getRuta());
				Log.i("datos de imagen",ruta.getRuta()+"*****"+ruta.getNombre());
				entity.addFilePart(ruta.getNombre(), uploadFile1);
			}
			entity.addFormField("json", json);
			String res = entity.finish();
			System.out.println("------------------------res "+res);
		}
	
		/**
		 * Marks the job and its images as sent using the ids in a successful reply, and sets
		 * AUDITADO; a database error sets ENVIADO_ERROR_UPDATE_DB, and a JSONException propagates
		 * to the caller.
		 */
		private void actualizarDatos(JSONObject jObjet) throws JSONException{
			JSONArray jArray;
			int limit;
			VivaATT_DB data = new VivaATT_DB(mActivity);
			try {
				data.connect();
				// The job row is reloaded by the installation's job id so the state change applies
				// to its stored values, while the final update below matches on the idTrabajo
				// field.
				mTrabajo=data.selectFirst(Trabajos.class, new Condition("id_trabajo="+mInstallLte.getIdTrabajo()));
				if(mInstallLte.isFinalizado()){
					mTrabajo.setEstadoTrab(EstadoForm.FINALIZADO.ordinal());
					mTrabajo.setDesEstadoTrab(EstadoForm.FINALIZADO.name());
				}else{
					mTrabajo.setEstadoTrab(EstadoForm.RECHAZADO.ordinal());
					mTrabajo.setDesEstadoTrab(EstadoForm.RECHAZADO.name());
				}
				mTrabajo.setEnviadoWS(true);
				// The reply must hold the form id; a missing key throws before any database update
				// is made.
				mTrabajo.setIdWS(jObjet.getLong(COD_ID_TAC_INSTALLED_LTE_FORM));
				// Each returned image carries a mobile code and server id, e.g. {mobileCode X,
				// idTacInstalledLteImage 9} sets idFotoWS 9 on photo X. Items handled before a
				// failing one keep their database updates.
				if(jObjet.has(COD_IMAGES)){
					jArray = jObjet.getJSONArray(COD_IMAGES);
					limit = jArray.length();
					for (int index = 0; index < limit; index++) {
						Class c=Fotografias.class;
						JSONObject jObjetItem=jArray.getJSONObject(index);
						String codigo_mobile=jObjetItem.getString(UtilDataCod.COD_MOBILE_CODE);
						// escape quotes so the server value stays inside the SQL literal
						String codigo_sql=codigo_mobile.replace("'", "''");
						Fotografias foto=(Fotografias) data.selectFirst(c, new Condition("mobileCode='"+codigo_sql+"'"));
						if(foto!=null){
							foto.setEnviadoWS(true);
							foto.setIdFotoWS(jObjetItem.getLong(COD_ID_TAC_INSTALLED_LTE_IMAGE));
							data.update(foto, new Condition("mobileCode='"+codigo_sql+"'"));
						}else{
							if(jObjetItem.getString(UtilDataCod.COD_MOBILE_CODE).equals(Conexion.FIRMA_CLIENTE)){
								mInstallLte.setEnviadoFirma(true);
								mInstallLte.setIdFirmaWS(jObjetItem.getLong(COD_ID_TAC_INSTALLED_LTE_IMAGE));
							}
						}
					}
				}
				// The installation and job rows are written only after all images are processed,
				// so signature flags set in the loop are included.
				data.update(mInstallLte, new Condition("idInstallLte="+mInstallLte.getIdInstallLte()));
				data.update(mTrabajo, new Condition("id_trabajo="+idTrabajo));
				Log.i("mtrabajo_actual",mTrabajo.toString());
				// The signature file is deleted only after a successful save; it is rebuilt from
				// the stored bitmap on the next build.
				UtilImage.borrarFirma();
				tipoMensaje=TipoMensaje.AUDITADO;
			} catch (EjecutionDBExcepcion e) {
				e.printStackTrace();
				tipoMensaje=TipoMensaje.ENVIADO_ERROR_UPDATE_DB;
			} finally {
				data.close();
			}
		}
}
