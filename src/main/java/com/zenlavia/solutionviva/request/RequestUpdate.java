/*
 * Asks the server which local tables need refreshing and reports the answer to an
 * OnListenerUsuario. setUrkConexion must supply the path before executeClasificadores is called.
 * executeClasificadores shows a cancelable progress dialog and fetches that path through
 * JsonPostGet.getGetURL on a background thread. actualizacionTab matches the returned JSON array
 * of names against Conexion.TABLAS_ACTUALIZAR. On success, onUsuarioIdentificado receives the
 * session id, the overall update flag and per-table flags; every other outcome goes to
 * onUsuarioMensaje.
 */
package com.zenlavia.solutionviva.request;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.dialog.DialogProgressCustom;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.enumclass.TipoTabla;
import com.zenlavia.solutionviva.listener.OnDialogListener;
import com.zenlavia.solutionviva.listener.OnListenerUsuario;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.VerificarInternet;

import org.json.JSONArray;
import org.json.JSONException;

public class RequestUpdate {

    private DialogProgressCustom mDialogProgress;
    private OnDialogListener mListenerDialog;
    private OnListenerUsuario mListenerUsuario;
    private AsyncTask<String, Void, String> asyncTask;
    private static String SUCCESS = "success";
    private static String SESSION = "sessionId";
    private static String UPDATES = "updates";

    private String jObjectJson;
    private String idSession;
    private String strUrlConexion;
    private String strLogin;
    private TipoMensaje tipoMensaje;
    /**
     * Index i corresponds to Conexion.TABLAS_ACTUALIZAR[i] and is true when the server named that
     * table.
     */
    private boolean[] cla_disp_actuzalizar;
    /**
     * True when at least one response name matched a known table.
     */
    private boolean actualizar;

    /**
     * The path is appended to Conexion.DIRECCION_URL unless it is a full URL.
     */
    public void setUrkConexion(String strUrlConexion) {
        this.strUrlConexion = strUrlConexion;
        Log.i("strUrlConexion", strUrlConexion);
    }

    public void setLogin(String strLogin) {
        this.strLogin = strLogin;
    }

    /**
     * strUrlConexion must already be set, because the background step reads it.
     */
    public void executeClasificadores(final Activity mActivity, OnListenerUsuario pListener) {
        mListenerUsuario = pListener;
        tipoMensaje = TipoMensaje.NULO;
        mListenerDialog = new OnDialogListener() {
            @Override
            public void onCancel() {
                // After cancel, AsyncTask runs onCancelled instead of onPostExecute, so the
                // listener hears CANCELADO only from here.
                asyncTask.cancel(true);
                tipoMensaje = TipoMensaje.CANCELADO;
                mListenerUsuario.onUsuarioMensaje(tipoMensaje);
                mDialogProgress.cancel();
            }
        };
        mDialogProgress =
                new DialogProgressCustom(mActivity, R.drawable.ic_progress, true,
                        mActivity.getResources().getString(R.string.verificando_datos),
                        mListenerDialog);
        mDialogProgress.show();

        asyncTask = new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... params) {

                if (VerificarInternet.verificaConexion(mActivity, true)) {
                    JsonPostGet json = new JsonPostGet();
                    // isLocation is false, so a relative path gets Conexion.DIRECCION_URL
                    // prepended.
                    jObjectJson = json.getGetURL(strUrlConexion, mActivity, false, false);

                    Log.i("jObjectJson RECUPERADO", jObjectJson + " _recuperado");
                    // Three bodies count as failure: null after a network or protocol error, ""
                    // for a non-200 status other than 401, and the invalid-session text for 401.
                    // Only the last becomes SIN_SESSION; the other two become SERVIDOR_CAIDO.
                    if (jObjectJson == null || jObjectJson.toString().equals("") == true || jObjectJson.toString().equals(mActivity.getResources().getString(R.string.sesion_invalida)) == true) {
                        if (jObjectJson != null && jObjectJson.toString().equals(mActivity.getResources().getString(R.string.sesion_invalida))) {
                            tipoMensaje = TipoMensaje.SIN_SESSION;
                        } else
                            tipoMensaje = TipoMensaje.SERVIDOR_CAIDO;
                    } else {
                        try {
                            // Valid JSON that is not an array, such as an object, throws here and
                            // becomes DATOS_ERRONEOS.
                            actualizacionTab(mActivity, new JSONArray(jObjectJson));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tipoMensaje = TipoMensaje.DATOS_ERRONEOS;
                        }
                    }
                } else {
                    tipoMensaje = TipoMensaje.SIN_INTERNET;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Wait until the background work has set a result
                while (tipoMensaje == TipoMensaje.NULO) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (tipoMensaje == TipoMensaje.GUARDADO) {
                    // The first argument is always null here; only the session id and the update
                    // flags are passed.
                    mListenerUsuario.onUsuarioIdentificado(null, idSession, actualizar, cla_disp_actuzalizar);
                    mDialogProgress.cancel();
                } else {
                    mListenerUsuario.onUsuarioMensaje(tipoMensaje);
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

    /**
     * Marks each table whose enum name appears in data. For example, with three tables, a response
     * naming only the second constant plus an unknown name gives flags [false, true, false] and
     * actualizar true. The unknown name is ignored, and duplicates have no extra effect. An empty
     * array still ends as GUARDADO, with all flags false.
     */
    public void actualizacionTab(Activity mActivity, JSONArray data) {
        actualizar = false;
        try {
            // The session id comes from the static Conexion value, not from the response.
            idSession = Conexion.ID_SESSION_USUARIO;

            int cont = data.length();
            TipoTabla[] cla_disp = Conexion.TABLAS_ACTUALIZAR;
            // A fresh array sized to the table list, not to the response, so flags from an earlier
            // call never carry over.
            cla_disp_actuzalizar = new boolean[cla_disp.length];

            // Mark each table named in the server response as needing an update
            for (int i = 0; i < cont; i++) {
                // toString lets non-string entries, such as numbers, be compared by their text.
                String name = data.get(i).toString();
                Log.i("name", name);
                int limit = cla_disp.length;
                for (int a = 0; a < limit; a++) {
                    // An exact, case-sensitive match against the enum constant's name().
                    if (name.equals(cla_disp[a].name())) {
                        Log.i("position", a + " pos");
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
