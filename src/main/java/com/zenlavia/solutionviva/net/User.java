/*
 * Performs one request in an AsyncTask behind a cancelable progress dialog and reports the outcome
 * to an OnListenerUsuario. executeClasificadores shows the dialog, fetches strUrlConexion through
 * JsonPostGet off the main thread and classifies the result as a TipoMensaje. guardarUsuario turns
 * a successful response into a Usuarios object, a session id and per-table update flags. These
 * live in instance fields written in the background and read in onPostExecute, which calls
 * onUsuarioIdentificado on GUARDADO and onUsuarioMensaje otherwise. setUrkConexion must be called
 * before executeClasificadores.
 */
package com.zenlavia.solutionviva.net;

import android.app.Activity;
import android.os.AsyncTask;

import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.dialog.DialogProgressCustom;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.enumclass.TipoTabla;
import com.zenlavia.solutionviva.listener.OnDialogListener;
import com.zenlavia.solutionviva.listener.OnListenerUsuario;
import com.zenlavia.solutionviva.request.JsonPostGet;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {

	private AsyncTask<String, Void, String> 	asyncTask;
	private String 										strUrlConexion;
	private String 										strLogin;

	private static String 								SUCCESS = "success";
	private static String 								SESSION = "sessionId";
	private static String 								UPDATES = "updates";
	private TipoMensaje 								tipoMensaje;

	private DialogProgressCustom 						mDialogProgress;
    private OnDialogListener                            mListenerDialog;


	/**
	 * Written on the background thread and read in onPostExecute; a new executeClasificadores call
	 * on the same User overwrites them.
	 */
	private String 										jObjectJson;
	private String 										idSession;
	private boolean 									actualizar;
	private boolean[] 									cla_disp_actuzalizar;

	private Usuarios 									mUsuario;
	private OnListenerUsuario 							mListenerUsuario;
	
	public void setUrkConexion(String strUrkConexion){
		this.strUrlConexion = strUrkConexion;
	}
	
	public void setLogin(String strLogin){
		this.strLogin = strLogin;
	}

	public void executeClasificadores(final Activity mActivity,
	        OnListenerUsuario strListener) {

		mListenerUsuario = strListener;

		// Reset to NULO so each run starts undecided; onPostExecute only proceeds once it has left
		// NULO.
		tipoMensaje = TipoMensaje.NULO;



        mListenerDialog  = new OnDialogListener() {

            @Override
            public void onCancel() {
                // cancel(true) may interrupt the background thread, and a cancelled AsyncTask
                // skips onPostExecute, so this handler is where the listener learns of the cancel.
                asyncTask.cancel(true);

                tipoMensaje = TipoMensaje.CANCELADO;

                mListenerUsuario.onUsuarioMensaje(tipoMensaje);
                mDialogProgress.cancel();
            }   
        };


        mDialogProgress = new DialogProgressCustom(mActivity,
				R.drawable.ic_progress, true,
				mActivity.getResources().getString(R.string.verificando_datos),
				mListenerDialog);

		mDialogProgress.show();

		asyncTask = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(String... params) {

				if (VerificarInternet
                        .verificaConexion(mActivity, true)) {

					
					JsonPostGet json = new JsonPostGet();
				
					
					jObjectJson = json.getGetURL(strUrlConexion, mActivity, false, false);

					
					// A null or empty body counts as the server being down; any other text is
					// parsed as a JSON object.
					if (jObjectJson == null || jObjectJson.toString().equals("")) {

						tipoMensaje = TipoMensaje.SERVIDOR_CAIDO;

					} else {
					
						try {
							
							JSONObject jObjet = new JSONObject(
									jObjectJson);
							
							// A response without a success field is accepted like a successful
							// one; only an explicit false is rejected.
							if (jObjet.has(SUCCESS)){
								
								if (!jObjet.getBoolean(SUCCESS)){
									
									// Set before message is read, so a response lacking message
									// still ends as REVISAR_DATOS, with the JSONException caught
									// below.
									tipoMensaje = TipoMensaje.REVISAR_DATOS; 
									
									Conexion.MENSAJE_ERROR = jObjet.getString("message");
								}else{
								    guardarUsuario(mActivity, jObjet);
								}
							}else{
							    guardarUsuario(mActivity, jObjet);
							}
							
						}catch (JSONException e) {
							
							e.printStackTrace();
						}

						// An unparsable response must not leave onPostExecute waiting forever
						if (tipoMensaje == TipoMensaje.NULO) {
							tipoMensaje = TipoMensaje.SERVIDOR_CAIDO;
						}
						
					}

				} else {

					tipoMensaje = TipoMensaje.SIN_INTERNET;
				}

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				
				// Every path through doInBackground sets tipoMensaje to a non-NULO value before
				// returning, so this check normally falls straight through.
				while (tipoMensaje == TipoMensaje.NULO) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Only GUARDADO reaches onUsuarioIdentificado; every other outcome goes to
				// onUsuarioMensaje, and the dialog is cancelled in both branches.
				if (tipoMensaje != TipoMensaje.GUARDADO) {
					
					mListenerUsuario.onUsuarioMensaje(tipoMensaje);
					mDialogProgress.cancel();
					
				} else {
					
					mListenerUsuario.onUsuarioIdentificado(mUsuario, 
							idSession, actualizar, cla_disp_actuzalizar);
					
					mDialogProgress.cancel();
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
		};

		asyncTask.execute();
	}

	public void guardarUsuario(Activity mActivity, JSONObject jObjet) {

        mUsuario = new Usuarios();
        actualizar = false;

        Gson json = new Gson();
        mUsuario = json.fromJson(jObjet
                .toString(), Usuarios.class);
        
        try {
        	
            // Written before updates is parsed, so a later JSONException still leaves the new
            // session id in Conexion, while tipoMensaje stays NULO and is turned into
            // SERVIDOR_CAIDO by the caller.
            Conexion.ID_SESSION_USUARIO = jObjet.getString(SESSION);
            
            idSession = Conexion.ID_SESSION_USUARIO;
            
       		JSONArray upd = new JSONArray(jObjet.getString(UPDATES));

       		int cont = upd.length();
       		
       		cla_disp_actuzalizar = new boolean[Conexion.TABLAS_ACTUALIZAR.length]; 
       		
            // Flag every known table whose name appears in the server's update list
            for (int i=0; i<cont; i++ ) {
                
                String update = upd.get(i).toString();
                TipoTabla array_t[]  = Conexion.TABLAS_ACTUALIZAR;
                int n = array_t.length;
                
                for (int a = 0; a < n; a++) {
                    
                    // Exact, case-sensitive match against enum names; unknown names are ignored
                    // and repeats set the same flag again. For updates [Failures, SubFailures],
                    // indices 0 and 7 become true and actualizar becomes true.
                    if(update.equals(array_t[a].name())){
                        
                        cla_disp_actuzalizar[a] = true;
                        actualizar = true;
                    }

                }
            }     
       		
       		tipoMensaje = TipoMensaje.GUARDADO;

        } catch (JSONException e) {

            e.printStackTrace();
        }
	}

}
