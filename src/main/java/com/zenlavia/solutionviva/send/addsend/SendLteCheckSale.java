/*
 * Builds the JSON for an LTE verification form from locally stored records, uploads it with its
 * photo and signature files as one multipart request, and on success records the server's reply in
 * the job row. The caller must first call setActivity and setVariablesIntalacion, then
 * executeEnvio. executeEnvio shows a progress dialog and checks for a connection and a session id.
 * It then runs an AsyncTask whose onPreExecute calls contrirJsonVisit, whose doInBackground
 * uploads and may call actualizarDatos, and whose onPostExecute reports the result.
 * mEntRutaNombres, mLteVerify, mTrabajo and tipoMensaje carry state between these steps, and the
 * listener always receives the outcome as a TipoMensaje.
 */
package com.zenlavia.solutionviva.send.addsend;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.LteVerify;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.RelTipoEvenoAjeno;
import com.zenlavia.solutionviva.database.RelTipoResolucion;
import com.zenlavia.solutionviva.database.SubEventosAjenos;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.database.dao.DaoFotografia;
import com.zenlavia.solutionviva.database.dao.DaoLteVerify;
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

public class SendLteCheckSale {

    private Activity mActivity;
    public static String TAC="";
    public static String COD_TAC_VERIFIED_LTE_IMAGES_COLLECTION="tacVerifiedLteImagesCollection";
    private static String COD_TAC_VERIFIED_LTE_NON_SERVICE_FAILURES_COLLECTION="tacVerifiedLteNonServiceFailuresCollection";
    private static String COD_ID_NON_SYSTEM_FAILURE="idNonSystemFailure";
    private static String COD_TAC_VERIFIED_LTE_SUB_NON_SERVICE_FAILURES_COLLECTION="tacVerifiedLteSubNonServiceFailuresCollection";
    private static String COD_ID_SUB_NON_SERVICE_FAILURE="idSubNonServiceFailure";

    private static String COD_TAC_VERIFIED_LTE_RESOLUTION_TYPES_COLLECTION="tacVerifiedLteResolutionTypesCollection";
    private static String COD_ID_RESOLUTION_TYPE="idResolutionType";

    private static String SUCCESS="success";
    private static String MESSAGE="message";
    private static String COD_ID_TAC_VERIFY_LTE_FORM="idTacVerifiedLteForm";
    private static String COD_IMAGES="images";


    /**
     * Path and part-name pairs of the files to upload, rebuilt by each contrirJsonVisit call and
     * read by both executeEnvio and sendData, so one of them must follow a JSON build.
     */
    public List<EntRutaNombre> mEntRutaNombres;
    /**
     * Outcome shared by the cancel handler, the background upload, actualizarDatos and
     * onPostExecute; executeEnvio sets it to NULO at the start of each send.
     */
    private TipoMensaje tipoMensaje;
    private OnListenerTrabajoEnviado mListenerEnviado;
    private OnDialogListener mListenerDialog;
    private DialogProgressCustom mDialogProgress;

    private LteVerify mLteVerify;
    private Trabajos mTrabajo;
    private List<Fotografias> mListFotografias;

    private JSONObject jsonSend;
    /**
     * Local installation and job ids that drive every database read in contrirJsonVisit; reset
     * sets both to -1.
     */
    private long idInstall,idTrabajo;
    private String jsAuditoria;

    public SendLteCheckSale() {
        super();
    }

    public void setActivity(Activity activity){
        mActivity = activity;
    }

    /** Asigna las variables de instalacion. */
    public void setVariablesIntalacion(long idInstalacion, long idTrabajo) {
        this.idInstall=idInstalacion;
        this.idTrabajo=idTrabajo;
    }

    public void reset(){
       this.idInstall=-1;
        this.idTrabajo=-1;
    }


    /**
     * Kept in a field so the dialog's cancel handler can stop the running upload.
     */
    private AsyncTask<String, Void, TipoMensaje> asyncTask;

    /** Construye el JSON del formulario de verificacion LTE. */
    public String contrirJsonVisit() {

        boolean sw=false;
        // Reads through the field mActivity, so setActivity must be called first; executeEnvio's
        // own Activity parameter is used only for the dialog and the connection check.
        mLteVerify= DaoLteVerify.getLteRequestCheck(mActivity, DaoLteVerify.queryID(idInstall));
        mTrabajo=DaoTrabajo.getTrabajo(mActivity, idTrabajo);
        mListFotografias= DaoFotografia.getListFotos(mActivity, idTrabajo, mLteVerify.getIdLteVerify(), TipoFormulario.IFIXED_VERIFY_SALE.ordinal());
        mEntRutaNombres=new ArrayList<EntRutaNombre>();
        // The drawn signature is saved to an image file first, because the upload list built below
        // refers to that file.
        if(mLteVerify.isFirmaCliente()){
            UtilImage.grabarFirma(mLteVerify.getBmFirmaCliente());
        }

        jsonSend=new JSONObject();

        try {
            jsonSend.put(UtilDataCod.COD_FORM, mTrabajo.getCodForm());
            jsonSend.put(UtilDataCod.COD_TAC, mTrabajo.getTac());
            jsonSend.put(UtilDataCod.COD_TAC_END_DATE, mLteVerify.getFechaFinalizacion());
            // A coordinate text that is not numeric throws NumberFormatException, which the
            // JSONException handler below does not catch.
            jsonSend.put(UtilDataCod.COD_LONGITUDE, Double.parseDouble(mLteVerify.getLongitudText()));
            jsonSend.put(UtilDataCod.COD_LATITUDE, Double.parseDouble(mLteVerify.getLatitudText()));
            // A job already sent carries the server id that actualizarDatos stored from an earlier
            // reply.
            if(mTrabajo.isEnviadoWS()){
                jsonSend.put(COD_ID_TAC_VERIFY_LTE_FORM, mTrabajo.getIdWS());
            }
            jsonSend.put(UtilDataCod.COD_CUSTOMER_NAME, mLteVerify.getNomCliente());
            jsonSend.put(UtilDataCod.COD_CUSTOMER_CI, mLteVerify.getCiCliente());
            jsonSend.put(UtilDataCod.COD_CUSTOMER_MAIL, mLteVerify.getCorreoCliente());
            jsonSend.put(UtilDataCod.COD_TAC_END_DATE, mLteVerify.getFechaFinalizacion());
            if(!mLteVerify.getComment().equals("")){
                jsonSend.put(UtilDataCod.COD_OBSERVATIONS, mLteVerify.getComment());
            }
            JSONObject jObjH = new JSONObject();
            JSONObject jObjP = new JSONObject();

            //Fotografias
            JSONArray jArray = new JSONArray();
            for(Fotografias foto : mListFotografias){
                JSONObject jFoto = new JSONObject();
                JSONObject jName = new JSONObject();
                // The photo description falls back to the photo name when the comment is null or
                // empty.
                if(foto.getComment()!=null && !foto.getComment().equals("")){
                    jFoto.put(UtilDataCod.COD_DES_PHOTO, foto.getComment());
                }else{
                    jFoto.put(UtilDataCod.COD_DES_PHOTO, foto.getNomFoto());
                }
                // The mobile code serves as the photo's name in the JSON and as its multipart part
                // name, which links each JSON entry to its uploaded file.
                jFoto.put(UtilDataCod.COD_MOBILE_CODE, foto.getMobileCode());
                jName.put(UtilDataCod.COD_NAME, foto.getMobileCode());
                jFoto.put(UtilDataCod.COD_PATH_PHOTO, jName);

                EntRutaNombre ent_ruta_nombre=new EntRutaNombre(foto.getRutaFoto(), foto.getMobileCode());
                File file = new File(foto.getRutaFoto());
                // Only photos whose file exists on disk are added, to both the JSON array and the
                // upload list, so the two stay in step.
                if(file.exists()){
                    jArray.put(jFoto);
                    mEntRutaNombres.add(ent_ruta_nombre);
                }
            }

            // The signature entry is added without a file check and relies on the image saved at
            // the start of this method.
            if(mLteVerify.isFirmaCliente()){
                JSONObject jFoto = new JSONObject();
                JSONObject jName = new JSONObject();
                jFoto.put(UtilDataCod.COD_DES_PHOTO, UtilDataCod.COD_NAME_FIRM);
                jFoto.put(UtilDataCod.COD_MOBILE_CODE, Conexion.FIRMA_CLIENTE);
                jName.put(UtilDataCod.COD_NAME, Conexion.FIRMA_CLIENTE);
                jFoto.put(UtilDataCod.COD_PATH_PHOTO, jName);
                jArray.put(jFoto);
                EntRutaNombre ent_ruta_nombre=new EntRutaNombre(Conexion.FIRMA_JPG, Conexion.FIRMA_CLIENTE);
                mEntRutaNombres.add(ent_ruta_nombre);
            }

            jsonSend.put(COD_TAC_VERIFIED_LTE_IMAGES_COLLECTION, jArray);

            // Without a drawn signature the stored signature text is sent; with one, a fixed "Si"
            // is sent.
            if(!mLteVerify.isFirmaCliente()){
                jsonSend.put(UtilDataCod.COD_CUSTOMER_SIGN, mLteVerify.getDesFirma());
            }else{
                jsonSend.put(UtilDataCod.COD_CUSTOMER_SIGN,"Si");
            }

            // A finished form sends resolution types and coverage; any other form is sent as
            // rejected with its external failures and sub-failures.
            if(mLteVerify.isFinalizado()){
                jsonSend.put(UtilDataCod.COD_TAC_STATE,TipoFin.FINALIZADO.name());
                jObjH = new JSONObject();
                jObjP = new JSONObject();
                //Tipos de resolucion
                JSONArray jArray1 = new JSONArray();
                //id_resolucions
                List<RelTipoResolucion> list_resolucion=DaoRelTipoResolucion.getListTipoResolutions(mActivity, idTrabajo);
                // Each resolution id is wrapped twice; id 7 becomes {"idResolutionType":
                // {<UtilDataCod.COD_ID_RESOLUTION_TYPE>: 7}}.
                for(RelTipoResolucion rel : list_resolucion){
                    JSONObject jObjH1 = new JSONObject();
                    jObjH1.put(UtilDataCod.COD_ID_RESOLUTION_TYPE, rel.getIdResolucion());
                    JSONObject jObjP1 = new JSONObject();
                    jObjP1.put(COD_ID_RESOLUTION_TYPE, jObjH1);
                    jArray1.put(jObjP1);
                }
                jsonSend.put(COD_TAC_VERIFIED_LTE_RESOLUTION_TYPES_COLLECTION, jArray1);
                // typeCoverage is sent only when coverage exists, and is Indoor or Outdoor
                // depending on isIndoor.
                if(mLteVerify.isHasCoverage()){
                    jsonSend.put("hasCoverage", "Si");
                    if(mLteVerify.isIndoor()){
                        jsonSend.put("typeCoverage", "Indoor");
                    }else{
                        jsonSend.put("typeCoverage", "Outdoor");
                    }
                }else{
                    jsonSend.put("hasCoverage", "No");
                }

            }else{
                jsonSend.put(UtilDataCod.COD_TAC_STATE,TipoFin.RECHAZADO.name());
                //Tipos de Problemas/Fallas ajenas
                JSONArray jArray1 = new JSONArray();
                //id_evento_ajenos
                List<RelTipoEvenoAjeno> list_evento_ajeno= DaoRelTipoAjeno.getRelTipoEvenoAjenosIdTrabajo(mActivity,idTrabajo);
                // Each failure id is nested under the same key twice; id 3 becomes
                // {"idNonSystemFailure": {"idNonSystemFailure": 3}}.
                for(RelTipoEvenoAjeno rel : list_evento_ajeno){
                    JSONObject jObjH1 = new JSONObject();
                    jObjH1.put(COD_ID_NON_SYSTEM_FAILURE, rel.getIdProblemaAjeno());
                    JSONObject jObjP1 = new JSONObject();
                    jObjP1.put(COD_ID_NON_SYSTEM_FAILURE, jObjH1);
                    jArray1.put(jObjP1);
                }
                jsonSend.put(COD_TAC_VERIFIED_LTE_NON_SERVICE_FAILURES_COLLECTION, jArray1);
                //Problemas Ajenos
                jArray1 = new JSONArray();
                //id_sub_evento_ajenos
                List<RelSubTipoEventoAjeno> lista_evento_ajeno=DaoRelSubTipoEventoAjeno.getListRelSubTipoEventoAjenosIdTrabajo(mActivity, idTrabajo);
                for(RelSubTipoEventoAjeno rel : lista_evento_ajeno){
                    JSONObject jObjH1 = new JSONObject();
                    jObjH1.put(COD_ID_SUB_NON_SERVICE_FAILURE, rel.getIdSubEventoAjeno());
                    JSONObject jObjP1 = new JSONObject();
                    jObjP1.put(COD_ID_SUB_NON_SERVICE_FAILURE, jObjH1);
                    Log.i("rel", rel.toString());
                    // The sub-event definition is read for each relation, and only fields of type
                    // "text" add the user's entered label as the value field.
                    SubEventosAjenos subResolucion = DaoSubForeignEvent.getSubForeignEventIdEvent(mActivity, rel.getIdSubEventoAjeno());
                    if(subResolucion.getTypeField().equals("text")){
                        jObjP1.put(UtilDataCod.COD_VALUE_FIELD, rel.getLabelField());//Campos de texto
                    }
                    jArray1.put(jObjP1);
                }
                jsonSend.put(COD_TAC_VERIFIED_LTE_SUB_NON_SERVICE_FAILURES_COLLECTION, jArray1);
            }

            sw=true;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        Log.e("JSON SEND", jsonSend.toString());

        while(sw==false) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonSend.toString();
    }


    public void executeEnvio(Activity mActivity, OnListenerTrabajoEnviado listener) {
        this.tipoMensaje=TipoMensaje.NULO;
        this.mListenerEnviado=listener;

        // Cancelling the dialog cancels the task, and cancel(true) keeps AsyncTask from calling
        // onPostExecute, so the listener hears CANCELADO only once.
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
        mDialogProgress=new DialogProgressCustom(mActivity, R.drawable.ic_progress, true,
                mActivity.getResources().getString(R.string.enviando_espere),mListenerDialog);
        mDialogProgress.show();

        // With no connection nothing is built or sent, and SIN_INTERNET is reported at once.
        if (VerificarInternet.verificaConexion(mActivity, true)) {

            //Recupero el id de session
            Conexion.ID_SESSION_USUARIO=UtilUsuario.recuperarIdSession(mActivity);

            // An empty session id skips the upload and reports SIN_SESSION.
            if (!Conexion.ID_SESSION_USUARIO.equals("")) {
                asyncTask=new AsyncTask<String, Void, TipoMensaje>() {
                    @Override
                    protected void onPreExecute() {
                        // The JSON, the database reads and the signature file are all produced on
                        // the UI thread before the background work starts.
                        jsAuditoria=contrirJsonVisit();
                    }

                    @Override
                    protected TipoMensaje doInBackground(String... arg0) {
                        Log.i("Joson DINBA", "OK");
                        if(jsAuditoria==null){
                            tipoMensaje=TipoMensaje.ERROR;
                            return tipoMensaje;
                        }
                        String charset = "UTF-8";
                        String cookie = Conexion.ID_SESSION_USUARIO;
                        // The endpoint URL ends with the device's current date, with its spaces
                        // replaced.
                        String requestURL = Conexion.DIRECCION_URL+Conexion.SEND_FORM_CHECK+Conexion.str_COM+Conexion.MOBILE_DATE+""+UtilFecha.reemplazarSpace(UtilFecha.fechaActual_ws());

                        MultipartUtility entity = new MultipartUtility(requestURL, charset, cookie);

                        //Imagenes
                        for (EntRutaNombre ruta : mEntRutaNombres) {
                            File uploadFile1=new File(ruta.getRuta());
                            if(uploadFile1.exists())
                                Log.i("rutafoto",ruta.getRuta());
                            else
                                Log.i("rutafoto","no existe");
                            try {
                                entity.addFilePart(ruta.getNombre(), uploadFile1);
                                Log.i("nombrefoto",ruta.getNombre());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The form JSON is added as the field "json" after all file parts.
                        entity.addFormField("json", jsAuditoria);
                        try {
                            // finish sends the request and returns the reply text; an I/O failure
                            // here reports ERROR_TIEMPO.
                            String res=entity.finish();
                            System.out.println("------------------------res "+res);
                            // A null reply gives ERROR, a reply equal to the fixed session string
                            // gives SIN_SESSION, and any other reply is parsed as JSON.
                            if(res!=null && !res.equals("Sesi\ufffdn inv\ufffdlida")){
                                System.out.println("SERVER REPLIED:");
                                System.out.println(res);
                                try{
                                    JSONObject jObjet=new JSONObject(res);
                                    // A reply with no "success" key counts as success;
                                    // {"success":false,"message":"x"} gives ENVIADO_ERROR with the
                                    // shared error message set to "x".
                                    boolean successreps=true;
                                    if(jObjet.has(SUCCESS)){
                                        successreps=jObjet.getBoolean(SUCCESS);
                                    }
                                    if(!successreps){
                                        tipoMensaje=TipoMensaje.ENVIADO_ERROR;
                                        Conexion.MENSAJE_ERROR=jObjet.getString(MESSAGE);
                                    }else{
                                        // On success actualizarDatos sets the final outcome; a
                                        // JSONException it throws, such as a missing id key, is
                                        // handled by the catch below as ENVIADO_ERROR.
                                        actualizarDatos(jObjet);
                                    }
                                }catch(JSONException e){
                                    tipoMensaje=TipoMensaje.ENVIADO_ERROR;
                                    Conexion.MENSAJE_ERROR="Sesi\u00f3n inv\u00e1lida";
                                    e.printStackTrace();
                                }
                            }else{
                                if(res!=null && res.equals("Sesi\ufffdn inv\ufffdlida")){
                                    tipoMensaje=TipoMensaje.SIN_SESSION;
                                }else{
                                    tipoMensaje=TipoMensaje.ERROR;
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            tipoMensaje=TipoMensaje.ERROR_TIEMPO;
                        }

                        return tipoMensaje;
                    }

                    @Override
                    protected void onPostExecute(TipoMensaje result) {
                        while(tipoMensaje==TipoMensaje.NULO) {
                            try {
                                Thread.sleep(100);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Log.i("Joson POST", "OK");
                        // The outcome is delivered before the dialog is dismissed.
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
     * Blocking call that throws on I/O failure. It posts to the LTE verify endpoint using the
     * upload list from the last contrirJsonVisit. The reply is only printed, and no local state
     * changes.
     */
    public void sendData(String json) throws IOException {
        String charset = "UTF-8";
        String cookie = Conexion.ID_SESSION_USUARIO;
        String requestURL = Conexion.DIRECCION_URL+Conexion.ENVIAR_INSTALACION_WIMAX+Conexion.str_COM+Conexion.MOBILE_DATE+""+UtilFecha.reemplazarSpace(UtilFecha.fechaActual_ws());

        MultipartUtility entity = new MultipartUtility(requestURL, charset, cookie);

        // Unlike executeEnvio there is no existence check here, and an IOException from any file
        // stops the upload and reaches the caller.
        for (EntRutaNombre ruta : mEntRutaNombres) {
            File uploadFile1=new File(ruta.getRuta());
            Log.i("datos de imagen",ruta.getRuta()+"*****"+ruta.getNombre());
            entity.addFilePart(ruta.getNombre(), uploadFile1);
        }
        entity.addFormField("json", json);

        // The reply is read only for printing, so a rejection by the server does not raise an
        // exception.
        String res=entity.finish();
        System.out.println("------------------------res "+res);
    }


    /** Para guardar los Datos del TRABAJO. */
    private void actualizarDatos(JSONObject jObjet) throws JSONException {

        // A fresh database connection is opened for each call, and the finally block closes it
        // after a success and after a database error alike.
        VivaATT_DB data = new VivaATT_DB(mActivity);
        try {
            data.connect();
            //Cambio de estado del trabajo
            mTrabajo=data.selectFirst(Trabajos.class, new Condition("id_trabajo="+mLteVerify.getIdTrabajo()));
            // getLong throws JSONException when the reply has no form id, leaving the job
            // unchanged and ending as ENVIADO_ERROR in the caller.
            mTrabajo.setIdWS(jObjet.getLong(COD_ID_TAC_VERIFY_LTE_FORM));
            mTrabajo.setEnviadoWS(true);

            // The job state matches the form result; both the ordinal and the name of EstadoForm
            // are stored.
            if(mLteVerify.isFinalizado())  {
                mTrabajo.setEstadoTrab(EstadoForm.FINALIZADO.ordinal());
                mTrabajo.setDesEstadoTrab(EstadoForm.FINALIZADO.name());
            }else{
                mTrabajo.setEstadoTrab(EstadoForm.RECHAZADO.ordinal());
                mTrabajo.setDesEstadoTrab(EstadoForm.RECHAZADO.name());
            }
            data.update(mTrabajo, new Condition("id_trabajo="+idTrabajo));
            Log.i("mtrabajo_actual", mTrabajo.toString());
            // The saved signature image is deleted only after the job row has been updated.
            UtilImage.borrarFirma();
            tipoMensaje=TipoMensaje.AUDITADO;
        } catch (EjecutionDBExcepcion e) {
            e.printStackTrace();
            // A database failure after a successful upload is reported as ENVIADO_ERROR_UPDATE_DB,
            // so the caller can tell it apart from a failed upload.
            tipoMensaje=TipoMensaje.ENVIADO_ERROR_UPDATE_DB;
        } finally {
            data.close();
        }
    }


}
