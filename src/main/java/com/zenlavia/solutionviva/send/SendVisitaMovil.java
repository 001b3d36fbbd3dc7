/*
 * Builds a JSON report of one field visit from local database rows and uploads it with its photos
 * and customer signature as a multipart request. It then writes the ids the server returns back
 * into the local rows. Callers first call setActivity and setVariablesIntalacion, then
 * executeEnvio, which shows a progress dialog, checks connectivity and the session, and runs an
 * AsyncTask. In that task, contrirJsonVisit fills jsonSend and rutasNombresFotos, doInBackground
 * posts them, and actualizarDatos records the reply. The outcome travels between these steps in
 * the shared field tipoMensaje, and the loaded rows travel in mVisit and mTrabajo.
 */
package com.zenlavia.solutionviva.send;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.Diagnostico;
import com.zenlavia.solutionviva.database.EquiposCPE;
import com.zenlavia.solutionviva.database.Fallas;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.RelDiagnostico;
import com.zenlavia.solutionviva.database.RelSubDiagnostico;
import com.zenlavia.solutionviva.database.RelSubResolucion;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.RelSubTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoEvenoAjeno;
import com.zenlavia.solutionviva.database.RelTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoResolucion;
import com.zenlavia.solutionviva.database.Resolucion;
import com.zenlavia.solutionviva.database.SubDiagnostico;
import com.zenlavia.solutionviva.database.SubEventosAjenos;
import com.zenlavia.solutionviva.database.SubFallas;
import com.zenlavia.solutionviva.database.SubResolucion;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VisitasMovil;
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

public class SendVisitaMovil {

	/**
	 * Key names of the request JSON; several of them (images, mobileCode, idTacComplaintFormImage,
	 * idTacComplaintForm) are also read back from the server reply in actualizarDatos, so one
	 * constant serves both directions.
	 */
	private static String codForm = "codForm";
	private static String tac = "tac";
	private static String tacState = "tacState";
	private static String tacEndDate = "tacEndDate";
	private static String customerName = "customerName";
	private static String customerChangeAddress = "customerChangeAddress";
	private static String customerCi = "customerCi";
	private static String customerMail = "customerMail";
	private static String customerAddress = "customerAddress";
	private static String customerSign = "customerSign";
	private static String diagnosticTypes = "diagnosticTypes";
	private static String idDiagnosticType = "idDiagnosticType";
	private static String otherField = "otherField";
	private static String subDiagnosticTypes = "subDiagnosticTypes";
	private static String idSubDiagnosticType = "idSubDiagnosticType";
	private static String valueField = "valueField";
	private static String failures = "failures";
	private static String idFailure = "idFailure";
	private static String subFailures = "subFailures";
	private static String idSubFailure = "idSubFailure";
	private static String resolutionTypes = "resolutionTypes";
	private static String idResolutionType = "idResolutionType";
	private static String subResolutionTypes = "subResolutionTypes";
	private static String idSubResolutionType = "idSubResolutionType";
	private static String nonSystemFailures = "nonSystemFailures";
	private static String idNonSystemFailure = "idNonSystemFailure";
	private static String subNonServiceFailures = "subNonServiceFailures";
	private static String idSubNonServiceFailure = "idSubNonServiceFailure";
	private static String audEnabled = "audEnabled";
	
	
	private static String idTacComplaintForm = "idTacComplaintForm";
	private static String idTacComplaintFormItem = "idTacComplaintFormItem" ;
	private static String items = "items";
	private static String images = "images";
	private static String idTacComplaintFormImage = "idTacComplaintFormImage";
	private static String desPhoto = "desPhoto";
	private static String mobileCode = "mobileCode";
	private static String pathPhoto = "pathPhoto";
	private static String name = "name";
	private static String networkServices = "networkServices";

	private static String tacObs = "tacObs";
	private static String latitude="latitude";
	private static String longitude="longitude";
	
	
	private static String networkService = "networkService";
	private static String rssi = "rssi";
	private static String cinr = "cinr";
	private static String latency = "latency";
	private static String btsSiteId = "btsSiteId";
	private static String isp="isp";
	
	/**
	 * Keys read from the server reply: a missing success key counts as success, and message is
	 * copied to Conexion.MENSAJE_ERROR when success is false.
	 */
	private static  String SUCCESS = "success" ;
	private static  String MESSAGE = "message";
	
	private static String required="required";
	
	/**
	 * Context for every database connection. executeEnvio takes a parameter of the same name that
	 * shadows this field and is not stored, so setActivity must run before sending.
	 */
	private Activity mActivity;
	
	/**
	 * Local visit row id, -1 after reset; contrirJsonVisit loads the VisitasMovil row with it and
	 * actualizarDatos updates the signature fields by it.
	 */
	private long idVisit;
	//aqui el id de la BD que apunta a trabajo
	private long idTrabajo;
	/**
	 * Request body, rebuilt from scratch on each contrirJsonVisit call and only serialized when
	 * every put succeeded.
	 */
	private JSONObject jsonSend;
	private List<Fotografias> listFoto;
	private VisitasMovil mVisit;
	private Trabajos mTrabajo;
	
	private List<EquiposCPE> lEquipo;
	/**
	 * File path and multipart part name pairs built by contrirJsonVisit; the upload loop and
	 * sendData read it, so it must be filled before either runs.
	 */
	public List<EntRutaNombre> rutasNombresFotos;
	
	/**
	 * Kept so the dialog's cancel callback can cancel the running task.
	 */
	private AsyncTask<String, Void, TipoMensaje> asyncTask;
	/**
	 * Outcome of the send: NULO at the start of executeEnvio, then set by the cancel callback, the
	 * background upload, or actualizarDatos.
	 */
	private TipoMensaje tipoMensaje;
	/**
	 * JSON text produced in onPreExecute; null means building failed, and doInBackground then
	 * reports ERROR without contacting the server.
	 */
	private String jsAuditoria;
	
	private OnDialogListener mListenerDialog ;
	private OnListenerTrabajoEnviado mListenerEnviado;
	private DialogProgressCustom mDialogProgress ;

	public void setActivity(Activity mActivity)
	{
		this.mActivity=mActivity;
	}
	
	/**
	 * Stores both ids for the next send. The visit id selects the VisitasMovil row, and the job id
	 * selects the Trabajos row for both loading and the final update.
	 */
	public void setVariablesIntalacion(long id,long id_trabajo)
	{
		this.idVisit= id;
		this.idTrabajo=id_trabajo;
		
	}
	
	/**
	 * Marks both ids as unset with -1.
	 */
	public void reset()
	{
		this.idVisit = -1;
		this.idTrabajo= -1;
	}
	
	/**
	 * Returns the request JSON as text, or null when a database or JSON exception occurs. The
	 * local flag estado only becomes true after every field has been written, so a partial object
	 * is never returned. The method also leaves mVisit, mTrabajo, listFoto and rutasNombresFotos
	 * loaded for the later steps.
	 */
	public String contrirJsonVisit()
	{
		VivaATT_DB data= new VivaATT_DB(mActivity);
		boolean estado = false;
		try {
			data.connect();
			mVisit = data.selectFirst(VisitasMovil.class, new Condition("idVisitaMovil="+ idVisit));
			mTrabajo= data.selectFirst(Trabajos.class, new Condition("id_trabajo="+ idTrabajo));
			
			// Photos are selected by the visit's own job id, not by the idTrabajo field.
			listFoto = data.select(Fotografias.class,new Condition("idTrab="+mVisit.getIdTrabajo()));
			Gson gson = new Gson();
			rutasNombresFotos = new ArrayList<EntRutaNombre>();
			
		try {
				
				// When the visit has a customer signature, it is written out with
				// UtilImage.grabarFirma before the image list is built; the same flag later
				// appends the signature entry and the Conexion.FIRMA_JPG path.
				if(mVisit.isFirmaCliente())
				{
					UtilImage.grabarFirma(mVisit.getImagenFirma());	
				}
				
				jsonSend = new JSONObject();
				
				jsonSend.put(codForm,mTrabajo.getCodForm());
				jsonSend.put(tac, mTrabajo.getTac());
				jsonSend.put(tacEndDate,mVisit.getFechafinalizacion());
				// parseDouble needs numeric text; a NumberFormatException is not a JSONException
				// or EjecutionDBExcepcion, so neither catch here handles it and it reaches the
				// caller.
				jsonSend.put(longitude,Double.parseDouble(mVisit.getLongitud()));
				jsonSend.put(latitude, Double.parseDouble(mVisit.getLatitud()));
				jsonSend.put(tacObs, mVisit.getComentario());
				
	
				// The stored connection data is a JSON array of objects keyed by the
				// Conexion.str_* names; each one becomes one entry of networkServices.
				JSONArray ja = new JSONArray(mVisit.getDatoConexion());
			    
				JSONArray jnetwork = new JSONArray();
			    int limit = ja.length();
				for(int i= 0;i<limit;i++)
				{
					JSONObject jo = new JSONObject(ja.get(i).toString());
					String tipo_conexion =  jo.getString(Conexion.str_TIPO_CONEXION);
					String  nivel_sen=jo.getString(Conexion.str_NIVEL_SEN);
					String radio_base = jo.getString(Conexion.str_RADIO_BASE);
					
					 JSONObject jobjetNetwork = new JSONObject();
					 JSONObject jsonItem = new JSONObject();
					 
					 String nivelSen = jo.getString(Conexion.str_NIVEL_SEN);
					 String radioBase = jo.getString(Conexion.str_RADIO_BASE);
					 
					 // rssi is only added when the signal text is non-empty. The unit suffix is
					 // removed by dropping the last three characters, e.g. "-65dBm" (length 6)
					 // becomes "-65", which is sent as -65.0. Text equal to Conexion.DEFAULT_SEN
					 // or "-200" is sent as 0 instead.
					 if(!nivelSen.equals(""))
					 {
						 if(!(nivelSen.equals(""))&&!(nivelSen.equals(Conexion.DEFAULT_SEN))&& !(nivelSen.equals("-200")))
						 {
							 jsonItem.put(rssi, Double.parseDouble(nivelSen.substring(0, nivelSen.length() - 3)));
						 }else
						 {
							 jsonItem.put(rssi, 0);
						 }
					 }
					 
					 // btsSiteId is always present, falling back to Conexion.DEFAULT_SEN when the
					 // stored radio base is empty.
					 if(!radioBase.equals(""))
					 {
						jsonItem.put(btsSiteId, radioBase); 
					 }else
					 {
						jsonItem.put(btsSiteId,Conexion.DEFAULT_SEN); 
					 }
					 jsonItem.put(networkService, jo.getString(Conexion.str_TIPO_CONEXION));
						
					
					jnetwork.put(jsonItem);
				}
				
				jsonSend.put(networkServices,jnetwork);
				// The server form id is included only after an earlier successful send, when
				// actualizarDatos has set enviadoWS and idWS on the job.
				if(mTrabajo.isEnviadoWS())
				{
					jsonSend.put(idTacComplaintForm, mTrabajo.getIdWS());
				}
				
				//Cliente
				jsonSend.put(customerName, mVisit.getNomCliente());
				jsonSend.put(customerCi,mVisit.getCiCliente());
				jsonSend.put(customerMail,mVisit.getCorreoCliente());
				
				
				JSONObject jobjetImage = new JSONObject();
				JSONObject jsonImageItem = new JSONObject();
				
				JSONArray jArray = new JSONArray();
				// Each photo entry carries its mobile code twice, as mobileCode and inside
				// pathPhoto.name. That same code is also the multipart part name in EntRutaNombre,
				// and it pairs the JSON entry with its uploaded file.
				for (Fotografias foto : listFoto)
				{
					JSONObject jFoto = new JSONObject();
					JSONObject jName = new JSONObject();
					jFoto.put(desPhoto, foto.getComment());
					jFoto.put(mobileCode, foto.getMobileCode());
					jName.put(name, foto.getMobileCode());
					jFoto.put(pathPhoto, jName);
					
					// idTacComplaintFormImage is included only for photos already acknowledged by
					// a previous reply.
					if(foto.isEnviadoWS())
					{
						jFoto.put(idTacComplaintFormImage, foto.getIdFotoWS());
					}
					
					EntRutaNombre ent_ruta_nombre = new EntRutaNombre(
							foto.getRutaFoto(), foto.getMobileCode());
					
					// Photos whose file is missing are skipped before both the JSON entry and the
					// upload pair are added, so the two lists stay in step.
					File f = new File(foto.getRutaFoto());
					
					// Solo se envian las fotos que existen en el dispositivo
					if(!f.exists())
					{
						continue;
					}
					jArray.put(jFoto);	
					rutasNombresFotos.add(ent_ruta_nombre);

					
					
				}
				// The signature is appended as the last image, named Conexion.FIRMA_CLIENTE. No
				// file-existence check is made for it, and its server id comes from the visit row
				// rather than a Fotografias row.
				if(mVisit.isFirmaCliente())
				{
					JSONObject jFoto = new JSONObject();
					JSONObject jName = new JSONObject();
					jFoto.put(desPhoto, "firma_cliente.jpg");
					jFoto.put(mobileCode, Conexion.FIRMA_CLIENTE);
					if(mVisit.isEnviadoFirma())
					{
						jFoto.put(idTacComplaintFormImage, mVisit.getIdFirmaWS());	
					}
					jName.put(name, Conexion.FIRMA_CLIENTE);
					jFoto.put(pathPhoto, jName);
					jArray.put(jFoto);
					
					EntRutaNombre ent_ruta_nombre = new EntRutaNombre(Conexion.FIRMA_JPG,
							Conexion.FIRMA_CLIENTE);
					rutasNombresFotos.add(ent_ruta_nombre);
				}
				
				jsonSend.put(images, jArray);
				// A finished visit sends diagnosis, failure and resolution selections; any other
				// visit is sent as rejected and carries the non-system failure selections instead.
				if(mVisit.isFinalizado())
				{
					//El trabajo esta finalizado
					jsonSend.put(tacState,TipoFin.FINALIZADO.name());
					
					
					
					//Obtener diagnosticos
					List<RelDiagnostico> list_rel_diag = data.select(RelDiagnostico.class,new Condition("idTrabajo="+mVisit.getIdTrabajo()));
					// Every selection item nests its id under the same key twice, e.g. diagnosis 5
					// becomes {"idDiagnosticType":{"idDiagnosticType":5}}.
					jArray = new JSONArray();
					for (RelDiagnostico rel : list_rel_diag) {
						
						JSONObject jObjH = new JSONObject();
						jObjH.put(idDiagnosticType, rel.getIdDiagnostico());
						JSONObject jObjP = new JSONObject();
						jObjP.put(idDiagnosticType, jObjH);
						
						Diagnostico diagnostico= data.selectFirst(Diagnostico.class, new Condition("idDiagnosticType="+rel.getIdDiagnostico()));
						if(diagnostico!=null)
						{
							if(diagnostico.isOtherField())
							{
							}
						}
					
						
						jArray.put(jObjP);
						
					}
					jsonSend.put(diagnosticTypes, jArray);
					
					//Sub diagnosticos
					List<RelSubDiagnostico> list_rel_sub_diag = data.select(RelSubDiagnostico.class,new Condition("idTrabajo="+mVisit.getIdTrabajo()));
					
					jArray = new JSONArray();
					for (RelSubDiagnostico rel : list_rel_sub_diag) {
						
						JSONObject jObjH = new JSONObject();
						jObjH.put(idSubDiagnosticType, rel.getIdSubDiagnostico());
						JSONObject jObjP = new JSONObject();
						jObjP.put(idSubDiagnosticType, jObjH);
						
						 SubDiagnostico subDiagnostico = data.selectFirst(SubDiagnostico.class, new Condition(
								"idSubDiagnosticType="
										+ rel.getIdSubDiagnostico()));
						 
						// The stored label is sent as valueField only when the catalog row exists
						// and its typeField is text, label or month_year. When the catalog row is
						// missing, the item is sent with its id alone.
						if(subDiagnostico!=null && (subDiagnostico.getTypeField().equals("text")||subDiagnostico.getTypeField().equals("label")||subDiagnostico.getTypeField().equals("month_year")))
						{
							jObjP.put(valueField ,rel.getLabelField());
						}
					
						
						jArray.put(jObjP);
						
					}
					jsonSend.put(subDiagnosticTypes, jArray);
					
					
					//Agregar fallas
					List<RelTipoFalla> list_rel_falla=  data.select(RelTipoFalla.class, new Condition("idTrabajo="+ mVisit.getIdTrabajo()));
					jArray = new JSONArray();
					for (RelTipoFalla rel : list_rel_falla) {
						
						JSONObject jObjH = new JSONObject();
						jObjH.put(idFailure, rel.getIdFailure());
						JSONObject jObjP = new JSONObject();
						jObjP.put(idFailure, jObjH);
						Fallas falla= data.selectFirst(Fallas.class,
								new Condition("id_failure="+ rel.getIdFailure())
							);
						
						if(falla!=null)
						{
								if(falla.isOtherField())
								{
								}
			
						}
						
						jArray.put(jObjP);
						
					}
					
					jsonSend.put(failures, jArray);
					
					//Agregar sub fallas
					List<RelSubTipoFalla> list_rel_sub_falla=  data.select(RelSubTipoFalla.class, new Condition("idTrabajo="+ mVisit.getIdTrabajo()));
					jArray = new JSONArray();
					for (RelSubTipoFalla rel : list_rel_sub_falla) {
						
						JSONObject jObjH = new JSONObject();
						jObjH.put(idSubFailure, rel.getIdSubFailure());
						JSONObject jObjP = new JSONObject();
						jObjP.put(idSubFailure, jObjH);
				
						Log.i("relFalla", rel.toString());
							
						SubFallas sub_falla = data.selectFirst(SubFallas.class,
								new Condition("idSubFailure="
										+ rel.getIdSubFailure()));
						
						// Sub failures, like sub resolutions and sub non-service failures below,
						// add valueField only for catalog rows whose typeField is exactly "text".
						if(sub_falla!=null && sub_falla.getTypeField().equals("text"))
						{
							jObjP.put(valueField , rel.getLabelField());
						}
						
						
						jArray.put(jObjP);
						
					}
					jsonSend.put(subFailures, jArray);
					
					//Agregar tipo de resolucion
					List<RelTipoResolucion> list_rel_resolucion = data.select(RelTipoResolucion.class,new Condition("idTrabajo="+ mVisit.getIdTrabajo()));
					jArray = new JSONArray();
					for (RelTipoResolucion relResolution : list_rel_resolucion) {
						
						JSONObject jObjH = new JSONObject();
						jObjH.put(idResolutionType, relResolution.getIdResolucion());
						JSONObject jObjP = new JSONObject();
						jObjP.put(idResolutionType, jObjH);
						
						Resolucion resolucion = data.selectFirst(Resolucion.class,
						new Condition("idResolutionType="+ relResolution.getIdResolucion()));			
						
						jArray.put(jObjP);
						
					}
					jsonSend.put(resolutionTypes, jArray);
					
					//Agregar sub tipo de resolucion
					List<RelSubResolucion> list_rel_sub_reso= data.select(RelSubResolucion.class,new Condition("idTrabajo="+ mVisit.getIdTrabajo()));
					jArray = new JSONArray();
					
					for (RelSubResolucion rel : list_rel_sub_reso) {
						
						JSONObject jObjH = new JSONObject();
						jObjH.put(idSubResolutionType, rel.getIdSubResolucion());
						JSONObject jObjP = new JSONObject();
						jObjP.put(idSubResolutionType, jObjH);
						
						Log.i("rel", rel.toString());
						 SubResolucion sub_resolucion = data.selectFirst(SubResolucion.class,
								new Condition("idSubResolutionType="+ rel.getIdSubResolucion()));
						
						 if(sub_resolucion!=null && sub_resolucion.getTypeField().equals("text"))
						 {
							 jObjP.put(valueField , rel.getLabelField());
						 }
            			 jArray.put(jObjP);
						
					}
					jsonSend.put(subResolutionTypes, jArray);
					// customerSign carries the stored signature description when there is no drawn
					// signature, and the literal "Si" when there is one.
					if(!mVisit.isFirmaCliente())
					{
						jsonSend.put(customerSign, mVisit.getDesFirma());	
					}else
					{
                		jsonSend.put(customerSign, "Si");
					}
					
				}else
				{
					// Rejected visits report foreign-event selections under nonSystemFailures and
					// subNonServiceFailures with the same nested-id shape.
					jsonSend.put(tacState,TipoFin.RECHAZADO.name());

					//Incidencia
					List<RelTipoEvenoAjeno> list_rel_tipo_evento = data
							.select(RelTipoEvenoAjeno.class, new Condition("idTrabajo="+ mVisit.getIdTrabajo()));
					 
					JSONArray jArray1 = new JSONArray();

					for (RelTipoEvenoAjeno rel : list_rel_tipo_evento) {

						JSONObject jObjH = new JSONObject();
						jObjH.put(idNonSystemFailure, rel.getIdProblemaAjeno());
						JSONObject jObjP = new JSONObject();
						jObjP.put(idNonSystemFailure, jObjH);
						jArray1.put(jObjP);

					}

					jsonSend.put(nonSystemFailures, jArray1);

					List<RelSubTipoEventoAjeno> list_rel_sub_tipo_evento = data.select(RelSubTipoEventoAjeno.class,new Condition("idTrabajo="+mVisit.getIdTrabajo()));
					jArray1 = new JSONArray();

					for (RelSubTipoEventoAjeno rel : list_rel_sub_tipo_evento) {
						JSONObject jObjH = new JSONObject();
						jObjH.put(idSubNonServiceFailure,rel.getIdSubEventoAjeno());

						JSONObject jObjP = new JSONObject();
						jObjP.put(idSubNonServiceFailure, jObjH);
						
						Log.i("rel", rel.toString());
						SubEventosAjenos sub_evento_ajeno = data
								.selectFirst(SubEventosAjenos.class,
										new Condition("idSubNonServiceFailure="
												+ rel.getIdSubEventoAjeno()));
						if (sub_evento_ajeno != null && sub_evento_ajeno.getTypeField().equals("text")) {
							jObjP.put(valueField, rel.getLabelField());
						}
						
						jArray1.put(jObjP);
					}
					
					jsonSend.put(subNonServiceFailures, jArray1);
					
					
					if(!mVisit.isFirmaCliente())
					{
						jsonSend.put(customerSign, mVisit.getDesFirma());	
					}else
					{
						jsonSend.put(customerSign, "Si");
					}
					
					
				}
				
				// Reached only when no JSONException was thrown, turning estado from false to
				// true.
				estado=!estado;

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
		// A null return tells doInBackground to report ERROR.
		if(!estado)
			return null;

		Log.e("jsonAcabado", jsonSend.toString());
		return jsonSend.toString();

	}
	/**
	 * Shows a cancellable progress dialog, then exits early with SIN_INTERNET or SIN_SESSION, or
	 * starts the upload task. In every branch the listener receives exactly one TipoMensaje,
	 * unless cancel and completion both fire.
	 */
	public void executeEnvio(final Activity mActivity,OnListenerTrabajoEnviado listener)
	{
		tipoMensaje=TipoMensaje.NULO;
		mListenerEnviado=listener;
		// Cancelling stops the task, closes the dialog and reports CANCELADO right away, without
		// waiting for the upload.
		mListenerDialog= new OnDialogListener()
		{

			@Override
			public void onCancel() {
				if(asyncTask!=null)
					asyncTask.cancel(true);
				mDialogProgress.cancel();
				tipoMensaje=TipoMensaje.CANCELADO;
				mListenerEnviado.onEnviado(tipoMensaje);
			}
			
		};
				
				
		mDialogProgress = new DialogProgressCustom(mActivity,R.drawable.ic_progress,true,mActivity.getResources().getString(R.string.enviando_espere),mListenerDialog);
		mDialogProgress.show();
		
		if(VerificarInternet.verificaConexion(mActivity, true))
		{
			
			// The session id is stored in the shared Conexion.ID_SESSION_USUARIO, because both the
			// task and sendData read it from there as the request cookie.
			Conexion.ID_SESSION_USUARIO = UtilUsuario.recuperarIdSession(mActivity);
			if(!Conexion.ID_SESSION_USUARIO.equals(""))
			{
				asyncTask = new AsyncTask<String, Void, TipoMensaje>() {

					@Override
					protected void onPreExecute() {
						// onPreExecute runs on the UI thread, so the database reads and JSON
						// building happen there before the background work starts.
						jsAuditoria= contrirJsonVisit();
					}

					@Override
					protected TipoMensaje doInBackground(String... arg0) {

						Log.i("Joson DINBA", "OK");
						if(jsAuditoria==null)
						{
							tipoMensaje=TipoMensaje.ERROR;
							return tipoMensaje;
						}

						String charset = "UTF-8";
						String requestURL, requestTURL;
						String buildVersion;
						String cookie;

						 // The current date, with spaces replaced, is appended to the URL after
						 // Conexion.MOBILE_DATE.
						 buildVersion = UtilFecha.reemplazarSpace(UtilFecha.fechaActual_ws());
						cookie =	Conexion.ID_SESSION_USUARIO;
				         
						
						requestTURL = new StringBuilder(String.valueOf(Conexion.DIRECCION_URL)).append(Conexion.ENVIAR_VISITA_MOVIL).append(Conexion.str_COM)
								.append(Conexion.MOBILE_DATE).append(buildVersion).toString();
						requestURL = requestTURL;
						
						
						String res=null;
						MultipartUtility entity = new MultipartUtility(requestURL, charset,cookie );
						
						// Each pair becomes a file part named by its mobile code; an IOException
						// on one file is logged and the loop continues with the next.
						for (EntRutaNombre ruta : rutasNombresFotos) {
							
							File uploadFile1 = new File(ruta.getRuta());
							if(uploadFile1.exists())
							{
								Log.i("rutafoto",ruta.getRuta());
							}else
							{
								Log.i("rutafoto","no existe");	
							}
							
							try {
								entity.addFilePart(ruta.getNombre(), uploadFile1);
								Log.i("nombrefoto",ruta.getNombre());
							} catch (IOException e) {
								e.printStackTrace();
							}
							
						}
						
					    
				
						// The JSON text goes in a form field named json alongside the file parts.
						entity.addFormField("json", jsAuditoria);
					    
					        try{
						
						res = entity.finish();
						
						
						System.out.println("------------------------res "+res);
						// A non-null reply that is not the session-rejection literal is parsed as
						// JSON. When it equals that literal the result is SIN_SESSION, and a null
						// reply gives ERROR.
						if (res != null && !res.equals("Sesi\uFFFDn inv\uFFFDlida")) {
							System.out.println("SERVER REPLIED:");
							System.out.println(res);
							JSONObject jObjet;
							
							try {
								jObjet= new JSONObject(res);
								boolean successreps= true;
								if(jObjet.has(SUCCESS))
								{
									successreps= jObjet.getBoolean(SUCCESS);
								}
								
								if(!successreps)
								{
									tipoMensaje=TipoMensaje.ENVIADO_ERROR;
									Conexion.MENSAJE_ERROR = jObjet.getString(MESSAGE);
								}else
								{
									// actualizarDatos sets AUDITADO or ENVIADO_ERROR_UPDATE_DB. If
									// it throws JSONException, for example when idTacComplaintForm
									// is absent, the catch below reports ENVIADO_ERROR with a
									// fixed message.
									actualizarDatos(jObjet);
								}
							} catch (JSONException e) {
								tipoMensaje=TipoMensaje.ENVIADO_ERROR;
								Conexion.MENSAJE_ERROR = "Sesi\u00f3n inv\u00e1lida";
								e.printStackTrace();
							}
							

							
						}
						else
						{
							if("Sesi\uFFFDn inv\uFFFDlida".equals(res))
							{
								tipoMensaje=TipoMensaje.SIN_SESSION;		
							}else
							{
								tipoMensaje=TipoMensaje.ERROR;			
							}
								
						}
					} catch (IOException e) {
						e.printStackTrace();
						// Any IOException while finishing the request is reported as ERROR_TIEMPO.
						tipoMensaje=TipoMensaje.ERROR_TIEMPO;
						Log.i("falla en la conexion","falla.conexion");
						
					}
										
					   return tipoMensaje;
						
						
						
					}

				@Override
				protected void onPostExecute(TipoMensaje result) {
					while(true)
					{
						if(tipoMensaje==TipoMensaje.NULO)
						{
							try {
								Thread.sleep(100);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else
						{
							break;
						}
					}
					
					Log.i("Joson POST", "OK");
					// The listener gets the field tipoMensaje, which holds the same value
					// doInBackground returned.
					mListenerEnviado.onEnviado(tipoMensaje);
					mDialogProgress.cancel();
				}
				};
				 asyncTask.execute();
			}else
			{
				// No stored session: the dialog closes and the listener is told SIN_SESSION before
				// any JSON is built.
				tipoMensaje=TipoMensaje.SIN_SESSION;
				mDialogProgress.cancel();
				mListenerEnviado.onEnviado(tipoMensaje);
			}
		}else
		{	tipoMensaje=TipoMensaje.SIN_INTERNET;
			mDialogProgress.cancel();
			mListenerEnviado.onEnviado(tipoMensaje);

		}
	}
	
	/**
	 * Sends the same multipart request as the background task, but synchronously and on the
	 * calling thread. It relies on rutasNombresFotos from an earlier contrirJsonVisit call and the
	 * stored session id. Here an IOException from a file part stops the whole send, and the reply
	 * is only printed.
	 */
	public void sendData(String json) throws IOException
	{
		String charset = "UTF-8";
		String requestURL, requestTURL;
		String buildVersion;
		String cookie;

		 buildVersion = UtilFecha.reemplazarSpace(UtilFecha.fechaActual_ws());
		cookie =	Conexion.ID_SESSION_USUARIO;
         
		
		requestTURL = new StringBuilder(String.valueOf(Conexion.DIRECCION_URL)).append(Conexion.ENVIAR_VISITA_MOVIL).append(Conexion.str_COM)
				.append(Conexion.MOBILE_DATE).append(buildVersion).toString();
		requestURL = requestTURL;
		
		
		String res=null;
		MultipartUtility entity = new MultipartUtility(requestURL, charset,cookie );
		
		for (EntRutaNombre ruta : rutasNombresFotos) {
			
			File uploadFile1 = new File(ruta.getRuta());
			
			Log.i("datos de imagen", new StringBuilder(String.valueOf(ruta
					.getRuta())).append("*****").append(ruta.getNombre())
			.toString());
			
			entity.addFilePart(ruta.getNombre(), uploadFile1);
			
			
		}
		
		entity.addFormField("json", json);
		
		
		res = entity.finish();
		
		System.out.println("------------------------res "+res);
		
	}
	
	
	/**
	 * Records a successful reply. It reloads the job, sets its state from the visit's finished
	 * flag, and marks it sent with the returned form id. Each returned image is matched to a local
	 * photo by mobile code; an entry that matches no photo and carries the signature code updates
	 * the visit's signature id. A database error yields ENVIADO_ERROR_UPDATE_DB, while a
	 * JSONException goes to the caller.
	 */
	private void actualizarDatos(JSONObject jObjet) throws JSONException {
		
		VivaATT_DB data = new VivaATT_DB(mActivity);
		try {
			
			data.connect();
			mTrabajo = data.selectFirst(Trabajos.class, new Condition("id_trabajo="+ mVisit.getIdTrabajo()));
			if(mVisit.isFinalizado())
			{
				// The state is stored both as the enum ordinal and as its name, so reordering
				// EstadoForm constants changes what the ordinal means in saved rows.
				mTrabajo.setEstadoTrab(EstadoForm.FINALIZADO.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.FINALIZADO.name());
			}else
			{
				
				mTrabajo.setEstadoTrab(EstadoForm.RECHAZADO.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.RECHAZADO.name());
				
			}
			
			mTrabajo.setEnviadoWS(true);
			mTrabajo.setIdWS(jObjet.getLong(idTacComplaintForm));
			
			
		
		JSONArray jArray;
		if (jObjet.has(images)) {

			jArray = jObjet.getJSONArray(images);

			int limit = jArray.length();
			for (int index = 0; index < limit; index++) {
				
				JSONObject jObjetItem = jArray.getJSONObject(index);
				// Single quotes in the code are doubled so it stays one SQL string literal, e.g.
				// a'b becomes 'a''b'.
				Fotografias foto = data.selectFirst(Fotografias.class, new Condition("mobileCode='"+ jObjetItem.getString(mobileCode).replace("'", "''")+"'"));
				
				if (foto != null) {
					
					foto.setEnviadoWS(true);
					foto.setIdFotoWS(jObjetItem.getLong(idTacComplaintFormImage));
					data.update(foto,
							new Condition("mobileCode='" + jObjetItem.getString(mobileCode).replace("'", "''")+"'"));

				} else {
					 	if(jObjetItem.getString(mobileCode).equals(Conexion.FIRMA_CLIENTE))
						{
							mVisit.setEnviadoFirma(true);
							mVisit.setIdFirmaWS(jObjetItem.getLong(idTacComplaintFormImage));
							data.update(mVisit, new Condition("idVisitaMovil="+ idVisit));
						}
					

				}

			}

		}
			
			
			// The job row is written after all photo updates, using the idTrabajo field, while it
			// was loaded above with the visit's job id.
			data.update(mTrabajo, new Condition("id_trabajo="+idTrabajo));
			
			Log.i("mtrabajo_actual", mTrabajo.toString());
			// The saved signature image is deleted only after the database updates succeed, and
			// the result is then set to AUDITADO.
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
