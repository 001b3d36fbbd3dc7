/*
 * Builds the upload payload for one stored visit and sends it to the server, then records on the
 * device what the server accepted. contrirJsonVisit reads the visit, its job, its unsent photos
 * and its non-system events and sub-events from the local database into one JSON object. It also
 * fills rutasNombresFotos with the files to attach. executeEnvio runs that build and a multipart
 * upload inside an AsyncTask behind a cancellable progress dialog, choosing the endpoint by
 * enviarVsat, and passes a TipoMensaje outcome to the caller's listener. On a successful reply,
 * actualizarDatos writes the server ids back to the visit and photo rows. setActivity and
 * setVariablesIntalacion must be called first, because the database work uses the stored activity
 * and ids.
 */
package com.zenlavia.solutionviva.send;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.FotografiasVisitasAnteriores;
import com.zenlavia.solutionviva.database.RelEventosAjenosVisitas;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjenosVisitas;
import com.zenlavia.solutionviva.database.SubEventosAjenos;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Visitas;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.dialog.DialogProgressCustom;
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

public class SendVisitVsatLdHistorial {
    private Visitas mVisit;
    private Trabajos mTrabajo;
    private long idVisit, idTrabajo, idVisitVsat;
    private Activity mActivity;
    private OnListenerTrabajoEnviado mListenerEnviado;
    private OnDialogListener mListenerDialog;
    private DialogProgressCustom mDialogProgress;
    private String jsAuditoria;
    private JSONObject jsonSend;
    /**
     * Files to attach, each as a path plus the multipart part name; rebuilt by every
     * contrirJsonVisit call and read by both upload paths, so it must be built before either one
     * runs.
     */
    public List<EntRutaNombre> rutasNombresFotos;
    /**
     * JSON key names shared by the request that is built and the reply that is parsed.
     */
    private static String customerCi = "customerCi", customerMail = "customerMail",
            customerName = "customerName", subNonServiceFailures = "subNonServiceFailures",
            idSubNonServiceFailure = "idSubNonServiceFailure", latitude = "latitude",
            longitude = "longitude", images = "images", desPhoto = "desPhoto",
            mobileCode = "mobileCode", pathPhoto = "pathPhoto", name = "name",
            tacEndDate = "tacEndDate", tac = "tac", nonSystemFailures = "nonSystemFailures",
            idNonSystemFailure = "idNonSystemFailure", valueField = "valueField",
            customerSign = "customerSign", tacState = "tacState",
            idTacComplaintForm = "idTacComplaintForm",
            idTacComplaintFormItem = "idTacComplaintFormItem",
            idTacComplaintFormImage = "idTacComplaintFormImage", items = "items",
            tacObs = "tacObs", SUCCESS = "success",
            MESSAGE = "message";
    /**
     * Outcome of the current send; executeEnvio resets it to NULO, and onPostExecute waits until
     * it changes.
     */
    private TipoMensaje tipoMensaje;
    private List<FotografiasVisitasAnteriores> listFoto;
    private AsyncTask<String, Void, TipoMensaje> asyncTask;
    private boolean enviarVsat;

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * The queries in contrirJsonVisit filter on these ids, and enviarVsat picks the endpoint in
     * both upload paths.
     */
    public void setVariablesIntalacion(long idVisit, long idTrabajo, boolean enviarVsat) {
        this.idVisit = idVisit;
        this.idTrabajo = idTrabajo;
        this.enviarVsat = enviarVsat;
    }

    /**
     * Only the two ids go back to -1; enviarVsat, the loaded visit and the file list keep their
     * values.
     */
    public void reset() {
        idVisit = -1;
        idTrabajo = -1;
    }

    /**
     * Returns the payload as a string, or null when a database or JSON error stops the build,
     * because sw turns true only after every key is written.
     */
    public String contrirJsonVisit() {
        boolean sw = false;
        VivaATT_DB data = new VivaATT_DB(mActivity);
        try {
            data.connect();
            mVisit = data.selectFirst(Visitas.class, new Condition("idVisita=" + idVisit));
            Log.i("mvisit", mVisit.toString());
            mTrabajo = data.selectFirst(Trabajos.class, new Condition("id_trabajo=" + idTrabajo));
            listFoto = data.select(FotografiasVisitasAnteriores.class, new Condition("idTrab=" + mVisit.getIdTrabajo() + " AND " + "idVisitaEspera="
                    + mVisit.getIdVisita()));
            Gson gson = new Gson();
            rutasNombresFotos = new ArrayList<>();
            // The signature bitmap is saved before the payload is built; the signature entry added
            // further down uploads the file at Conexion.FIRMA_JPG.
            if (mVisit.isFirmaCliente()) {
                UtilImage.grabarFirma(mVisit.getBmFirmaCliente());
            }

            try {
                jsonSend = new JSONObject();
                jsonSend.put(tacState, TipoFin.ESPERA.name());
                jsonSend.put(tac, mTrabajo.getTac());
                jsonSend.put(tacEndDate, mVisit.getFechaVisita());
                jsonSend.put(customerCi, mVisit.getCiCliente());
                jsonSend.put(customerMail, mVisit.getCorreoCliente());
                jsonSend.put(customerName, mVisit.getNombreCliente());
                jsonSend.put(tacObs, mVisit.getComentario());
                // Without a drawn signature, customerSign carries the stored signature
                // description; with one, it is the literal "Si".
                if (!mVisit.isFirmaCliente()) {
                    jsonSend.put(customerSign, mVisit.getDesFirma());
                } else {
                    jsonSend.put(customerSign, "Si");
                }

                // images x foto
                JSONArray jArray = new JSONArray();
                JSONObject jObjetFoto = new JSONObject();
                JSONObject jObjetFotoopath = new JSONObject();

                ////primero se envia las fotografias
                for (FotografiasVisitasAnteriores foto : listFoto) {
                    if (!foto.isEnviadoWS()) {
                        JSONObject jFoto = new JSONObject();
                        JSONObject jName = new JSONObject();
                        jFoto.put(desPhoto, foto.getNomFoto());
                        jFoto.put(mobileCode, foto.getMobileCode());
                        // pathPhoto.name is the mobile code, the same name the file part is
                        // uploaded under, which ties each JSON entry to its attached file.
                        jName.put(name, foto.getMobileCode());
                        jFoto.put(pathPhoto, jName);

                        EntRutaNombre ent_ruta_nombre = new EntRutaNombre(foto.getRutaFoto(), foto.getMobileCode());
                        File file = new File(foto.getRutaFoto());

                        if (file.exists()) {
                            jArray.put(jFoto);
                            rutasNombresFotos.add(ent_ruta_nombre);
                        }
                    }
                }
                // agregar la firma
                if (mVisit.isFirmaCliente()) {
                    JSONObject jFoto = new JSONObject();
                    JSONObject jName = new JSONObject();
                    jFoto.put(desPhoto, "firma_cliente.jpg");
                    jFoto.put(mobileCode, Conexion.FIRMA_CLIENTE);
                    // A signature the server already accepted is sent again along with the server
                    // image id stored earlier.
                    if (mVisit.isFirmaEnviadoWS()) {
                        jFoto.put(idTacComplaintFormImage, mVisit.getIdFirmaWS());
                    }
                    jName.put(name, Conexion.FIRMA_CLIENTE);
                    jFoto.put(pathPhoto, jName);
                    jArray.put(jFoto);
                    EntRutaNombre ent_ruta_nombre = new EntRutaNombre(Conexion.FIRMA_JPG, Conexion.FIRMA_CLIENTE);
                    rutasNombresFotos.add(ent_ruta_nombre);
                }
                jsonSend.put(images, jArray);

                //eventos no sistema
                jArray = new JSONArray();
                List<RelEventosAjenosVisitas> mListVisitas = data.select(RelEventosAjenosVisitas.class, new Condition("idTrabajo=" + mVisit.getIdTrabajo() + " AND " + "idVisitaEspera="
                        + mVisit.getIdVisita()));
                // Each event is nested under the same key twice; for example id 7 becomes
                // {"idNonSystemFailure":{"idNonSystemFailure":7}}.
                for (RelEventosAjenosVisitas rel : mListVisitas) {
                    JSONObject jObjH = new JSONObject();
                    jObjH.put(idNonSystemFailure, rel.getIdEventoAjeno());
                    JSONObject jObjP = new JSONObject();
                    jObjP.put(idNonSystemFailure, jObjH);
                    jArray.put(jObjP);
                }
                jsonSend.put(nonSystemFailures, jArray);
                jArray = new JSONArray();
                //sub eventos no sistema
                List<RelSubTipoEventoAjenosVisitas> lista_evento_ajeno = data.select(RelSubTipoEventoAjenosVisitas.class, new Condition("idTrabajo=" + mVisit.getIdTrabajo() + " AND " + "idVisitaEspera="
                        + mVisit.getIdVisita()));
                for (RelSubTipoEventoAjenosVisitas rel : lista_evento_ajeno) {
                    JSONObject jObjH = new JSONObject();
                    jObjH.put(idSubNonServiceFailure, rel.getIdSubEventoAjeno());
                    JSONObject jObjP = new JSONObject();
                    jObjP.put(idSubNonServiceFailure, jObjH);
                    // Only sub-events whose definition has typeField "text" carry the entered
                    // label as valueField; any other type, or a sub-event with no definition row,
                    // is sent as the id alone.
                    SubEventosAjenos subResolucion = data.selectFirst(SubEventosAjenos.class, new Condition("idSubNonServiceFailure=" + rel.getIdSubEventoAjeno()));
                    if (subResolucion != null && subResolucion.getTypeField().equals("text")) {
                        jObjP.put(valueField, rel.getLabelField());
                    }
                    jArray.put(jObjP);
                }
                jsonSend.put(subNonServiceFailures, jArray);

                jsonSend.put(latitude, mVisit.getLatitud());
                jsonSend.put(longitude, mVisit.getLongitud());
                sw = true;
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        } catch (EjecutionDBExcepcion e1) {
            e1.printStackTrace();
        } finally {
            // The connection is closed on every path, including a failed connect or query.
            try {
                data.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!sw) {
            return null;
        }
        Log.i("jsonAcabado", jsonSend.toString());
        return jsonSend.toString();
    }

    /**
     * The progress dialog is shown first. Each failure before the task starts (no connection or no
     * stored session) closes the dialog and reports SIN_INTERNET or SIN_SESSION at once.
     */
    public void executeEnvio(Activity mActivity, OnListenerTrabajoEnviado listener) {
        tipoMensaje = TipoMensaje.NULO;
        mListenerEnviado = listener;

        // Cancelling from the dialog stops the task, closes the dialog and reports CANCELADO
        // straight to the listener.
        mListenerDialog = new OnDialogListener() {

            @Override
            public void onCancel() {
                if (asyncTask != null) {
                    asyncTask.cancel(true);
                }
                mDialogProgress.cancel();
                //Mostrar cancelado
                tipoMensaje = TipoMensaje.CANCELADO;
                mListenerEnviado.onEnviado(tipoMensaje);
            }
        };

        mDialogProgress = new DialogProgressCustom(mActivity, R.drawable.ic_progress, true, mActivity.getResources().getString(R.string.enviando_espere),
                mListenerDialog);
        mDialogProgress.show();
        if (VerificarInternet.verificaConexion(mActivity, true)) {

            Conexion.ID_SESSION_USUARIO = UtilUsuario.recuperarIdSession(mActivity);
            if (!Conexion.ID_SESSION_USUARIO.equals("")) {

                asyncTask = new AsyncTask<String, Void, TipoMensaje>() {
                    @Override
                    protected void onPreExecute() {
                        // onPreExecute runs on the UI thread, so the database read and JSON build
                        // finish before doInBackground starts.
                        jsAuditoria = contrirJsonVisit();
                    }

                    @Override
                    protected TipoMensaje doInBackground(String... arg0) {

                        Log.i("Joson DINBA", "OK");
                        // A null build result skips the network call entirely.
                        if (jsAuditoria == null) {
                            tipoMensaje = TipoMensaje.ERROR;
                            return tipoMensaje;
                        }
                        String charset = "UTF-8";
                        String requestURL = "";
                        String cookie = Conexion.ID_SESSION_USUARIO;
                        // The endpoint path depends on enviarVsat; both forms append the current
                        // date with its spaces replaced as the mobile date parameter.
                        if (enviarVsat) {
                            requestURL = Conexion.DIRECCION_URL + Conexion.ENVIAR_VISITA_LD_VSAT + Conexion.str_COM + Conexion.MOBILE_DATE
                                    + UtilFecha.reemplazarSpace(UtilFecha.fechaActual_ws());
                        } else {
                            requestURL = Conexion.DIRECCION_URL + Conexion.ENVIAR_VISITA_LD_GSM + Conexion.str_COM + Conexion.MOBILE_DATE
                                    + UtilFecha.reemplazarSpace(UtilFecha.fechaActual_ws());
                        }

                        Log.i("requestURL", requestURL);
                        MultipartUtility entity = new MultipartUtility(requestURL, charset, cookie);

                        // A missing file is only logged and still passed to addFilePart; an
                        // IOException on one part is logged and the loop moves on to the next.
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
                        // The JSON payload goes as a form field named "json" after all file parts.
                        entity.addFormField("json", jsAuditoria);
                        try {
                            String res = entity.finish();

                            System.out.println("------------------------res " + res);

                            // A non-null reply other than the fixed session-rejection string is
                            // parsed as JSON, and a reply without a success key counts as success.
                            // success=false gives ENVIADO_ERROR with the server's message. A parse
                            // failure, or a JSON error thrown from actualizarDatos, also gives
                            // ENVIADO_ERROR.
                            if (res != null && !res.equals("Sesi\ufffdn inv\ufffdlida")) {
                                System.out.println("SERVER REPLIED:");
                                System.out.println(res);
                                try {
                                    JSONObject jObjet = new JSONObject(res);
                                    boolean successreps = true;
                                    if (jObjet.has(SUCCESS)) {
                                        successreps = jObjet.getBoolean(SUCCESS);
                                    }
                                    if (!successreps) {//si error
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

                            } else {
                                // A null reply maps to ERROR, while the exact session-rejection
                                // string maps to SIN_SESSION.
                                if ("Sesi\ufffdn inv\ufffdlida".equals(res)) {
                                    tipoMensaje = TipoMensaje.SIN_SESSION;
                                } else {
                                    tipoMensaje = TipoMensaje.ERROR;
                                }
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            // An IOException from finishing the request is reported as
                            // ERROR_TIEMPO.
                            tipoMensaje = TipoMensaje.ERROR_TIEMPO;
                        }

                        return tipoMensaje;
                    }

                    @Override
                    protected void onPostExecute(TipoMensaje result) {
                        // Polls every 100 ms on the UI thread until tipoMensaje differs from NULO;
                        // the listener then receives the result before the dialog closes.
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
                //Mostrar cancelado
                mListenerEnviado.onEnviado(tipoMensaje);
            }

        } else {
            tipoMensaje = TipoMensaje.SIN_INTERNET;
            mDialogProgress.cancel();
            //Mostrar cancelado
            mListenerEnviado.onEnviado(tipoMensaje);

        }

    }

    /**
     * Performs the same upload as the background task, but synchronously. It throws IOException to
     * the caller and only prints the reply, so nothing is written back to the database.
     */
    public void sendData(String json) throws IOException {
        String charset = "UTF-8";
        String requestURL = "";
        String cookie = Conexion.ID_SESSION_USUARIO;
        if (enviarVsat) {
            requestURL = Conexion.DIRECCION_URL + Conexion.ENVIAR_VISITA_LD_VSAT + Conexion.str_COM + Conexion.MOBILE_DATE
                    + UtilFecha.reemplazarSpace(UtilFecha.fechaActual_ws());
        } else {
            requestURL = Conexion.DIRECCION_URL + Conexion.ENVIAR_VISITA_LD_GSM + Conexion.str_COM + Conexion.MOBILE_DATE
                    + UtilFecha.reemplazarSpace(UtilFecha.fechaActual_ws());
        }
        MultipartUtility entity;
        entity = new MultipartUtility(requestURL, charset, cookie);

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
     * A missing idTacComplaintForm or image field throws JSONException to the caller. Database
     * errors are handled here and set ENVIADO_ERROR_UPDATE_DB.
     */
    private void actualizarDatos(JSONObject jObjet) throws JSONException {
        VivaATT_DB data = new VivaATT_DB(mActivity);
        try {
            data.connect();
            mVisit.setEnviadoWS(true);
            mVisit.setEnviadoWS(true);
            mVisit.setIdWS(jObjet.getLong(idTacComplaintForm));

            if (jObjet.has(images)) {
                JSONArray jArray = jObjet.getJSONArray(images);
                Class c = FotografiasVisitasAnteriores.class;
                int limit = jArray.length();
                for (int index = 0; index < limit; index++) {
                    JSONObject jObjetItem = jArray.getJSONObject(index);
                    String codigo_mobile = jObjetItem.getString(mobileCode);
                    // escape quotes before embedding the server value in the condition
                    String codigo_mobile_sql = codigo_mobile.replace("'", "''");
                    // A reply image that matches a stored photo by mobile code marks that row as
                    // sent with its server image id. Otherwise, if the code is the signature's,
                    // the flags go on the visit, which is saved after the loop.
                    FotografiasVisitasAnteriores foto = (FotografiasVisitasAnteriores) data.selectFirst(c, new Condition("mobileCode='" + codigo_mobile_sql + "'"));
                    if (foto != null) {
                        foto.setEnviadoWS(true);
                        foto.setIdFotoWS(jObjetItem.getLong(idTacComplaintFormImage));
                        data.update(foto, new Condition("mobileCode='" + codigo_mobile_sql + "'"));
                    } else if (jObjetItem.getString(mobileCode).equals(Conexion.FIRMA_CLIENTE)) {
                        mVisit.setFirmaEnviadoWS(true);
                        mVisit.setIdFirmaWS(jObjetItem.getLong(idTacComplaintFormImage));
                        Log.i(Conexion.FIRMA_CLIENTE, "ok");
                    }

                }
            }
            // Written once after the loop so that the sent flag, the server id and any signature
            // flags are stored together.
            data.update(mVisit, new Condition("idVisita=" + mVisit.getIdVisita()));
            Log.i("mVisit", mVisit.toString());
            // The saved signature file is removed only after the visit row update has succeeded.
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
