/*
 * Builds the JSON upload for one stored installation form from its job, photos and equipment rows,
 * then sends it with the photo files as a multipart request and writes the server's ids back into
 * the local database. setActivity and setVariablesIntalacion must run first, because
 * contrirJsonInstalacion reads rows by those ids through mActivity. contrirJsonInstalacion fills
 * jsonSend and rutasNombresFotos, which the upload in executeEnvio or sendData then uses.
 * executeEnvio runs the upload in an AsyncTask behind a progress dialog and reports one
 * TipoMensaje to the listener. The shared field tipoMensaje carries that outcome between the task
 * callbacks and actualizarDatos.
 */
package com.zenlavia.solutionviva.send;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EquiposCabinas;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.InstalacionesForm;
import com.zenlavia.solutionviva.database.Trabajos;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendInstalacionTP {
	/**
	 * JSON keys written into the request; the block starting at SUCCESS holds the keys read from
	 * the server reply.
	 */
	private static String COD_TIPO_PUNTO = "typeTpInstall";
	private static String COD_TRASLADO = "transferInstall";
	private static String COD_FECHA_FIN = "tacEndDate";
	private static String COD_TIPO_FIN = "tacState";
	private static String COD_CLIENTE_NO_ENCONTRADO = "rejectCustomerNotFound";
	private static String COD_DIRECCION_ERRONEA = "rejectWrongAddress" ;
	private static String COD_SIN_CONDICIONES = "rejectNotCondition" ;
	private static String COD_NO_SE_PUDO_INSTALAR = "rejectNotInstalled" ;
	private static String COD_DES_FOTO = "desPhoto" ;
	private static String COD_MOBILE_CODE = "mobileCode" ;
	private static String COD_PATH_FOTO = "pathPhoto" ;
	private static String COD_NAME = "name" ;
	private static String COD_FOTO_COLECTION = "tacInstalledTpImagesCollection";
	private static String COD_CLIENTE_NAME = "customerName";
	private static String COD_CLIENTE_CI = "customerCi";
	private static String COD_IMEI = "imei";
	private static String COD_SERIAL = "serial";
	private static String COD_SIM = "sim";
	private static String COD_ITEMS_COLLECTION = "tacInstalledTpItemsCollection";
	private static String codForm= "codForm";
	private static String tac= "tac";private static String tacEndDate= "tacEndDate";
	private static String longitude= "longitude";private static String latitude= "latitude";
	private static String rssi= "rssi";private static String btsSiteId= "btsSiteId";
	private static String otherFailure= "otherFailure";private static String newInstall= "newInstall";
	private static String idTacInstalledTpImage= "idTacInstalledTpImage";
	private static String idTacInstalledTpItem= "idTacInstalledTpItem";
	private static String customerPhone= "customerPhone";
	private static String customerMail= "customerMail";
	private static String customerSign= "customerSign";
	private static String observations= "observations";
	//PARA RECIBIR
	private static String SUCCESS="success";
	private static String MESSAGE="message";
	/**
	 * Used in both directions: it is sent as the form's server id on a re-send and read back from
	 * the reply in actualizarDatos.
	 */
	private static String idTacInstalledTpForm= "idTacInstalledTpForm";
	private static String items= "items";
	private static String images= "images";

	/**
	 * Outcome of the current send. executeEnvio sets it to NULO at the start, and onPostExecute
	 * waits until it is no longer NULO.
	 */
	private TipoMensaje tipoMensaje;
    private Activity mActivity;
    private OnListenerTrabajoEnviado mListenerEnviado;
    private DialogProgressCustom mDialogProgress;
    private OnDialogListener mListenerDialog;

    /**
     * Kept so that the dialog's cancel callback can cancel the running upload.
     */
    private AsyncTask<String, Void, TipoMensaje> asyncTask;

    /**
     * Built by contrirJsonInstalacion; grabar writes it to disk, so it must be non-null before
     * grabar runs.
     */
    private JSONObject jsonSend;



	    /**
	     * Set by setVariablesIntalacion and set to -1 by reset; they go straight into the SQL
	     * conditions.
	     */
	    private long idInstalacion,idTrabajo;

	    private InstalacionesForm mInstalacion;
	    private Trabajos mTrabajo;

	    private List<Fotografias> listFoto;
	    private List<EquiposCabinas> lEquipo;

	    /**
	     * Pairs of file path and multipart part name, rebuilt on every contrirJsonInstalacion
	     * call. It holds only photos whose file exists, plus the client signature when there is
	     * one.
	     */
	    public List<EntRutaNombre> rutasNombresFotos;

	    /**
	     * JSON text produced in onPreExecute and sent as the "json" form field.
	     */
	    private String jsAuditoria;



	    public SendInstalacionTP(){
		}
	    public void setActivity(Activity activity){
	    	mActivity=activity;


	    }

		/**
		 * Call this before contrirJsonInstalacion or executeEnvio, since every row lookup depends
		 * on these ids.
		 */
		public void setVariablesIntalacion(long idInstalacion,long idTrabajo){
			this.idInstalacion=idInstalacion;
			this.idTrabajo=idTrabajo;
		}
		public void reset(){
			idInstalacion=-1;
			idTrabajo=-1;
		}
	    /**
	     * Returns the payload text, or null when a database or JSON error left sw at 0. Requires
	     * setActivity first. As side effects it replaces mInstalacion, mTrabajo, listFoto,
	     * lEquipo, rutasNombresFotos and jsonSend, and it saves a copy of the payload through
	     * grabar.
	     */
	    public String contrirJsonInstalacion(){
	    	// Becomes 1 only when one of the two payload branches below finishes without an
	    	// exception; any other path returns null.
	    	int sw=0;

	    	VivaATT_DB data=new VivaATT_DB(mActivity);
	    	try {
				data.connect();

				mInstalacion=data.selectFirst(InstalacionesForm.class, new Condition("idInst="+idInstalacion));
				Log.i("mInstalacion", mInstalacion.toString());

				mTrabajo=data.selectFirst(Trabajos.class, new Condition("id_trabajo="+idTrabajo));
				// Photos are looked up by the installation row's own job id, while equipment is
				// looked up by the idTrabajo field.
				listFoto=data.select(Fotografias.class, new Condition("idTrab="+mInstalacion.getIdTrabajo()));
				lEquipo=data.select(EquiposCabinas.class, new Condition("idTrabajo="+idTrabajo));
				EntRutaNombre ent_ruta_nombre ;
				Gson gson=new Gson();
				rutasNombresFotos = new ArrayList<EntRutaNombre>();
				try {
					// When the form has a client signature, UtilImage.grabarFirma is given the
					// image before the payload is built. The upload list later takes the signature
					// from Conexion.FIRMA_JPG.
					if(mInstalacion.isFirmaCliente())
					UtilImage.grabarFirma(mInstalacion.getFirmaClienteImage());
					// The payload starts as the Gson dump of the job row. org.json's put with a
					// null value removes the key, so the puts below drop the local bookkeeping
					// fields from that dump.
					jsonSend=new JSONObject(gson.toJson(mTrabajo));

					jsonSend.put("id_trabajo", null);
					jsonSend.put("ubi_trabajo", null);
					jsonSend.put("id_tipo_formulario", null);
					jsonSend.put("detalle_trab", null);
					jsonSend.put("estadoTrab", null);
					jsonSend.put("desEstadoTrab", null);
					jsonSend.put("guardadoBorrador", null);
					jsonSend.put("enviadoWS", null);
					jsonSend.put("idWS", null);
					// A job that was never sent has no form id key, so it goes out as new. A
					// re-send carries the server id stored by actualizarDatos.
					if(!mTrabajo.isEnviadoWS())
					jsonSend.put(idTacInstalledTpForm, null);
					else
						jsonSend.put(idTacInstalledTpForm, mTrabajo.getIdWS());


					jsonSend.put(codForm, mTrabajo.getCodForm());

					jsonSend.put(tac, mTrabajo.getTac());

					jsonSend.put(tacEndDate, mInstalacion.getFecha_finalizacion());
					// Both coordinates must be numeric strings. parseDouble otherwise throws an
					// unchecked NumberFormatException, which neither catch below handles, so it
					// leaves this method.
					jsonSend.put(longitude, Double.parseDouble(mInstalacion.getLong_inst()));
					jsonSend.put(latitude, Double.parseDouble(mInstalacion.getLat_inst()));
					// An empty value, the default, or "-200" is sent as 0. Any other value loses
					// its last three characters before parsing; for example, "-85abc" becomes
					// -85.0.
					if(mInstalacion.getNivel_senal().equals("") ||
							mInstalacion.getNivel_senal().equals(Conexion.DEFAULT_SEN) ||
							mInstalacion.getNivel_senal().equals("-200"))
						jsonSend.put(rssi, 0);
					else
						jsonSend.put(rssi, Double.parseDouble(mInstalacion.getNivel_senal().substring(0, mInstalacion.getNivel_senal().length()-3)));
					jsonSend.put(btsSiteId, mInstalacion.getRadio_base());
					if(mInstalacion.isNueva_Inst())
					jsonSend.put(newInstall, true);
					else
						jsonSend.put(newInstall, false);
					jsonSend.put("tac", mTrabajo.getTac());
					// observations is sent only when the comment is non-empty.
					if(!mInstalacion.getComentarioIns().equals(""))
						jsonSend.put(observations, mInstalacion.getComentarioIns());

					// Finished form: state FINALIZADO, point type and end date, plus customerSign.
					// customerSign is "Si" when a signature exists and the stored no-signature
					// text when it does not.
					if(mInstalacion.isFinalizado()){
						Log.i("Joson ","finaliozado  ");
						jsonSend.put(COD_TIPO_FIN, "FINALIZADO");
						jsonSend.put(COD_TIPO_PUNTO, mInstalacion.getTipoPuntoInst());
						Log.i("Joson ",jsonSend.toString());
						jsonSend.put(COD_FECHA_FIN, mInstalacion.getFecha_finalizacion());
						if(!mInstalacion.isFirmaCliente())
						jsonSend.put(customerSign, mInstalacion.getSin_firma());
						else
							jsonSend.put(customerSign, "Si");
						JSONObject jFoto=new JSONObject();
						JSONObject jName=new JSONObject();
						JSONArray jArray=new JSONArray();
						// Each photo is described by its comment and mobile code. Its pathPhoto
						// name equals the mobile code, which is also the part name used for its
						// file in the upload. A photo whose file is missing is left out of both
						// the JSON and the upload list.
						for(Fotografias foto:listFoto){
							jFoto=new JSONObject();
							jName=new JSONObject();

							jFoto.put(COD_DES_FOTO, foto.getComment());
							jFoto.put(COD_MOBILE_CODE, foto.getMobileCode());
							// A server image id exists only after an earlier successful send;
							// otherwise the key is removed.
							if(foto.isEnviadoWS())
								jFoto.put(idTacInstalledTpImage, foto.getIdFotoWS());
							else
								jFoto.put(idTacInstalledTpImage, null);
							jName.put(COD_NAME, foto.getMobileCode());
							jFoto.put(COD_PATH_FOTO, jName);

							ent_ruta_nombre= new EntRutaNombre(foto.getRutaFoto(), foto.getMobileCode());

							File file = new File(foto.getRutaFoto());
							if (file.exists()){
								jArray.put(jFoto);
								rutasNombresFotos.add(ent_ruta_nombre);
							}
						}
						// The signature is added as one more image under the fixed code
						// "firma_cliente" without checking for the file.
						if(mInstalacion.isFirmaCliente()){
							jFoto=new JSONObject();
							jName=new JSONObject();

							jFoto.put(COD_DES_FOTO, "firma_cliente.jpg");
							jFoto.put(COD_MOBILE_CODE, "firma_cliente");
							if(mInstalacion.isEnviadoFirma())
								jFoto.put(idTacInstalledTpImage, mInstalacion.getIdFirmaWS());
							else
								jFoto.put(idTacInstalledTpImage, null);
							jName.put(COD_NAME, "firma_cliente");
							jFoto.put(COD_PATH_FOTO, jName);
							jArray.put(jFoto);
							ent_ruta_nombre= new EntRutaNombre(Conexion.FIRMA_JPG, "firma_cliente");

							rutasNombresFotos.add(ent_ruta_nombre);
						}
							jsonSend.put(COD_FOTO_COLECTION, jArray);
							jArray=new JSONArray();
							JSONObject jItem ;
							// The item's mobileCode is the local idEquipo. The reply echoes it,
							// and actualizarDatos parses it as an int to find the row again. The
							// server item id is included only for items sent before.
							for(EquiposCabinas equipo:lEquipo){
								jItem=new JSONObject();
								jItem.put(COD_MOBILE_CODE, equipo.getIdEquipo());
								if(equipo.isEnviadoWS())
								jItem.put(idTacInstalledTpItem, equipo.getIdTacInstalledTpItem());
								jItem.put(COD_SERIAL, equipo.getSerial());
								jItem.put(COD_IMEI, equipo.getImei());
								jItem.put(COD_SIM, equipo.getSim());
								jArray.put(jItem);
							}
							jsonSend.put(COD_ITEMS_COLLECTION, jArray);
							jsonSend.put(COD_CLIENTE_CI, mInstalacion.getCiCliente());
							jsonSend.put(COD_CLIENTE_NAME, mInstalacion.getNomCliente());
							jsonSend.put(customerMail, mInstalacion.getCorreoElectronico());
							
							jsonSend.put(customerPhone, mTrabajo.getCustomerPhone());
							Log.i("jsonSend", jsonSend.toString());
							sw=1;
					}else{
						Log.i("Joson FINALIZXADO","RECHAZADO");
						jsonSend.put(COD_TIPO_FIN, "RECHAZADO");
						jsonSend.put(COD_CLIENTE_NO_ENCONTRADO, false);
						jsonSend.put(COD_DIRECCION_ERRONEA, false);
						jsonSend.put(COD_NO_SE_PUDO_INSTALAR, false);
						jsonSend.put(COD_SIN_CONDICIONES, false);
						Log.i("tipo_rechazo",mInstalacion.getTipoRechazo());
						String[] listaTipoPunto=mActivity.getResources().getStringArray(R.array.items_tipo_rechazo);
						boolean firma=false;
						for(int index=1;index<listaTipoPunto.length;index++){
							Log.i("tipo_rechazo",listaTipoPunto[index]+" "+index);
							if(mInstalacion.getTipoRechazo().equals(listaTipoPunto[index])){
								// Index 1 sets customer-not-found, 2 not-installed, 3
								// wrong-address and 4 no-conditions; only 2 and 4 also ask for
								// customerSign. For example, a reason equal to entry 3 sets only
								// rejectWrongAddress to true. A reason that matches nothing leaves
								// all four false.
								switch (index) {
								case 1:
									jsonSend.put(COD_CLIENTE_NO_ENCONTRADO, true);
									break;
									case 2:{
										jsonSend.put(COD_NO_SE_PUDO_INSTALAR, true);
										firma=true;
									}
									break;
									case 3:
										jsonSend.put(COD_DIRECCION_ERRONEA, true);
										break;
									case 4:{
										jsonSend.put(COD_SIN_CONDICIONES, true);
										firma=true;
									}
									break;

								default:
									break;
								}

							}
						}
						jsonSend.put(COD_CLIENTE_CI, mInstalacion.getCiCliente());
						jsonSend.put(COD_CLIENTE_NAME, mInstalacion.getNomCliente());
						jsonSend.put(customerMail, mInstalacion.getCorreoElectronico());
						
						jsonSend.put(customerPhone, mTrabajo.getCustomerPhone());

						
						// customerSign is sent only for the two reasons flagged above.
						if(firma){
							if(!mInstalacion.isFirmaCliente())
								jsonSend.put(customerSign, mInstalacion.getSin_firma());
								else
									jsonSend.put(customerSign, "Si");
						}
						
						// Photos, signature and items are built exactly as in the finished branch,
						// with the same file-existence filter.
						JSONObject jFoto=new JSONObject();
						JSONObject jName=new JSONObject();
						JSONArray jaFotos=new JSONArray();
						for(Fotografias foto:listFoto){
							jFoto=new JSONObject();
							jName=new JSONObject();

							jFoto.put(COD_DES_FOTO, foto.getComment());
							jFoto.put(COD_MOBILE_CODE, foto.getMobileCode());
							if(foto.isEnviadoWS())
								jFoto.put(idTacInstalledTpImage, foto.getIdFotoWS());
							else
								jFoto.put(idTacInstalledTpImage, null);
							jName.put(COD_NAME, foto.getMobileCode());
							jFoto.put(COD_PATH_FOTO, jName);

							ent_ruta_nombre= new EntRutaNombre(foto.getRutaFoto(), foto.getMobileCode());

							 File file = new File(foto.getRutaFoto());
							if (file.exists()){
								jaFotos.put(jFoto);
								rutasNombresFotos.add(ent_ruta_nombre);
							}
						}
						if(mInstalacion.isFirmaCliente()){
							jFoto=new JSONObject();
							jName=new JSONObject();

							jFoto.put(COD_DES_FOTO, "firma_cliente.jpg");
							jFoto.put(COD_MOBILE_CODE, "firma_cliente");
							if(mInstalacion.isEnviadoFirma())
								jFoto.put(idTacInstalledTpImage, mInstalacion.getIdFirmaWS());
							else
								jFoto.put(idTacInstalledTpImage, null);
							jName.put(COD_NAME, "firma_cliente");
							jFoto.put(COD_PATH_FOTO, jName);
							jaFotos.put(jFoto);
							ent_ruta_nombre= new EntRutaNombre(Conexion.FIRMA_JPG, "firma_cliente");
							rutasNombresFotos.add(ent_ruta_nombre);
						}
							jsonSend.put(COD_FOTO_COLECTION, jaFotos);
							JSONArray jArray=new JSONArray();
							JSONObject jItem ;
							for(EquiposCabinas equipo:lEquipo){
								jItem=new JSONObject();
								jItem.put(COD_MOBILE_CODE, equipo.getIdEquipo());
								if(equipo.isEnviadoWS())
								jItem.put(idTacInstalledTpItem, equipo.getIdTacInstalledTpItem());
								jItem.put(COD_SERIAL, equipo.getSerial());
								jItem.put(COD_IMEI, equipo.getImei());
								jItem.put(COD_SIM, equipo.getSim());
								jArray.put(jItem);
							}
							jsonSend.put(COD_ITEMS_COLLECTION, jArray);
							sw=1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} catch (EjecutionDBExcepcion e) {
				e.printStackTrace();
			} finally {
				try {
					// The connection is closed on every path, including after a failed query.
					data.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	    	if(sw!=1)
	    		return null;
	    	// The payload is saved to internal storage only when it was built successfully.
	    	grabar();
	    	Log.i("jsonAcabado", jsonSend.toString());
			return jsonSend.toString();
	    }

	    /**
	     * The dialog uses the parameter activity, but the database access and resource lookups in
	     * contrirJsonInstalacion use the field set by setActivity. Every early failure closes the
	     * dialog and reports exactly one TipoMensaje.
	     */
	    public void executeEnvio(Activity mActivity, OnListenerTrabajoEnviado listener){
        	tipoMensaje = TipoMensaje.NULO;
        	mListenerEnviado = listener;
        	// Cancelling the dialog cancels the task, so AsyncTask calls onCancelled instead of
        	// onPostExecute. The listener therefore hears CANCELADO only from here.
        	mListenerDialog = new OnDialogListener() {
				@Override
				public void onCancel() {
					mDialogProgress.cancel();
					if(asyncTask!=null)
						asyncTask.cancel(true);
					tipoMensaje = TipoMensaje.CANCELADO;
					mListenerEnviado.onEnviado(tipoMensaje);
				}
			};

        	mDialogProgress = new DialogProgressCustom(mActivity,
        			                                   R.drawable.ic_progress,
        			                                    true,
        			                                    mActivity.getResources().getString(R.string.enviando_espere),
        			                                    mListenerDialog);
       		mDialogProgress.show();

    		if(VerificarInternet.verificaConexion(mActivity, true)){
    			// The session id is kept in the static Conexion field, which doInBackground and
    			// sendData read as the cookie.
    			Conexion.ID_SESSION_USUARIO = UtilUsuario.recuperarIdSession(mActivity);

    			if(!Conexion.ID_SESSION_USUARIO.equals("")){
    				asyncTask = new AsyncTask<String, Void, TipoMensaje>(){
						@Override
						protected void onPreExecute() {
							// onPreExecute runs on the UI thread, so the database reads and the
							// payload build happen there. A null result cancels the task and
							// reports ERROR at once.
							jsAuditoria=contrirJsonInstalacion();
							if(jsAuditoria==null){
								cancel(true);
								tipoMensaje = TipoMensaje.ERROR;
								mDialogProgress.cancel();
								mListenerEnviado.onEnviado(tipoMensaje);
							}
						}

						@Override
						protected TipoMensaje doInBackground(String... params) {
							Log.i("Joson DINBA", "OK");


							String charset = "UTF-8";

							String cookie = Conexion.ID_SESSION_USUARIO;

							// The URL ends with the current date, with spaces replaced, appended
							// after Conexion.MOBILE_DATE.
							String requestURL = Conexion.DIRECCION_URL+Conexion.ENVIAR_INSTALACION+
									Conexion.str_COM+Conexion.MOBILE_DATE+UtilFecha.reemplazarSpace(UtilFecha.fechaActual_ws());

							MultipartUtility entity;
							File uploadFile1;

							entity = new MultipartUtility(requestURL, charset, cookie);

							// Each queued file becomes a part named by its mobile code. A missing
							// file is only logged before addFilePart is tried, and an IOException
							// ends the send with ERROR_TIEMPO before the JSON field is added.
							for(EntRutaNombre ruta :rutasNombresFotos) {
								uploadFile1 = new File(ruta.getRuta());
								if(uploadFile1.exists())
								Log.i("rutafoto",ruta.getRuta());
								else
									Log.i("rutafoto","no existe");
								try {
									entity.addFilePart(ruta.getNombre(), uploadFile1);
									Log.i("nombrefoto",ruta.getNombre());
								} catch (IOException e) {
									e.printStackTrace();
									tipoMensaje = TipoMensaje.ERROR_TIEMPO;
									return tipoMensaje;
								}
							}

							entity.addFormField("json", jsAuditoria);
							try {
								String res = entity.finish();
								System.out.println("------------------------res "+res);
								// A null reply gives ERROR, and a reply equal to this exact
								// literal gives SIN_SESSION. Any other reply is parsed as JSON.
								if(res != null  && !res.equals("Sesi\uFFFDn inv\uFFFDlida")){
									try {
										JSONObject jObjet=new JSONObject(res);

										boolean successreps=true;
										// A reply without "success" counts as success.
										if(jObjet.has(SUCCESS))
											successreps = jObjet.getBoolean(SUCCESS);


										if(!successreps)
										{
											tipoMensaje = TipoMensaje.ENVIADO_ERROR;
										     // The server message is kept in the static
										     // Conexion.MENSAJE_ERROR for the caller to show.
										     Conexion.MENSAJE_ERROR=jObjet.getString(MESSAGE);
										}
										else {
											// actualizarDatos sets AUDITADO or
											// ENVIADO_ERROR_UPDATE_DB itself. A JSONException from
											// it falls into the catch below as ENVIADO_ERROR, and
											// any row updates already written stay written.
											actualizarDatos(jObjet);
										}

									} catch (JSONException e) {
										tipoMensaje = TipoMensaje.ENVIADO_ERROR;
										// Any reply that is not valid JSON is reported with this
										// fixed message.
										Conexion.MENSAJE_ERROR="Sesi\u00f3n inv\u00e1lida";
										e.printStackTrace();
									}
								}else{
									if(res != null && res.equals("Sesi\uFFFDn inv\uFFFDlida"))
										tipoMensaje = TipoMensaje.SIN_SESSION;
									else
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

							// Every return path of doInBackground assigns tipoMensaje, so this
							// loop normally exits at once. While the value is NULO it sleeps in
							// 100 ms steps on the UI thread.
							while(tipoMensaje==TipoMensaje.NULO){
			      try {
	  					Thread.sleep(100);
	  				} catch (Exception e) {
						e.printStackTrace();
					}
						}

							Log.i("Joson POST", "OK");
							// The listener receives the shared field, not the result parameter; it
							// is called before the dialog is closed.
							mListenerEnviado.onEnviado(tipoMensaje);
							mDialogProgress.cancel();
						}
    				};
    				asyncTask.execute();
    			}else{
    				Log.i("sin sessiom", "ok");
    				tipoMensaje = TipoMensaje.SIN_SESSION;
    				mDialogProgress.cancel();
					mListenerEnviado.onEnviado(tipoMensaje);
    			}
    		}else{
    			tipoMensaje = TipoMensaje.SIN_INTERNET;
    			mDialogProgress.cancel();
				mListenerEnviado.onEnviado(tipoMensaje);
    		}
    	}

	    /**
	     * Sends the same multipart request as doInBackground on the calling thread, using
	     * rutasNombresFotos from the last build. It ignores the reply apart from printing it, and
	     * an IOException reaches the caller.
	     */
	    public void sendData(String json) throws IOException {
			String charset = "UTF-8";
			String cookie = Conexion.ID_SESSION_USUARIO;
			String requestURL = Conexion.DIRECCION_URL+Conexion.ENVIAR_INSTALACION+
					Conexion.str_COM+Conexion.MOBILE_DATE+UtilFecha.reemplazarSpace(UtilFecha.fechaActual_ws());
			MultipartUtility entity;
			File uploadFile1;
			entity = new MultipartUtility(requestURL, charset, cookie);
			for(EntRutaNombre ruta :rutasNombresFotos){
				 uploadFile1 = new File(ruta.getRuta());
				if (uploadFile1.exists())
				{
					Log.i("existe",ruta.getRuta()+"*****"+ruta.getNombre());
				}
				Log.i("datos de imagen", ruta.getRuta()+"*****"+ruta.getNombre());
				entity.addFilePart(ruta.getNombre(), uploadFile1);
			}

			entity.addFormField("json", json);
			String res=entity.finish();
			System.out.println("------------------------res "+res);
		}

	    /**
	     * Overwrites json_audi.json in the app's files directory on each call. A write error is
	     * swallowed, so the caller cannot tell whether the copy exists.
	     */
	    public void grabar() {
			String nombreAchivo = "json_audi.json";
			File directorio = mActivity.getFilesDir();
			File file = new File(directorio.getAbsolutePath(), nombreAchivo);
			OutputStreamWriter osw;
			try {
				osw = new OutputStreamWriter(new FileOutputStream(file));

				osw.write(jsonSend.toString());
				osw.flush();
				osw.close();

			} catch (IOException ioe) {
			}

		}

	    /**
	     * Runs after a successful reply. It reloads the job, marks it sent with its final state
	     * and server id, then copies the server ids of the returned items and images onto the
	     * matching local rows.
	     */
	    private void actualizarDatos(JSONObject jObjet) throws JSONException {
	    	VivaATT_DB data=new VivaATT_DB(mActivity);

	    	try {
				data.connect();

	    	   mTrabajo=data.selectFirst(Trabajos.class, new Condition("id_trabajo="+mInstalacion.getIdTrabajo()));

	    	   if(mInstalacion.isFinalizado()){
								// The state is stored as the enum ordinal, so reordering
								// EstadoForm changes the meaning of stored rows.
								mTrabajo.setEstadoTrab(EstadoForm.FINALIZADO.ordinal());
	    		mTrabajo.setDesEstadoTrab(EstadoForm.FINALIZADO.name());
				}else{
					mTrabajo.setEstadoTrab(EstadoForm.RECHAZADO.ordinal());
		    		mTrabajo.setDesEstadoTrab(EstadoForm.RECHAZADO.name());

				}
				mTrabajo.setEnviadoWS(true);
				// A reply without the form id throws JSONException here, before any row has been
				// updated.
				mTrabajo.setIdWS(jObjet.getLong(idTacInstalledTpForm));
				JSONArray jArray=jObjet.getJSONArray(items);
				int cant=jArray.length();
				for(int index=0;index<cant;index++) {
					JSONObject jItem = jArray.getJSONObject(index);
					EquiposCabinas equipo = data.selectFirst(EquiposCabinas.class,
							new Condition("idTrabajo="+mTrabajo.getId_trabajo()+" AND idEquipo="+Integer.parseInt(jItem.getString(COD_MOBILE_CODE))));
					if (equipo != null) {
						equipo.setIdTacInstalledTpItem(jItem.getLong(idTacInstalledTpItem));
						equipo.setEnviadoWS(true);
						equipo.setIdTrabajo(mTrabajo.getId_trabajo());
						equipo.setIdEquipoWS(jItem.getLong(idTacInstalledTpItem));
						data.update(equipo,new Condition("idTrabajo="+mTrabajo.getId_trabajo()+" AND idEquipo="+Integer.parseInt(jItem.getString(COD_MOBILE_CODE))));

					}
				}
				jArray=jObjet.getJSONArray(images);
				cant=jArray.length();
				for(int index=0;index<cant;index++) {
					JSONObject jItem = jArray.getJSONObject(index);
					// quotes escaped for the SQL string literal
					String mobileCode = jItem.getString(COD_MOBILE_CODE).replace("'", "''");
					Fotografias foto = data.selectFirst(Fotografias.class,
							new Condition("mobileCode='" + mobileCode+"'"));
					if(foto!=null){
						foto.setEnviadoWS(true);
						foto.setIdFotoWS(jItem.getLong(idTacInstalledTpImage));
						foto.setIdTrab(mTrabajo.getId_trabajo());
						data.update(foto, new Condition("mobileCode='" + mobileCode+"'"));
					}
					// The signature entry is matched against Conexion.FIRMA_CLIENTE and stores its
					// server id on the installation row, so a re-send reuses that id.
					if(jItem.getString("mobileCode").equals(Conexion.FIRMA_CLIENTE)){
						mInstalacion.setEnviadoFirma(true);
						mInstalacion.setIdFirmaWS(jItem.getLong(idTacInstalledTpImage));
						data.update(mInstalacion, new Condition("idInst="+idInstalacion));


					}

				}



				 // The job row is written last, keyed by the idTrabajo field.
				 data.update(mTrabajo, new Condition("id_trabajo="+idTrabajo));
					Log.i("trabasasf", mTrabajo.toString());

				// Runs only when every update above succeeded; a database exception skips it.
				UtilImage.borrarFirma();




				// AUDITADO is the only success result of a send.
				tipoMensaje = TipoMensaje.AUDITADO;
			} catch (EjecutionDBExcepcion e) {
				e.printStackTrace();
				tipoMensaje = TipoMensaje.ENVIADO_ERROR_UPDATE_DB;
			} finally {
				try {
					// The connection is closed whether the updates succeeded or not.
					data.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

	    }

}
