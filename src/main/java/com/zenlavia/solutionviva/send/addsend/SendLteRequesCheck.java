/*
 * Sends one stored LTE request-check form to the server as a multipart upload and records the
 * outcome locally. setData supplies the activity and record id; executeEnvio then shows a
 * cancellable progress dialog, checks connectivity and a stored session id, and starts an
 * AsyncTask. Its onPreExecute builds the JSON payload with contrirJsonVisit, which also fills
 * mEntRutaNombres with the photo files to attach; doInBackground uploads both and parses the
 * reply, and on success actualizarDatos saves the returned TAC and the new state. Outcomes reach
 * OnListenerTrabajoEnviado as a TipoMensaje held in the shared field tipoMensaje.
 */
package com.zenlavia.solutionviva.send.addsend;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.LteVerify;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.dao.DaoFotografia;
import com.zenlavia.solutionviva.database.dao.DaoLteVerify;
import com.zenlavia.solutionviva.database.dao.DaoTrabajo;
import com.zenlavia.solutionviva.dialog.DialogProgressCustom;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.listener.OnDialogListener;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.send.EntRutaNombre;
import com.zenlavia.solutionviva.send.MultipartUtility;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.util.UtilFecha;
import com.zenlavia.solutionviva.util.UtilUsuario;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendLteRequesCheck {

    private Activity mActivity;
    private LteVerify mLteRequestCheck;
    private Trabajos mTrabajo;
    private List<Fotografias> mListFotografias;
    /**
     * Photo path and upload-name pairs, rebuilt on each contrirJsonVisit call; only photos whose
     * file exists are added, in the same order as the images array, so every JSON entry has a file
     * part keyed by its mobile code.
     */
    public List<EntRutaNombre> mEntRutaNombres;
    /**
     * Serialized payload from contrirJsonVisit; null means building failed, and doInBackground
     * then reports ERROR without contacting the server.
     */
    private String jsAuditoria;
    /**
     * Local key of the LteVerify row, set by setData; used to load the row and its photos and to
     * address the update in actualizarDatos.
     */
    private long idLteRequestCheck;
    /**
     * Result shared by the dialog cancel listener, the background work and onPostExecute; NULO
     * marks that no outcome has been set yet.
     */
    private TipoMensaje tipoMensaje;
    private AsyncTask<String, Void, TipoMensaje> asyncTask;

    private DialogProgressCustom mDialogProgress;
    private OnDialogListener mListenerDialog;
    private OnListenerTrabajoEnviado mListenerEnviado;
    private JSONObject jsonSend;

    /**
     * Keys read from the server reply: a missing success counts as true, and message is copied to
     * Conexion.MENSAJE_ERROR when success is false.
     */
    private static String SUCCESS = "success";
    private static String MESSAGE = "message";

    /**
     * Keys of the outgoing payload; tac is also read back from a successful reply.
     */
    private String TAC = "tac";
    private String CUSTOMER_NAME = "customerName";
    private String CUSTOMER_CI = "customerCi";
    private String DOCUMENT_TYPE = "documentType";
    private String CUSTOMER_ADDRESS = "customerAddress";
    private String CUSTOMER_ADDRESS_OBS = "customerAddressObs";
    private String PHONE_CONTACT = "phoneContact";
    private String PHONE_REFERENCE = "phoneReference";
    private String PHONE_REFEREMCE_TWO = "phoneReferenceTwo";
    private String DEPARTAMENT_NAME = "departamentName";
    private String CITY_NAME = "cityName";
    private String ZONA_NAME = "zoneName";
    private String BUILD = "build";
    private String FLOOR = "floor";
    private String PLAN_TYPE = "planType";
    private String STREET_AVENUE = "streetAvenue";
    private String LATITUDE = "latitude";
    private String LONGITUDE = "longitude";
    private String TAC_END_DATE = "tacEndDate";
    private String TAC_STATE = "tacState";
    public static String OBSERVATIONS = "observation";
    private String IMAGES = "images";

    /**
     * Must run before executeEnvio, because contrirJsonVisit reads both values; nothing is loaded
     * here.
     */
    public void setData(Activity activity, long idLteRequestCheck) {
        mActivity = activity;
        this.idLteRequestCheck = idLteRequestCheck;
    }


    /**
     * Loads the LteVerify row, its photos for form type IFIXED_REQUEST_CHECK (with 0L as the first
     * id) and the parent Trabajos, then returns the payload string, or null when a JSONException
     * occurs. The tac key is written only when the job already holds a non-empty TAC.
     */
    public String contrirJsonVisit() {
        boolean sw = false;
        mLteRequestCheck = DaoLteVerify.getLteRequestCheck(mActivity, DaoLteVerify.queryID(idLteRequestCheck));
        mListFotografias = DaoFotografia.getListFotos(mActivity, 0L, idLteRequestCheck
                , TipoFormulario.IFIXED_REQUEST_CHECK.ordinal());
        mEntRutaNombres = new ArrayList<>();
        jsonSend = new JSONObject();
        mTrabajo = DaoTrabajo.getTrabajo(mActivity, mLteRequestCheck.getIdTrabajo());
        try {
            if (mTrabajo.getTac() != null && !mTrabajo.getTac().equals("")) {
                jsonSend.put(TAC, mTrabajo.getTac());
            }
            jsonSend.put(CUSTOMER_NAME, mLteRequestCheck.getCustomerName());
            jsonSend.put(PHONE_CONTACT, mLteRequestCheck.getPhoneContact());
            jsonSend.put(CITY_NAME, mLteRequestCheck.getCityName());
            jsonSend.put(DEPARTAMENT_NAME, mLteRequestCheck.getDepartamentName());
            jsonSend.put(CUSTOMER_ADDRESS, mLteRequestCheck.getCustomerAddress());
            jsonSend.put(CUSTOMER_ADDRESS_OBS, mLteRequestCheck.getCustomerAddressObs());

            jsonSend.put(LATITUDE, mLteRequestCheck.getLatitude());
            jsonSend.put(LONGITUDE, mLteRequestCheck.getLongitude());
            jsonSend.put(TAC_END_DATE, mLteRequestCheck.getDateSaveLit());
            jsonSend.put(OBSERVATIONS, mLteRequestCheck.getObservation());

            JSONObject jFoto;
            JSONObject jName;
            JSONObject jsTemp = new JSONObject();
            JSONObject jsEquipment = new JSONObject();
            // add images
            JSONArray jArray = new JSONArray();

            for (Fotografias foto : mListFotografias) {
                jFoto = new JSONObject();
                jName = new JSONObject();

                // The description falls back to the photo name when the comment is null or empty;
                // for example comment "" and name "foto1.jpg" gives desPhoto foto1.jpg.
                if (foto.getComment() != null && !foto.getComment().equals("")) {
                    jFoto.put(UtilDataCod.COD_DES_PHOTO, foto.getComment());
                } else {
                    jFoto.put(UtilDataCod.COD_DES_PHOTO, foto.getNomFoto());
                }
                jFoto.put(UtilDataCod.COD_MOBILE_CODE, foto.getMobileCode());
                // The mobile code is both the entry's mobileCode and pathPhoto.name, and is also
                // the part name the file is uploaded under, so each JSON entry and its file part
                // carry the same name.
                jName.put(UtilDataCod.COD_NAME, foto.getMobileCode());
                jFoto.put(UtilDataCod.COD_PATH_PHOTO, jName);
                EntRutaNombre ent_ruta_nombre = new EntRutaNombre(foto.getRutaFoto(), foto.getMobileCode());
                File file = new File(foto.getRutaFoto());
                // Photos whose file is missing are left out of both lists, so the JSON never lists
                // an image that is not attached.
                if (file.exists()) {
                    jArray.put(jFoto);
                    mEntRutaNombres.add(ent_ruta_nombre);
                }
            }
            jsonSend.put(IMAGES, jArray);
            sw = true;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        Log.e("JSON SEND", jsonSend.toString());
        // espera hasta que el json quede armado
        while (sw != true) {
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return jsonSend.toString();
    }


    /**
     * Starts the send; results arrive only through listener. Without network it reports
     * SIN_INTERNET, and with an empty stored session id SIN_SESSION, both without starting a task;
     * the dialog is shown first and closed on each of these paths.
     */
    public void executeEnvio(Context context, OnListenerTrabajoEnviado listener) {
        tipoMensaje = TipoMensaje.NULO;
        mListenerEnviado = listener;
        // Cancelling the dialog stops the task with interruption and reports CANCELADO right away;
        // AsyncTask then runs onCancelled instead of onPostExecute, so the listener is not called
        // again from there.
        mListenerDialog = new OnDialogListener() {
            @Override
            public void onCancel() {
                mDialogProgress.cancel();
                if (asyncTask != null) {
                    asyncTask.cancel(true);
                }
                tipoMensaje = TipoMensaje.CANCELADO;
                mListenerEnviado.onEnviado(tipoMensaje);
            }
        };


        mDialogProgress = new DialogProgressCustom(
                context,
                R.drawable.ic_progress,
                true,
                context.getResources().getString(R.string.enviando_espere),
                mListenerDialog);
        mDialogProgress.show();
        if (VerificarInternet.verificaConexion(context, true)) {
            // The session id goes into a static field on Conexion, which doInBackground reads back
            // as the request cookie.
            Conexion.ID_SESSION_USUARIO = UtilUsuario.recuperarIdSession(context);
            if (!Conexion.ID_SESSION_USUARIO.equals("")) {
                asyncTask = new AsyncTask<String, Void, TipoMensaje>() {

                    @Override
                    protected void onPreExecute() {
                        // The payload is built here on the UI thread, before doInBackground runs,
                        // so jsAuditoria and mEntRutaNombres are ready when the upload starts.
                        jsAuditoria = contrirJsonVisit();
                    }

                    @Override
                    protected TipoMensaje doInBackground(String... urls) {
                        Log.i("Joson DINBA", "OK");
                        if (jsAuditoria == null) {
                            tipoMensaje = TipoMensaje.ERROR;
                            return tipoMensaje;
                        }
                        String charset = "UTF-8";
                        String cookie = Conexion.ID_SESSION_USUARIO;
                        // The URL is the base address plus the send path, a separator and the
                        // mobile-date parameter, whose value is the current time with spaces
                        // replaced by reemplazarSpace.
                        String requestURL = Conexion.DIRECCION_URL + Conexion.SEND_REQUEST_CHECK
                                + Conexion.str_COM + Conexion.MOBILE_DATE + UtilFecha.reemplazarSpace(UtilFecha.fechaActual_ws());

                        Log.e("Send data", requestURL);
                        MultipartUtility entity = new MultipartUtility(requestURL, charset, cookie);
                        File uploadFile1;

                        // A missing file is only logged here; addFilePart is still called, and an
                        // IOException from it ends the task with ERROR before the json field is
                        // added.
                        for (EntRutaNombre ruta : mEntRutaNombres) {
                            uploadFile1 = new File(ruta.getRuta());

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
                                tipoMensaje = TipoMensaje.ERROR;
                                return tipoMensaje;
                            }
                        }

                        // The form field follows all file parts; finish sends the request and
                        // returns the reply body.
                        entity.addFormField("json", jsAuditoria);

                        try {
                            String res = entity.finish();
                            System.out.println("------------------------res " + res);
                            // A null reply gives ERROR; a reply equal to the fixed invalid-session
                            // text gives SIN_SESSION.
                            if ((res == null) || (res.equals("Sesi\ufffdn inv\ufffdlida"))) {
                                if (res != null && res.equals("Sesi\ufffdn inv\ufffdlida")) {
                                    tipoMensaje = TipoMensaje.SIN_SESSION;
                                } else {
                                    tipoMensaje = TipoMensaje.ERROR;
                                }
                            } else {
                                System.out.println("SERVER REPLIED:");
                                System.out.println(res);
                                try {
                                    JSONObject jObjet = new JSONObject(res);
                                    // success defaults to true, so a JSON reply without that key
                                    // counts as accepted and goes on to actualizarDatos.
                                    boolean successreps = true;
                                    if (jObjet.has(SUCCESS)) {
                                        successreps = jObjet.getBoolean(SUCCESS);
                                    }
                                    if (successreps == false) {
                                        tipoMensaje = TipoMensaje.ENVIADO_ERROR;
                                        Conexion.MENSAJE_ERROR = jObjet.getString(MESSAGE);
                                    } else {
                                        actualizarDatos(jObjet);
                                    }
                                } catch (JSONException e) {
                                    // Any JSONException, whether from a non-JSON reply, a missing
                                    // message or a missing tac in actualizarDatos, ends as
                                    // ENVIADO_ERROR with a fixed error message.
                                    tipoMensaje = TipoMensaje.ENVIADO_ERROR;
                                    Conexion.MENSAJE_ERROR = "Sesión inválida";
                                    e.printStackTrace();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // An IOException from finish is reported as ERROR_TIEMPO.
                            tipoMensaje = TipoMensaje.ERROR_TIEMPO;
                        }


                        return tipoMensaje;
                    }

                    @Override
                    protected void onPostExecute(TipoMensaje result) {
                        // Waits on the UI thread until tipoMensaje leaves NULO; the listener
                        // receives the shared field rather than the result argument, and the
                        // dialog closes afterwards.
                        while (tipoMensaje == TipoMensaje.NULO) {
                            try {
                                Thread.sleep(100);
                            } catch (Exception ex) {
                                ex.printStackTrace();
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
     * Runs on the background thread after an accepted reply. The TAC is read first, so a reply
     * without tac throws before anything is saved; then the job is updated, the form is marked
     * PENDIENTE with eraser false, stamped with the current date and saved, and tipoMensaje
     * becomes AUDITADO last.
     */
    private void actualizarDatos(JSONObject jObjet) throws JSONException {
        mLteRequestCheck.setTacState(EstadoForm.PENDIENTE.name());
        mLteRequestCheck.setEraser(false);
        // el tac lo devuelve el ws
        mTrabajo.setTac(jObjet.getString(TAC));
        DaoTrabajo.update(mActivity, mTrabajo);
        mLteRequestCheck.setDateSaveLit(UtilFecha.fechaActual());
        DaoLteVerify.updateLteRequestCheck(mActivity, mLteRequestCheck, DaoLteVerify.queryID(idLteRequestCheck));

        tipoMensaje = TipoMensaje.AUDITADO;
    }
}
