package com.zenlavia.solutionviva.send.addsend;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.util.Log;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EquiposCPE;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.InstallLte;
import com.zenlavia.solutionviva.database.RelPartesEquipo;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.RelTipoEvenoAjeno;
import com.zenlavia.solutionviva.database.SubEventosAjenos;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.database.dao.DaoEquimentCPE;
import com.zenlavia.solutionviva.database.dao.DaoFotografia;
import com.zenlavia.solutionviva.database.dao.DaoInstallLte;
import com.zenlavia.solutionviva.database.dao.DaoRelPartEquiment;
import com.zenlavia.solutionviva.database.dao.DaoRelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.dao.DaoRelTipoAjeno;
import com.zenlavia.solutionviva.database.dao.DaoSubForeignEvent;
import com.zenlavia.solutionviva.database.dao.DaoTrabajo;
import com.zenlavia.solutionviva.dialog.DialogProgressCustom;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.enumclass.TipoFin;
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
 * Builds the JSON of an LTE installation form from the local database, uploads it with its files
 * as one multipart request and stores the server ids from the reply. The built JSON and file list
 * are kept in fields between the two steps.
 */
public class SendInstallLte {

	private List<Fotografias> mListFotografias;
	private Trabajos mTrabajo;
	private InstallLte mInstallLte;
	// el Activity
	private Activity mActivity;
	// el JOSON
	private String jsAuditoria;
	// la Tarea
	private AsyncTask<String, Void, TipoMensaje> asyncTask;
	// el Dialog de Progreso
	private DialogProgressCustom mDialogProgress;
	// el Objeto DialogListener
	private OnDialogListener mListenerDialog;
	// la lista de archivos enviar
	public List<EntRutaNombre> mEntRutaNombres;
	public static String COD_ID_TAC_INSTALL_LTE = "idTacInstalledLteForm";
	// el arreglo de POJO
	public static String COD_TAC_INSTALLED_LTE_IMAGES_COLLECTION = "tacInstalledLteImagesCollection";
	// el lista de los equipos
	private static String COD_TAC_INSTALLED_LTE_EQUIMENTS_COLLECTION="tacInstalledLteEquipmentsCollection";
	// el id de la foto
	public static String COD_ID_TAC_INSTALLED_LTE_IMAGE = "idTacInstalledLteImage";
	//fallas de fallas  no atribuible sistema
	private static String COD_TAC_INSTALLED_LTE_NON_SERVICE_FAILURES_COLLECTION  = "tacInstalledLteNonServiceFailuresCollection";
	//id de la fallas no atribuibles sistema
	private static String COD_ID_NON_SYSTEM_FAILURE="idNonSystemFailure";
	//Sub fallas no atribuible al sistemas
	private static String COD_TAC_INSTALLED_LTE_SUB_NOM_SERVICE_FAILURES_COLLECTION="tacInstalledLteSubNonServiceFailuresCollection";
	//id de sub fallas no atribuibles al sistemas
	private static String COD_ID_SUB_NON_SERVICE_FAILURE="idSubNonServiceFailure";
	// el Activity liseter
	private OnListenerTrabajoEnviado mListenerEnviado;
	// el tipo mensaje
	private TipoMensaje tipoMensaje;
	// el identificador
	private static String SUCCESS = "success";
	// el mensaje
	private static String MESSAGE = "message";
	// codigo de envio para form tecnico
	private static String COD_ID_TAC_INSTALLED_LTE_FORM = "idTacInstalledLteForm";
	// el codigo de las imagenes
	private static String COD_IMAGES = "images";
	// el json
	private JSONObject jsonSend;
	// el trabajo
	private long idTrabajo;
	// la insatalacion
	private long idInstall;

	/**
	 * Constructor vacio
	 */
	public SendInstallLte() {

	}

	/**
	 * Metodo set que define el activity
	 * 
	 * @param activity
	 */
	public void setActivity(Activity activity) {
		// This activity is the context for every DAO call and for the database opened in
		// actualizarDatos.
		this.mActivity = activity;
	}

	/**
	 * Metodo para determinar que id de instalacion se desea enviar
	 * 
	 * @param idInstalacion
	 */
		public void setVariablesIntalacion(long idInstalacion, long idTrabajo) {
		this.idInstall = idInstalacion;
		this.idTrabajo = idTrabajo;
	}

	/**
	 * Metodo para reestablecer el valor por defecto de lasl variables
	 */
	public void reset() {
		// -1 marks that no installation or job is selected.
		this.idInstall = -1l;
		this.idTrabajo = -1l;
	}

	/**
	 * Metodo para obtener el .json de la auditoria visita
	 * 
	 * @return String, el json de la auditoria de la instalacion
	 */



	public String contrirJsonVisit() {
		boolean sw = false;
		// mInstallLte and mTrabajo are dereferenced below without a null check.
		// setVariablesIntalacion must have set existing ids first; reset leaves both at -1.
		mInstallLte = DaoInstallLte.getInstallLteIdLte(mActivity,idInstall);
		mTrabajo = DaoTrabajo.getTrabajo(mActivity, idTrabajo);
		mListFotografias = DaoFotografia.getListFotos(mActivity, idTrabajo,
				mInstallLte.getIdInstallLte(),
				TipoFormulario.IFIXED_INSTALACION.ordinal());
		// The list is rebuilt on every call. Each entry's name equals the mobile code written
		// under the path object of the matching images entry.
		mEntRutaNombres = new ArrayList<EntRutaNombre>();
		
		// se guarda la imagen
		if (mInstallLte.isFirmaCliente()) {
			// This runs before the list is built, because the signature entry added below reads
			// its file from the path Conexion.FIRMA_JPG.
			UtilImage.grabarFirma(mInstallLte.getBmFirmaCliente());
		}
		jsonSend = new JSONObject();
		try {
			//definir codigo formulario
			jsonSend.put(UtilDataCod.COD_FORM, mTrabajo.getCodForm());
			//definir tal ejemplo : externalid
			jsonSend.put(UtilDataCod.COD_TAC, mTrabajo.getTac());
			//definir el tipo de sub trabajo si lo posee
			if (mTrabajo.getSubAction() != null) {
				// The sub action is sent only when it is non-null and non-empty; otherwise the key
				// is left out.
				if (!mTrabajo.getSubAction().isEmpty()) {
					jsonSend.put(UtilDataCod.COD_SUB_ACTION, mTrabajo.getSubAction());
				}
			}
			//definir la fecha de finalizacion del trabajo, en formato del servidor
			jsonSend.put(UtilDataCod.COD_TAC_END_DATE,mInstallLte.getFechaFinalizacion());
			//definir coordenada longitud
			jsonSend.put(UtilDataCod.COD_LONGITUDE,Double.parseDouble(mInstallLte.getLongitud()));
			//definir coodenada latitud
			jsonSend.put(UtilDataCod.COD_LATITUDE,Double.parseDouble(mInstallLte.getLatitud()));
			//definir si trabajo fue exitoso se guarda el id del trabajo en primera transaccion
			if(mTrabajo.isEnviadoWS()){
				jsonSend.put(COD_ID_TAC_INSTALL_LTE,mTrabajo.getIdWS());
			}
			//definir nombre del cliente
			jsonSend.put(UtilDataCod.COD_CUSTOMER_NAME,mInstallLte.getNomCliente());
			//definir cedula del cliente
			jsonSend.put(UtilDataCod.COD_CUSTOMER_CI,mInstallLte.getCiCliente());
			//definir email del cliente
			jsonSend.put(UtilDataCod.COD_CUSTOMER_MAIL,mInstallLte.getCorreoCliente());
			//definir todas las fecha en formato del servidor
			jsonSend.put(UtilDataCod.COD_TAC_END_DATE,mInstallLte.getFechaFinalizacion());
			//definir si existen comentarios
			if(!mInstallLte.getComment().equals("")){
				jsonSend.put(UtilDataCod.COD_OBSERVATIONS, mInstallLte.getComment());
			}
			
			//el objeto json para la imagen
			JSONObject jsonFotografia = new JSONObject();
			//el objeto json para el Objeto de la imagen y el nombre
			JSONObject jsonNombreImage = new JSONObject();
			//el arreglo para las fotografias
			JSONArray jArray = new JSONArray();
			for (Fotografias foto : mListFotografias) {
				//se crea el objeto json de fotografia
				jsonFotografia = new JSONObject();
				//se crea el profundo para objeto e imagen y el nombre
				jsonNombreImage = new JSONObject();
				//definir la descripcion de la imagen
				if(foto.getComment()==null||foto.getComment().equals("")){
					jsonFotografia.put(UtilDataCod.COD_DES_PHOTO,foto.getNomFoto());
				}else{
					jsonFotografia.put(UtilDataCod.COD_DES_PHOTO,foto.getComment());
				}
				//define el codigo del lado del movil
				jsonFotografia.put(UtilDataCod.COD_MOBILE_CODE, foto.getMobileCode());
				//definir la imagen y el nombre
				jsonNombreImage.put(UtilDataCod.COD_NAME, foto.getMobileCode());
				//definir el objeto json
				jsonFotografia.put(UtilDataCod.COD_PATH_PHOTO,jsonNombreImage);
				//si la imagen fue enviada se debe el id del lado del servidor
				if (foto.isEnviadoWS()) {
					// The server id is present only after an earlier reply was stored by
					// actualizarDatos. It lets a resend refer to the image already on the server.
					jsonFotografia.put(COD_ID_TAC_INSTALLED_LTE_IMAGE,foto.getIdFotoWS());
				}
				//se crea el objeto del archivo
				EntRutaNombre ent_ruta_nombre = new EntRutaNombre(foto.getRutaFoto(), foto.getMobileCode());
				File file = new File(foto.getRutaFoto());
				//se valida si la imagen existe
				if (file.exists()) {
					//se agrega la imagen al modelo del servidor
					jArray.put(jsonFotografia);
					//se agrega al lista
					mEntRutaNombres.add(ent_ruta_nombre);
				}
			}
			//se agrega la firma del cliente
			if (mInstallLte.isFirmaCliente()) {
				//se crea el objeto de la imagen
				jsonFotografia = new JSONObject();
				//se crea el profundo para objeto e imagen y el nombre
				jsonNombreImage = new JSONObject();
				//definir la descripcion de la imagen
				jsonFotografia.put(UtilDataCod.COD_DES_PHOTO,UtilDataCod.COD_NAME_FIRM);
				//define el codigo del lado del movil
				jsonFotografia.put(UtilDataCod.COD_MOBILE_CODE,Conexion.FIRMA_CLIENTE);
				//si la imagen fue enviada se debe el id del lado del servidor
				if(mInstallLte.isEnviadoFirma()){
					jsonFotografia.put(COD_ID_TAC_INSTALLED_LTE_IMAGE,mInstallLte.getIdFirmaWS());
				}
				//definir la imagen y el nombre
				jsonNombreImage.put(UtilDataCod.COD_NAME, Conexion.FIRMA_CLIENTE);
				//definir el objeto json
				jsonFotografia.put(UtilDataCod.COD_PATH_PHOTO,jsonNombreImage);
				//se agrega al json array la firma del cliente
				jArray.put(jsonFotografia);
				//creo la ent
				EntRutaNombre ent_ruta_nombre = new EntRutaNombre(
						Conexion.FIRMA_JPG, Conexion.FIRMA_CLIENTE);				
				//se agrega la firma del usuario al lista
				mEntRutaNombres.add(ent_ruta_nombre);
			}
			//se agregan las fotos de estados para el supervisor
			if(mInstallLte.isFinalizado()){				
				//se crea el objeto de la imagen
				jsonFotografia = new JSONObject();
				//se crea el profundo para objeto e imagen y el nombre
				jsonNombreImage = new JSONObject();
				//definir la descripcion de la imagen
				jsonFotografia.put(UtilDataCod.COD_DES_PHOTO, "Estado_Sen_ini.jpg");
				//define el codigo del lado del movil
				jsonFotografia.put(UtilDataCod.COD_MOBILE_CODE,Conexion.ESTADO_INI);
				//si la imagen fue enviada se debe el id del lado del servidor
				if(mInstallLte.isSendStateImageSignalIni()){
					jsonFotografia.put(COD_ID_TAC_INSTALLED_LTE_IMAGE,mInstallLte.getIdStateImageSignalIni());
				}
				//definir la imagen y el nombre
				jsonNombreImage.put(UtilDataCod.COD_NAME, Conexion.ESTADO_INI);
				//definir el objeto json
				jsonFotografia.put(UtilDataCod.COD_PATH_PHOTO,jsonNombreImage);
				//se agrega al json array la imagen del estado inicial
				jArray.put(jsonFotografia);
				//creo la ent
				EntRutaNombre ent_ruta_nombre = new EntRutaNombre(mInstallLte.getPathImageStateInit() ,
						Conexion.ESTADO_INI);				
				//se agrega la imagen del estado inicial al lista
				mEntRutaNombres.add(ent_ruta_nombre);
				
				//se crea el objeto de la imagen
				jsonFotografia = new JSONObject();
				//se crea el profundo para objeto e imagen y el nombre
				jsonNombreImage = new JSONObject();
				//definir la descripcion de la imagen
				jsonFotografia.put(UtilDataCod.COD_DES_PHOTO, "Estado_Sen_fin.jpg");
				//define el codigo del lado del movil
				jsonFotografia.put(UtilDataCod.COD_MOBILE_CODE,Conexion.ESTADO_FIN);
				//si la imagen fue enviada se debe el id del lado del servidor
				if(mInstallLte.isSendStateImageSignalEnd()){
					jsonFotografia.put(COD_ID_TAC_INSTALLED_LTE_IMAGE,mInstallLte.getIdStateImageSignalEnd());
				}
				//definir la imagen y el nombre
				jsonNombreImage.put(UtilDataCod.COD_NAME, Conexion.ESTADO_FIN);
				//definir el objeto json
				jsonFotografia.put(UtilDataCod.COD_PATH_PHOTO,jsonNombreImage);
				//se agrega al json array la imagen del estado final
				jArray.put(jsonFotografia);
				//creo la ent
				EntRutaNombre ent_ruta_nombre1 = new EntRutaNombre(mInstallLte.getPathImageStateEnd(),
						Conexion.ESTADO_FIN);							
				//se agrega la imagen del estado final al lista
				mEntRutaNombres.add(ent_ruta_nombre1);
			}			
			//se agrega el json arrray de fotografias
			jsonSend.put(COD_TAC_INSTALLED_LTE_IMAGES_COLLECTION, jArray);
			//definir el tipo de firma del cliente
			if (!mInstallLte.isFirmaCliente()) {
				//la firma no debe sener enviada mediante la firma al cliente
				jsonSend.put(UtilDataCod.COD_CUSTOMER_SIGN,mInstallLte.getDesFirma());
			} else {
				//se envia la firma del cliente
				jsonSend.put(UtilDataCod.COD_CUSTOMER_SIGN, "Si");
			}	
			
			//lista de material de los articulos de los equipos
			List<EquiposCPE> listArticleLte= DaoEquimentCPE.getListEquipoCPE(mActivity,idTrabajo);
			//definir el arreglo de los equipos
			JSONArray arrayArticleLte = new JSONArray();
			//definir el equipo
			JSONObject articleLte;
			//se recorre el lista de material de equipo
			for (EquiposCPE itemEquipo:listArticleLte){
				//se crea el objeto de json item
				articleLte = new JSONObject();
				//definir json object propiedades
				JSONObject jsonItemPropiedades = new JSONObject();
				//se define el codigo depues del trabajo
				articleLte.put(UtilDataCod.COD_ARTICLE_LTE_CODE, itemEquipo.getMac()); 
				//se define la descripcion del equipo
				articleLte.put(UtilDataCod.COD_ARTICLE_LTE_DESCRIPTION, itemEquipo.getDescription());
				//se define el numero de serie
				articleLte.put(UtilDataCod.COD_ARTICLE_LTE_SERIAL, itemEquipo.getSerial());
				//se define la observacion 
				articleLte.put(UtilDataCod.COD_ARTICLE_LTE_OBSERVATION, itemEquipo.getObservation());
				//se define el tipo de equipo
				articleLte.put(UtilDataCod.COD_ARTICLE_LTE_ID_ITEM, itemEquipo.getIdEquipoWS());
				//se define si fue invalidado el equipo articulo
				articleLte.put(UtilDataCod.COD_ARTICLE_LTE_INVALIDATE, itemEquipo.isInvalidate());
				//se define el numero de serie 
				articleLte.put(UtilDataCod.COD_ARTICLE_LTE_VERIFY_SERIAL, itemEquipo.getVerificationSerial());
				//se agrega el item al arreglo de equipos
				arrayArticleLte.put(articleLte);
			}
			//se agrega el arreglo de equipos
			if (listArticleLte.size()>0) {
				//comprobar que exista al menos un trabajo agregado
				jsonSend.put(UtilDataCod.COD_ARTICLE_LTE_ARRAY, arrayArticleLte);
			}
			
			//EN CASO DE TRABAJO FINALIZADO COMPLETO realizo lo siguiente
			if(mInstallLte.isFinalizado()){
				//se define el tipo de finalizacion
				jsonSend.put(UtilDataCod.COD_TAC_STATE,TipoFin.FINALIZADO.name());
				//objeto de json object comun
				JSONObject jsonFotografiaOther = new JSONObject();
				//si las fotos de imagenes fueron enviadas
				if(mInstallLte.isSendStateImageSignalIni()){
					jsonFotografiaOther.put(COD_ID_TAC_INSTALLED_LTE_IMAGE, mInstallLte.getIdStateImageSignalIni());						
				}
				if(mInstallLte.isSendStateImageSignalEnd()){
					jsonFotografiaOther.put(COD_ID_TAC_INSTALLED_LTE_IMAGE, mInstallLte.getIdStateImageSignalEnd());						
				}				
				jsonSend.put(UtilDataCod.COD_CPE_LOCATION,mInstallLte.getLocationDevice());
				//cambio da conecion realizado
				jsonSend.put(UtilDataCod.COD_CHANGE_CONECTION,mInstallLte.isChangeTypeConexion());
				//cambio dispositivo operable
				jsonSend.put(UtilDataCod.COD_DEVICE_OK,mInstallLte.isDeviceOperable());				
				//definir el registro del equipo nuevo
					EquiposCPE equipoInstall =DaoEquimentCPE.getEquipoCPE(mActivity, idTrabajo);
					// Serial and IMEI are sent only if an equipment row exists for the job. The
					// IMEI field carries the MAC value.
					if(equipoInstall!=null){
						//definir el serial del equipo nuevo
						jsonSend.put(UtilDataCod.COD_SERIAL_NO,equipoInstall.getSerial());
						//definir imei pero del lado del movil
						jsonSend.put(UtilDataCod.COD_IMEI, equipoInstall.getMac());
					}
					//se recorre el lista de material
					JSONObject jsonItem;
					JSONObject jsonObjectAudi;
					JSONArray  jsonArrayEquimet = new JSONArray();
					List<RelPartesEquipo>listRelMaterial=DaoRelPartEquiment.getRelPartesEquipoIdTrabajo(mActivity,idTrabajo);					
					for(RelPartesEquipo itemMaterial:listRelMaterial){
						//se define el objeto json item material
						jsonItem = new JSONObject();
						//definir el objeto nuevo
						jsonObjectAudi  = new JSONObject();
						//se define el tipo de uso
						jsonItem.put(UtilDataCod.COD_DESCRIPTION, itemMaterial.getTipoUso());
						//definir descripcion 
						jsonObjectAudi.put(UtilDataCod.COD_AUD_ENABLED, true);
						//definir el id del material
						jsonObjectAudi.put(UtilDataCod.COD_ID_EQUIMENT,itemMaterial.getIdEquipment());
						//se define el codigo depues del trabajo
						jsonItem.put(UtilDataCod.COD_ID_EQUIMENT, jsonObjectAudi); 
						//se agrega al arreglo
						jsonArrayEquimet.put(jsonItem);
					}
					// The equipment collection is omitted when the job has no part rows.
					if(jsonArrayEquimet.length()>0){
						jsonSend.put(COD_TAC_INSTALLED_LTE_EQUIMENTS_COLLECTION,jsonArrayEquimet);
					}				
			}
			else{
				//se define el tipo de finalizacion
				jsonSend.put(UtilDataCod.COD_TAC_STATE, TipoFin.RECHAZADO.name());
				//objeto de detalles de la actividad
				JSONArray jArrayDetalle = new JSONArray();
				//se recoge la  lista de eventos ajenos
				//fallas no atrivuible sistema
				List<RelTipoEvenoAjeno>listRelEventoTecnico= DaoRelTipoAjeno.getRelTipoEvenoAjenosIdTrabajo(mActivity,idTrabajo);
				for(RelTipoEvenoAjeno rel:listRelEventoTecnico){
					JSONObject jsonObjectH = new JSONObject();
					JSONObject jsonObjectP;
					//id de la falla
					jsonObjectH.put(COD_ID_NON_SYSTEM_FAILURE,rel.getIdProblemaAjeno());
					jsonObjectP = new JSONObject();
					//agrego
					jsonObjectP.put(COD_ID_NON_SYSTEM_FAILURE,jsonObjectH);
					jArrayDetalle.put(jsonObjectP);
				}			
					// Unlike the equipment lists, both failure collections are always put for a
					// rejected job, even when they are empty.
					jsonSend.put(COD_TAC_INSTALLED_LTE_NON_SERVICE_FAILURES_COLLECTION, jArrayDetalle);
					//fallas de fallas de sub no atribuibiles sistema
					//recojo lista de sub fallas
					jArrayDetalle = new JSONArray();
					List<RelSubTipoEventoAjeno> lista_evento_ajeno =DaoRelSubTipoEventoAjeno.getListRelSubTipoEventoAjenosIdTrabajo(mActivity,idTrabajo);
					for (RelSubTipoEventoAjeno rel:lista_evento_ajeno){
						//objeto para adicionar info
						JSONObject jsonObjectH = new JSONObject();
						//definir el id de la falla
						jsonObjectH.put(COD_ID_SUB_NON_SERVICE_FAILURE,rel.getIdSubEventoAjeno());
						JSONObject jsonObjectP = new JSONObject();
						//agregar id de falla y id material
						jsonObjectP.put(COD_ID_SUB_NON_SERVICE_FAILURE,jsonObjectH);
						SubEventosAjenos subResolucion=DaoSubForeignEvent.getSubForeignEventIdEvent(mActivity,rel.getIdSubEventoAjeno());
						// Only sub failures whose type field equals "text" carry the entered label
						// as their value. The lookup result is dereferenced, so a missing row
						// throws.
						if(subResolucion.getTypeField().equals("text")){
							//se agrega al pojo adicional
							jsonObjectP.put(UtilDataCod.COD_VALUE_FIELD,rel.getLabelField());
						}
						jArrayDetalle.put(jsonObjectP);
					}				
					jsonSend.put(COD_TAC_INSTALLED_LTE_SUB_NOM_SERVICE_FAILURES_COLLECTION, jArrayDetalle);
			}
			// This is set only after every put above succeeded.
			sw = true;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		// imprimir en el log el json de la instalacion
		 Log.e("JSON SEND", jsonSend.toString());
		while (sw != true) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// se retorna el jats
		return jsonSend.toString();
	}

	/**
	 * Metodo para ser ejecutado del lado de la interfaz usuario
	 * 
	 * @param mActivity
	 */
	public void executeEnvio(Activity mActivity,
			OnListenerTrabajoEnviado listener) {
		// inicalizar el tipo a nulo
		tipoMensaje = TipoMensaje.NULO;
		// Se define el listener con el fragment
		mListenerEnviado = listener;
		// Se define el listener dentro del mismo metodo
		this.mListenerDialog = new OnDialogListener() {
			// al seleccionar el boton cancel del dialog progess
			@Override
			public void onCancel() {
				if (asyncTask != null) {
					asyncTask.cancel(true);
				}
				// cancelar el dialog
				mDialogProgress.cancel();
				// cancelad el proceso
				tipoMensaje = TipoMensaje.CANCELADO;
				// enviar el resultado al formulario
				mListenerEnviado.onEnviado(tipoMensaje);
			}
		};
		// muestra el progreso
		mDialogProgress = new DialogProgressCustom(mActivity,
				R.drawable.ic_progress, true, mActivity.getResources()
						.getString(R.string.enviando_espere),
				mListenerDialog);
		// muestra el progreso
		mDialogProgress.show();
		// comprobar que exista una conexion a
		if (VerificarInternet.verificaConexion(mActivity, true)) {
			// si no es nulo ID session
			Conexion.ID_SESSION_USUARIO = UtilUsuario
					.recuperarIdSession(mActivity);
			// comprobar el id de sessin
			if (!Conexion.ID_SESSION_USUARIO.equals("")) {
				// definir la tarea
				asyncTask = new AsyncTask<String, Void, TipoMensaje>() {
					// onPreExecute runs on the UI thread before doInBackground starts, so the JSON
					// and mEntRutaNombres are complete before the upload loop reads them. Both the
					// database reads and the signature write happen here.
					@Override
					protected void onPreExecute() {
						// onPreExecute realiza las siguientes acciones:
						// recoger la informacion del json visita
						jsAuditoria = contrirJsonVisit();
					}

					@SuppressWarnings("deprecation")
					@Override
					protected TipoMensaje doInBackground(String... arg0) {
						Log.i("Joson DINBA", "OK");
						if (jsAuditoria == null) {
							tipoMensaje = TipoMensaje.ERROR;
							return tipoMensaje;
						}
						// el inicio del envio de datos
						String charset = "UTF-8";
						String requestURL, cookie;
						// la session
						cookie = Conexion.ID_SESSION_USUARIO;
						// la URL del enlace de enviar visitas
						requestURL = Conexion.DIRECCION_URL
								+ Conexion.ENVIAR_INSTALACION_LTE
								+ Conexion.str_COM + Conexion.MOBILE_DATE
								+ UtilFecha.reemplazarSpace(UtilFecha.fechaActual_ws());
						// la clase que realizar el envio de los datos al
						// servidor
						MultipartUtility entity = new MultipartUtility(
								requestURL, charset, cookie);
						// se recorre la lista de todas las fotografas y
						// firmas al servidor
						for (EntRutaNombre ruta : mEntRutaNombres) {
							File uploadFile1 = new File(ruta.getRuta());
							try {
								if (uploadFile1.exists()) {
									Log.i("rutafoto", ruta.getRuta());
								} else {
									Log.i("rutafoto", "no existe");
								}
								// Each entry is added under its mobile code whether or not the
								// file exists; absence is only logged. An IOException on one file
								// is printed and the loop continues with the next.
								entity.addFilePart(ruta.getNombre(), uploadFile1);
								Log.i("nombrefoto", ruta.getNombre());
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// se carga el jSON
						entity.addFormField("json", jsAuditoria);
						String res;
						try {
							res = entity.finish();
							System.out.println("------------------------res "
									+ res);
							// A non-null reply other than this exact text is parsed as JSON. A
							// reply equal to it is handled by the next branch as SIN_SESSION, and
							// a null reply falls through to ERROR.
							if (res != null && !res.equals("Sesi\ufffdn inv\ufffdlida")) {
								System.out.println("SERVER REPLIED:");
								System.out.println(res);
								try {
									// se define el objeto json con la respuesta
									JSONObject jObjet = new JSONObject(res);
									// inicializacion en verdadero para success
									boolean successreps = true;
									// si existe succes en el debe devolver .json
									if (jObjet.has(SUCCESS)) {
										// A reply without "success" counts as a success. Only an
										// explicit false gives ENVIADO_ERROR, and then "message"
										// must be present, or getString throws and the catch below
										// replaces the message.
										successreps = jObjet
												.getBoolean(SUCCESS);
									}
									// si succes es diferente de true
									if (!successreps) {
										// cambiar el tipo de mensaje a enviado
										// con error en el server
										tipoMensaje = TipoMensaje.ENVIADO_ERROR;
										// definir el mensaje del error
										Conexion.MENSAJE_ERROR = jObjet
												.getString(MESSAGE);
									} else {
										// se dieron todos los procesos se debe
										// actualizar el servidor y los datos de
										// los formularios
										actualizarDatos(jObjet);
									}

								} catch (JSONException e) {
									// la respuesta no es un json valido
									tipoMensaje = TipoMensaje.ENVIADO_ERROR;
									// This catch also handles JSONException thrown by
									// actualizarDatos. An example is a reply without
									// idTacInstalledLteForm or an image id, which is reported like
									// a body that is not JSON.
									Conexion.MENSAJE_ERROR = "Sesi\u00f3n inv\u00e1lida";
									e.printStackTrace();
								}
							} else if (res != null && res.equals("Sesi\ufffdn inv\ufffdlida")) {
								// Se cerro la session, se debe ingresar
								// nuevamente
								tipoMensaje = TipoMensaje.SIN_SESSION;
							} else {
								// sin respuesta del servidor
								tipoMensaje = TipoMensaje.ERROR;
							}
						} catch (IOException e) {
							e.printStackTrace();
							// An IOException from finish or from building the request body reports
							// ERROR_TIEMPO.
							tipoMensaje = TipoMensaje.ERROR_TIEMPO;
						}
						return tipoMensaje;
					}

					@Override
					protected void onPostExecute(TipoMensaje result) {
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
				// ejecuta el la tarea
				asyncTask.execute();
			} else {
				// asignar el valor sin session, ya no existe session
				tipoMensaje = TipoMensaje.SIN_SESSION;
				// cancelar el Dialog progress enviar
				mDialogProgress.cancel();
				// enviar el resultado a la interfaz
				mListenerEnviado.onEnviado(tipoMensaje);
			}
		} else {
			// se asigan el momento sin internet repercute envio
			tipoMensaje = TipoMensaje.SIN_INTERNET;
			// cancelar el Dialog progress enviar
			mDialogProgress.cancel();
			// enviar el resultado a la interfaz
			mListenerEnviado.onEnviado(tipoMensaje);
		}
	}

	// envia el json y los archivos al servidor
	public void sendData(String json) throws IOException {
		// el inicio del envio de datos
		String charset = "UTF-8";
		// This uploads mEntRutaNombres as built by the last contrirJsonVisit call. The reply is
		// only printed, and any IOException from a file part or from finish reaches the caller.
		String requestURL, cookie;
		// la session
		cookie = Conexion.ID_SESSION_USUARIO;
		// la URL del enlace de enviar visitas
		requestURL = Conexion.DIRECCION_URL + Conexion.ENVIAR_INSTALACION_LTE
				+ Conexion.str_COM + Conexion.MOBILE_DATE
				+ UtilFecha.reemplazarSpace(UtilFecha.fechaActual_ws());
		// la clase que realizar el envio de los datos al servidor
		MultipartUtility entity = new MultipartUtility(requestURL, charset,
				cookie);
		// se recorre la lista de todas las fotografas y firmas al servidor
		for (EntRutaNombre ruta : mEntRutaNombres) {
			File uploadFile1 = new File(ruta.getRuta());
			Log.i("datos de imagen", ruta.getRuta() + "*****" + ruta.getNombre());
			entity.addFilePart(ruta.getNombre(), uploadFile1);
		}
		// se carga el jSON
		entity.addFormField("json", json);
		String res = entity.finish();
		System.out.println("------------------------res " + res);
	}

	/**
	 * se reciben el json con la respusta
	 * 
	 * @param jObjet
	 * @throws JSONException
	 */
	private void actualizarDatos(JSONObject jObjet) throws JSONException {
		// el conexinm con la base de datos
		VivaATT_DB data = new VivaATT_DB(mActivity);
		try {
			data.connect();
			// el trabajo actualizado
			mTrabajo = data.selectFirst(Trabajos.class, new Condition(
					"id_trabajo=" + mInstallLte.getIdTrabajo()));
			// se asignan los estado
			if (mInstallLte.isFinalizado()) {
				// The ordinal is stored next to the name, so reordering EstadoForm constants
				// changes what existing and new rows mean.
				mTrabajo.setEstadoTrab(EstadoForm.FINALIZADO.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.FINALIZADO.name());
			} else {
				mTrabajo.setEstadoTrab(EstadoForm.RECHAZADO.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.RECHAZADO.name());
			}
			// se agrega el nuevo etado
			mTrabajo.setEnviadoWS(true);
			// getLong throws when the reply lacks idTacInstalledLteForm. The job row is updated
			// only further down, so in that case it keeps its previous state and id.
			mTrabajo.setIdWS(jObjet.getLong(COD_ID_TAC_INSTALLED_LTE_FORM));
			// se actualizan las fotos
			if (jObjet.has(COD_IMAGES)) {
				JSONObject jObjetItem;
				// la lista de imagenes
				JSONArray jArray = jObjet.getJSONArray(COD_IMAGES);
				// el limite de las fotos optimizar
				int limit = jArray.length();
				// la foto enviada
				Fotografias foto;
				// la cadena de condicion
				String codigo_mobile;
				// recorrer el limite
				for (int index = 0; index < limit; index++) {
					// leer el item en la posicion
					jObjetItem = jArray.getJSONObject(index);
					// recoger el codigo mobile
					codigo_mobile = jObjetItem
							.getString(UtilDataCod.COD_MOBILE_CODE);
					// The mobile code comes from the server reply. It is escaped and quoted with
					// sqlEscapeString before going into the condition text, for both the select
					// and the update.
					foto = data.selectFirst(Fotografias.class, new Condition(
							"mobileCode=" + DatabaseUtils.sqlEscapeString(codigo_mobile)));
					// validar que no sea nulo
					if (foto != null) {
						foto.setEnviadoWS(true);
						foto.setIdFotoWS(jObjetItem
								.getLong(COD_ID_TAC_INSTALLED_LTE_IMAGE));
						// actualizar la foto
						data.update(foto, new Condition("mobileCode="
								+ DatabaseUtils.sqlEscapeString(codigo_mobile)));
					} else {
						// se envio la firma de cliente
						// la firma dle cliente fue enviada
						if (jObjetItem.getString(UtilDataCod.COD_MOBILE_CODE)
								.equals(Conexion.FIRMA_CLIENTE)) {
							mInstallLte.setEnviadoFirma(true);
							mInstallLte.setIdFirmaWS(jObjetItem
									.getLong(COD_ID_TAC_INSTALLED_LTE_IMAGE));
						}
						//mapeo estados
						// si fue enviado el etado de la senal uno
						if(jObjetItem.getString("mobileCode").equals(Conexion.ESTADO_INI)){
							mInstallLte.setSendStateImageSignalIni(true);
							mInstallLte.setIdStateImageSignalIni(jObjetItem.getLong(COD_ID_TAC_INSTALLED_LTE_IMAGE));
							Log.i(Conexion.ESTADO_INI, "ok");
						}
						// si fue enviado el estado de la senal dos
						if(jObjetItem.getString(UtilDataCod.COD_MOBILE_CODE).equals(Conexion.ESTADO_FIN)){
							mInstallLte.setSendStateImageSignalEnd(true);
							mInstallLte.setIdStateImageSignalEnd(jObjetItem.getLong(COD_ID_TAC_INSTALLED_LTE_IMAGE));
							Log.i(Conexion.ESTADO_FIN, "ok");
						}					
					}
				}
			}
			data.update(mInstallLte, new Condition("idInstallLte=" + mInstallLte.getIdInstallLte()));
			// actualizar el trabajo en la base de datos
			data.update(mTrabajo, new Condition("id_trabajo=" + idTrabajo));
			Log.i("mtrabajo_actual", mTrabajo.toString());
			// Reached only when connect, select and every update succeeded. On
			// EjecutionDBExcepcion this line is skipped.
			UtilImage.borrarFirma();
			// la auditorio se dio con exito
			tipoMensaje = TipoMensaje.AUDITADO;
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
			// ocurrio un error de guardado en base a datos
			tipoMensaje = TipoMensaje.ENVIADO_ERROR_UPDATE_DB;
		} finally {
			data.close();
		}
	}
}
