/*
 * Builds a JSON description of one general visit from the local database. It uploads that JSON
 * with the visit's photo and signature files as a multipart request, then writes the ids the
 * server returns back into the database. Callers set the activity and the visit and job ids first,
 * then call executeEnvio. executeEnvio checks connectivity and the session, builds the JSON
 * through contrirJsonVisit, posts it from an AsyncTask and, on a successful reply, calls
 * actualizarDatos. The steps share state through instance fields: the loaded visit and job, the
 * file list rutasNombresFotos, the JSON text, and tipoMensaje, which carries the outcome handed to
 * the OnListenerTrabajoEnviado listener. sendData repeats the upload for a given JSON string
 * without reading the reply.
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
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VisitasGeneral;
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

public class SendVisitaGeneral {

	//Variables para envio
	private static String  codForm="codForm";
	private static String tac="tac";
	private static String tacEndDate="tacEndDate";
	private static String tacAction="tacAction";
	private static String tacObs="tacObs";
	private static String rssi="rssi";
	private static String latitude="latitude";
	private static String longitude="longitude";
	private static String latency="latency";
	private static String cinr="cinr";
	private static String networkService="networkService";
	private static String isp="isp";
	private static String tacState="tacState";
	private static String btsSiteId="btsSiteId";
	private static String customerName="customerName";
	private static String customerCi="customerCi";
	private static String customerAddress="customerAddress";
	private static String customerMail="customerMail";
	private static String customerSign="customerSign";
	private static String customerChangeAddress="customerChangeAddress";
	private static String images="images";
	private static String desPhoto="desPhoto";
	private static String mobileCode="mobileCode";
	private static String pathPhoto="pathPhoto";
	private static String name="name";
	
	/**
	 * Keys read from the server's JSON reply; a missing success key is treated as success.
	 */
	private static String SUCCESS="success";
	private static String MESSAGE="message";
	
	//Variables del JSON que vienen en la respuesta del Webservice en false y true
	private static String idTacComplaintForm="idTacComplaintForm";
	private static String idTacComplaintFormItem="idTacComplaintFormItem";
	private static String idTacComplaintFormImage="idTacComplaintFormImage";
	private static String items="items";
	
	/**
	 * Receives exactly one TipoMensaje per send, from the cancel path, the early connectivity or
	 * session checks, or onPostExecute.
	 */
	private OnListenerTrabajoEnviado mListenerEnviado;
	private OnDialogListener mListenerDialog;
	
	//ArrayList con las rutas de las fotos
	public List<EntRutaNombre> rutasNombresFotos;
	
	private Activity mActivity;
	private VisitasGeneral mVisit;
	private List<Fotografias> listFoto;
	private JSONObject jsonSend;
	private Trabajos mTrabajo;
	
	/**
	 * Local row ids used in every database condition; reset sets both to -1.
	 */
	private long idVisit,idTrabajo;
	
	private List<EquiposCPE> lEquipo;
	//Dialog
	private DialogProgressCustom mDialogProgress;
	
	//AsyncTask para realizar Tareas
	private AsyncTask<String, Void, TipoMensaje> asyncTask;
	
	//Tipo de Mensaje Al realiza el envio
	private TipoMensaje tipoMensaje;
	//JSON que se envia al servidor
	private String jsAuditoria;
	
	
	
	/**
	 * The database in contrirJsonVisit and actualizarDatos is opened with this activity, not with
	 * the one passed to executeEnvio.
	 */
	public void setActivity(Activity activity){
		this.mActivity =activity;
	}
	public void setVariablesIntalacion(long idVisit,long idTrabajo){
		this.idVisit =idVisit;
		this.idTrabajo =idTrabajo;
	}
	
	public void reset(){
		this.idVisit =-1;
		this.idTrabajo =-1;
	}
	
	
	/**
	 * Needs setActivity and setVariablesIntalacion first, and a visit row must exist for idVisit.
	 * Also fills rutasNombresFotos, which both upload paths read. Returns null if the database read
	 * or the JSON build fails.
	 */
	public String contrirJsonVisit(){
		
		VivaATT_DB data=new VivaATT_DB(mActivity);
		int sw=0;
		try {
			data.connect();
			// The ids are longs, so concatenating them into the condition needs no quoting.
			this.mVisit=data.selectFirst(VisitasGeneral.class, new Condition("idVisitaGeneral="+idVisit));
			this.mTrabajo =data.selectFirst(Trabajos.class, new Condition("id_trabajo="+idTrabajo));
			
			//Recuperamos la lista de Foto
			this.listFoto=data.select(Fotografias.class, new Condition("idTrab=" +this.mVisit.getIdTrabajo()));
			
					
			
		        Gson gson = new Gson();
		        rutasNombresFotos=new ArrayList<EntRutaNombre>();
		        
		        try {
					
		        	//Debemos primero grabar la firma antes de realizar nada mas
		        	if(this.mVisit.isFirmaCliente()){
			    		// The signature image is written first because the upload loop later reads
			    		// it from Conexion.FIRMA_JPG.
			    		UtilImage.grabarFirma(this.mVisit.getImagenFirma());
			        }
		        	
		        	jsonSend=new JSONObject();
					//Creo el objeto Json que se va a enviar
					
	
					
					if(this.mVisit.isFinalizado()){
						jsonSend.put(tacState,TipoFin.FINALIZADO.name());
					}else{
						jsonSend.put(tacState,TipoFin.RECHAZADO.name());
					}
					jsonSend.put(codForm, this.mTrabajo.getCodForm());
					jsonSend.put(tac,this.mTrabajo.getTac());
					jsonSend.put(tacEndDate, this.mVisit.getFechafinalizacion());
					// parseDouble throws an unchecked NumberFormatException on a non-numeric
					// coordinate, which neither catch block below handles.
					jsonSend.put(longitude,Double.parseDouble(this.mVisit.getLongitud()));
					jsonSend.put(latitude,Double.parseDouble(this.mVisit.getLatitud()) );
					jsonSend.put(tacAction, this.mVisit.getTipoAccion());
					jsonSend.put(tacObs, this.mVisit.getDesTrabajoRealizado());
					// Empty, default and "-200" signal values are sent as 0. Otherwise the last
					// three characters are dropped before parsing, so a stored "-70abc" is sent as
					// -70.0.
					if(!this.mVisit.getNivelSen().equals("") && !this.mVisit.getNivelSen().equals(Conexion.DEFAULT_SEN) && !this.mVisit.getNivelSen().equals("-200"))
						jsonSend.put(rssi, Double.parseDouble(this.mVisit.getNivelSen().substring(0, this.mVisit.getNivelSen().length()-3)));
					else
						jsonSend.put(rssi, 0);
					
					if(!this.mVisit.getRadioBase().equals(""))
						jsonSend.put(btsSiteId, this.mVisit.getRadioBase());
					else
						jsonSend.put(btsSiteId, "");
					// After a first successful send, actualizarDatos stores the server form id, so
					// a later send carries that id.
					if(this.mTrabajo.isEnviadoWS()){
						jsonSend.put(idTacComplaintForm, this.mTrabajo.getIdWS());
					}
					
					jsonSend.put(customerName,this.mVisit.getNomCliente());
					jsonSend.put(customerCi, this.mVisit.getCiCliente());
					jsonSend.put(customerMail, this.mVisit.getCorreoCliente());
					
					//Agrupando las fotos de la Instalacion
					
					
						JSONObject imageJson=new JSONObject();
						JSONObject pathPhotoJ=new JSONObject();
						
						JSONArray imagenes=new JSONArray();
						
						// Only photos not yet marked sent are included, and each one adds an image
						// entry whose mobileCode is also the name under pathPhoto.
						for(Fotografias foto:this.listFoto){
							if(!foto.isEnviadoWS()){
								imageJson = new JSONObject();
								pathPhotoJ = new JSONObject();
								
								imageJson.put(desPhoto, foto.getComment());
								imageJson.put(mobileCode,foto.getMobileCode());
								pathPhotoJ.put(name, foto.getMobileCode());
								imageJson.put(pathPhoto, pathPhotoJ);
								if(foto.isEnviadoWS()){
									imageJson.put(idTacComplaintFormImage, foto.getIdFotoWS());
								}
								//Agreegar las foto
								EntRutaNombre ent_ruta_nombre=new EntRutaNombre(foto.getRutaFoto(), foto.getMobileCode());
								
								//verificar si el archivo existe
								File file = new File(foto.getRutaFoto());
								// A photo whose file is missing is left out of both the JSON
								// images array and the upload list, so the two stay in step.
								if(file.exists()){
									imagenes.put(imageJson);
									rutasNombresFotos.add(ent_ruta_nombre);
								}
							}
						}
					 
						// The signature entry uses the fixed code Conexion.FIRMA_CLIENTE and is
						// added without a file-existence check. Once a server id is known for the
						// signature, that id is sent with it.
						if(this.mVisit.isFirmaCliente()){
							//Agregar la firma del cliente
							imageJson = new JSONObject();
							pathPhotoJ = new JSONObject();
							
							imageJson.put(desPhoto, "firma_cliente.jpg");
							imageJson.put(mobileCode, Conexion.FIRMA_CLIENTE);
							if(this.mVisit.isEnviadoFirma()){
								imageJson.put(idTacComplaintFormImage, this.mVisit.getIdFirmaWS());
							}
							pathPhotoJ.put(name, Conexion.FIRMA_CLIENTE);
							imageJson.put(pathPhoto, pathPhotoJ);
							
							imagenes.put(imageJson);
							
							//Agreegar las foto
							EntRutaNombre ent_ruta_nombre=new EntRutaNombre(Conexion.FIRMA_JPG, Conexion.FIRMA_CLIENTE);
							rutasNombresFotos.add(ent_ruta_nombre);
						}
						jsonSend.put(images,imagenes);
					
			        
			        // customerSign holds the visit's signature description when there is no drawn
			        // signature, and "Si" when there is one.
			        if(!this.mVisit.isFirmaCliente()){
			        	jsonSend.put(customerSign, this.mVisit.getDesFirma());
			        }else{
			        	 jsonSend.put(customerSign,"Si");
			        }
			        
			        // Set only after the whole object is built; every failure before this point
			        // returns null instead.
			        sw=1;
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
				
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				data.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Execution reaches this loop only after sw is set to 1, so the loop exits without
		// sleeping.
		while(sw!=1){
			try{
				Thread.sleep(100);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		Log.i("jsonAcabado", jsonSend.toString());
		return jsonSend.toString();
		
	}
	
	
	
	
	
	/**
	 * Shows a cancellable progress dialog, then reports SIN_INTERNET or SIN_SESSION right away, or
	 * starts the background upload. The activity parameter shadows the field and is used only for
	 * the dialog, the connectivity check and the session lookup.
	 */
	public void executeEnvio(Activity mActivity,OnListenerTrabajoEnviado listener){
		tipoMensaje=TipoMensaje.NULO;
		this.mListenerEnviado=listener;
		
		//realizamos las instaciaciones del Dialog
		this.mListenerDialog=new OnDialogListener() {
			
			@Override
			public void onCancel() {
				// cancel(false) does not interrupt a request already running, but a cancelled
				// AsyncTask skips onPostExecute, so the listener hears only CANCELADO.
				if(asyncTask!=null){
					asyncTask.cancel(false);
				}
				mDialogProgress.cancel();
				tipoMensaje=TipoMensaje.CANCELADO;
				mListenerEnviado.onEnviado(tipoMensaje);
			}
		}; 
		
		mDialogProgress=new DialogProgressCustom(mActivity, R.drawable.ic_progress, true,
												 mActivity.getResources().getString(R.string.enviando_espere),this.mListenerDialog);
		mDialogProgress.show();
		
		//Verificacion de Conexion a Internet
			if(VerificarInternet.verificaConexion(mActivity, true))
			{
				//Verificando IDSESION
				Conexion.ID_SESSION_USUARIO=UtilUsuario.recuperarIdSession(mActivity);
				// An empty stored session id stops the send before any network access.
				if((!Conexion.ID_SESSION_USUARIO.equals(""))){
					

					
					//Envio la data al servidor WEB
					 asyncTask=new AsyncTask<String, Void, TipoMensaje>() {
						
						@Override
						protected void onPreExecute() {
							
							// onPreExecute runs on the UI thread, so jsAuditoria and
							// rutasNombresFotos are filled before doInBackground starts.
							jsAuditoria=contrirJsonVisit();
							
						}
						 
						@Override
						protected TipoMensaje doInBackground(String... arg0) {
							Log.i("Joson DINBA", "OK");
							// A null JSON means the database read or the JSON build failed, and
							// nothing is uploaded.
							if(jsAuditoria==null){
								tipoMensaje=TipoMensaje.ERROR;
								return tipoMensaje;
							}
							String charset = "UTF-8";
						    String cookie = Conexion.ID_SESSION_USUARIO;
							// The URL is the base address plus the visit endpoint, the separator,
							// the mobile-date parameter and the current date with spaces replaced.
							String requestURL=Conexion.DIRECCION_URL
												+Conexion.ENVIAR_VISITA_GENERAL
												+Conexion.str_COM+Conexion.MOBILE_DATE +
												UtilFecha.reemplazarSpace(UtilFecha.fechaActual_ws());
							MultipartUtility entity = new MultipartUtility(requestURL, charset, cookie);
							
							//adicionando foto y nombres
							for(EntRutaNombre ruta:rutasNombresFotos){
								//Asignando ruta y nombre
								 File uploadFile1 = new File(ruta.getRuta());
								 if(uploadFile1.exists()){
									 Log.i("rutafoto", ruta.getRuta());
								 }else{
									 Log.i("rutafoto", "no existe");
								 }
								 try {
									 // Each file part is named by the photo's mobileCode, the same
									 // name the JSON lists under pathPhoto. A file that cannot be
									 // read is logged and the loop goes on with the rest.
									 entity.addFilePart(ruta.getNombre(), uploadFile1);
									 Log.i("nombrefoto", ruta.getNombre());
								} catch (IOException e) {
									e.printStackTrace();
								}
								
							}
							
							entity.addFormField("json", jsAuditoria);
							
							try 
							{
								String res = entity.finish();
								System.out.println("------------------------res " + res);
								// A null reply or the fixed invalid-session text skips JSON
								// parsing. Any other reply is parsed as JSON.
								if (res!=null && !res.equals("Sesi\ufffdn inv\ufffdlida")) 
								{
									System.out.println("SERVER REPLIED:");
									System.out.println(res);
									JSONObject jObjet;
									try {
										//Se Recibe la respuesta de json del servidor web
										jObjet = new JSONObject(res);
										boolean successreps=true;
										
										if(jObjet.has(SUCCESS)){
											successreps=jObjet.getBoolean(SUCCESS);
										}
										
										//El servidor web contesto false
										if(!successreps)
										{
											//Si hay error entonces se notifica de que hubo un error con el mensaje error de Servidor WEB											
											tipoMensaje=TipoMensaje.ENVIADO_ERROR;
											// With success false, the server's message is stored
											// globally for display, and no database row is
											// changed.
											Conexion.MENSAJE_ERROR=jObjet.getString(MESSAGE);
										}else
										{
											
											// Sets tipoMensaje itself, to AUDITADO or
											// ENVIADO_ERROR_UPDATE_DB. A JSONException thrown
											// inside it lands in the catch below.
											actualizarDatos(jObjet);
										}
										
										
										
									} catch (JSONException e) {
										tipoMensaje=TipoMensaje.ENVIADO_ERROR;
										// Any reply that is not valid JSON, or that lacks an
										// expected key, is reported as ENVIADO_ERROR with the
										// invalid-session message.
										Conexion.MENSAJE_ERROR="Sesi\u00f3n inv\u00e1lida";
										e.printStackTrace();
									}
									
								} 
								else 
								{
									//Sesion invalida o sin respuesta del servidor
									if(res!=null && res.equals("Sesi\ufffdn inv\ufffdlida")){
										tipoMensaje=TipoMensaje.SIN_SESSION;
									}else{
										tipoMensaje=TipoMensaje.ERROR;
									}
									
								}
							} 
							catch (IOException e)
							{
								//No hay internet o el servidor esta caido y notificar por el momento
								e.printStackTrace();
								// An IOException from finish, raised when the request cannot
								// complete, is reported as ERROR_TIEMPO.
								tipoMensaje=TipoMensaje.ERROR_TIEMPO;
							}
							
							return tipoMensaje;
							}

						@Override
						protected void onPostExecute(TipoMensaje result) {
							
							// Each branch of doInBackground sets tipoMensaje before returning, so
							// this wait ends at once. The listener is told before the dialog
							// closes.
							while(tipoMensaje==TipoMensaje.NULO){
								try{
									Thread.sleep(100);
								}catch(Exception ex){
									ex.printStackTrace();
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
				
			}else{
				tipoMensaje=TipoMensaje.SIN_INTERNET;
				mDialogProgress.cancel();
				mListenerEnviado.onEnviado(tipoMensaje);
			}
		
	}	
	
	/**
	 * Depends on contrirJsonVisit having filled rutasNombresFotos. Unlike doInBackground, it stops
	 * on the first file IOException, and it only prints the reply, changing no local data.
	 */
	public void sendData(String json) throws IOException
	{
		String charset = "UTF-8";
	    String cookie=Conexion.ID_SESSION_USUARIO;
		String requestURL=Conexion.DIRECCION_URL
							+Conexion.ENVIAR_VISITA_GENERAL
							+Conexion.str_COM
							+Conexion.MOBILE_DATE +
							UtilFecha.reemplazarSpace(UtilFecha.fechaActual_ws());
		MultipartUtility entity = new MultipartUtility(requestURL, charset, cookie);
		
		//aqui adiciono mis archivos o imagenes
		for(EntRutaNombre ruta:rutasNombresFotos){
			//Asignando ruta y nombre
			  File uploadFile1 = new File(ruta.getRuta());
			  Log.i("datos de imagen",ruta.getRuta()+"*****"+ruta.getNombre());
			  entity.addFilePart(ruta.getNombre(), uploadFile1);
			
		}
		
		entity.addFormField("json", json);
		
		String res = entity.finish();
		System.out.println("------------------------res " + res);
	
		
	}
	
	/**
	 * Runs on the background thread after a successful reply and stores the server ids locally. A
	 * missing idTacComplaintForm throws JSONException before anything is written.
	 */
	private void actualizarDatos(JSONObject jObjet) throws JSONException{
		//Recuperamos la Base de Datos
		VivaATT_DB data=new VivaATT_DB(mActivity);
		try {
			data.connect();
			
			EquipoLdGsm equipoGsm;
			Fotografias foto;
			JSONArray jArray;
			JSONObject jObjetItem;
			
			//Actualizando y Recuperando el Objeto Trabajo
			this.mTrabajo=data.selectFirst(Trabajos.class, new Condition("id_trabajo="+this.mVisit.getIdTrabajo()));
			if(this.mVisit.isFinalizado()){
				mTrabajo.setEstadoTrab(EstadoForm.FINALIZADO.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.FINALIZADO.name());
				
			}else{
				mTrabajo.setEstadoTrab(EstadoForm.RECHAZADO.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.RECHAZADO.name());
			}
			
			this.mTrabajo.setEnviadoWS(true);

			this.mTrabajo.setIdWS(jObjet.getLong(idTacComplaintForm));
			//actualizamos fotos
			if(jObjet.has(images)){
				jArray=new JSONArray();
				jArray=jObjet.getJSONArray(images);
				int limit=jArray.length();
				for(int i=0;i < limit;i++){
					jObjetItem = jArray.getJSONObject(i);
					// mobileCode is a string, so it is escaped with sqlEscapeString before going
					// into the condition.
					String codigo_mobile=jObjetItem.getString(mobileCode);
					//Buscamos la foto por su codigo movil para actualizarla
						foto=data.selectFirst(Fotografias.class, new Condition("mobileCode="+DatabaseUtils.sqlEscapeString(codigo_mobile)));
						// An image entry that matches no photo row but carries the signature code
						// marks the visit's signature as sent and records its server id.
						if(foto != null){
							foto.setEnviadoWS(true);
							foto.setIdFotoWS(jObjetItem.getLong(idTacComplaintFormImage));
							data.update(foto, new Condition("mobileCode="+DatabaseUtils.sqlEscapeString(codigo_mobile)));
						}else if((jObjetItem.getString(mobileCode).equals(Conexion.FIRMA_CLIENTE)))
						{
							mVisit.setEnviadoFirma(true);
							mVisit.setIdFirmaWS(jObjetItem.getLong(idTacComplaintFormImage));
							data.update(mVisit, new Condition("idVisitaGeneral="+this.idVisit));
							Log.i(Conexion.FIRMA_CLIENTE,"ok");
					   }
					}	
					
				}
				
				//Actualizamos los Equipos de la Instalacion
				if(jObjet.has(items)){
					jArray=new JSONArray();
					jArray=jObjet.getJSONArray(items);
					int limit=jArray.length();
				for(int i=0;i < limit;i++){
					jObjetItem =jArray.getJSONObject(i);
					String codigo_mobile=jObjetItem.getString(mobileCode);
					//Buscamos el equipo por su codigo movil para actualizarlo
						equipoGsm=data.selectFirst(EquipoLdGsm.class, new Condition("idEquipoLdGsm="+Integer.parseInt(codigo_mobile)));
						if(equipoGsm != null){
							equipoGsm.setEnviadoWS(true);
							equipoGsm.setIdEquipoWS(jObjetItem.getLong(idTacComplaintFormItem));
							data.update(equipoGsm, new Condition("idEquipoLdGsm="+equipoGsm.getIdEquipoLdGsm()));
						}
					}
				}
				
			
			//Actualizando el valor del Trabajo
			data.update(mTrabajo, new Condition("id_trabajo="+this.idTrabajo ));
			Log.i("mtrabajo_actual", this.mTrabajo.toString());
			
			//Borrar el la firma
			UtilImage.borrarFirma();
			
			tipoMensaje=TipoMensaje.AUDITADO;
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
			// The server has already accepted the data at this point; only the local bookkeeping
			// failed.
			tipoMensaje=TipoMensaje.ENVIADO_ERROR_UPDATE_DB;
		} finally {
			//Cerrando la base de DAtos
			try {
				data.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
	}
	
}
