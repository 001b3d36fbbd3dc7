/*
 * Reverse-geocodes a latitude and longitude on a background thread and reports the outcome through
 * the abstract onLocation callback. executeClasificadores shows a cancelable progress dialog and
 * builds an absolute URL from Conexion pieces. It fetches that URL with JsonPostGet.getGetURL, and
 * parserData turns a successful response into a LocationAddress. tipoMensaje and mLocationAddress
 * are written in the background and read in onPostExecute on the UI thread.
 */
package com.zenlavia.solutionviva.request;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.dialog.DialogProgressCustom;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.listener.OnDialogListener;
import com.zenlavia.solutionviva.model.LocationAddress;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestLocation {

    private DialogProgressCustom mDialogProgress;
    private OnDialogListener mListenerDialog;
    private AsyncTask<String, Void, String> asyncTask;
    private LocationAddress mLocationAddress;

    private String jObjectJson;
    private String strUrlConexion;
    /**
     * NULO while pending; GUARDADO only when parserData produced an address; otherwise ERROR,
     * DATOS_ERRONEOS, SIN_INTERNET or CANCELADO.
     */
    private TipoMensaje tipoMensaje;
    private Context mContext;

    public void executeClasificadores(final Context context, final double latitude, final double longitude) {
        mContext = context;
        tipoMensaje = TipoMensaje.NULO;
        mListenerDialog = new OnDialogListener() {
            @Override
            public void onCancel() {
                // cancel(true) interrupts the background thread. A cancelled AsyncTask calls
                // onCancelled instead of onPostExecute, so this is the only onLocation call for a
                // cancelled request.
                asyncTask.cancel(true);
                tipoMensaje = TipoMensaje.CANCELADO;
                onLocation(tipoMensaje, null);
                mDialogProgress.cancel();
            }
        };
        mDialogProgress = new DialogProgressCustom(mContext, R.drawable.ic_progress, true, mContext.getResources().getString(R.string.update_location), mListenerDialog);
        mDialogProgress.show();

        asyncTask = new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... params) {

                if (VerificarInternet.verificaConexion(mContext, true)) {
                    JsonPostGet json = new JsonPostGet();
                    // The URL is absolute, which is why getGetURL is called with isLocation true
                    // and skips the DIRECCION_URL prefix. Coordinates are appended in Java's
                    // default double format.
                    strUrlConexion = Conexion.URL_ADDRESS_LOCATION +
                            Conexion.COD_AND_LATITUDE + latitude + Conexion.COD_AND_LONGITUDE + longitude + Conexion.COD_AND_JSON;
                    Log.e("url", strUrlConexion);
                    jObjectJson = json.getGetURL(strUrlConexion, mContext, false, true);

                    Log.i("jObjectJson RECUPERADO", jObjectJson + " _recuperado");

                    // null means a network or protocol error. The "" returned for a non-200 status
                    // is not null, fails in new JSONObject, and ends as ERROR.
                    if (jObjectJson != null) {
                        try {
                            parserData(new JSONObject(jObjectJson));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tipoMensaje = TipoMensaje.ERROR;
                        }
                    } else {
                        tipoMensaje = TipoMensaje.DATOS_ERRONEOS;
                    }
                } else {
                    tipoMensaje = TipoMensaje.SIN_INTERNET;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Wait until the background work has set a result
                while (tipoMensaje == TipoMensaje.NULO)
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                // Only GUARDADO passes the parsed address; every other outcome passes null.
                if (tipoMensaje == TipoMensaje.GUARDADO) {
                    onLocation(tipoMensaje, mLocationAddress);
                    mDialogProgress.cancel();
                } else {
                    onLocation(tipoMensaje, null);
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
     * Expects {"success": true, "message": [...]} and maps only the first array element to
     * LocationAddress with Gson. A missing or false success, an empty array or malformed JSON all
     * yield ERROR.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void parserData(JSONObject jsonObject) {
        Gson gson = new Gson();
        if (jsonObject.has("success")) {
            try {
                if (jsonObject.getBoolean("success")) {
                    // Converting to a string and reparsing accepts message as either an embedded
                    // array or a string holding an array.
                    JSONArray jsonArray = new JSONArray(jsonObject.get("message").toString());
                    if (jsonArray.length() > 0) {
                        mLocationAddress =
                                gson.fromJson(jsonArray.get(0).toString(), LocationAddress.class);
                        tipoMensaje = TipoMensaje.GUARDADO;
                    } else {
                        tipoMensaje = TipoMensaje.ERROR;
                    }
                } else {
                    tipoMensaje = TipoMensaje.ERROR;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                tipoMensaje = TipoMensaje.ERROR;
            }
        } else {
            tipoMensaje = TipoMensaje.ERROR;
        }
    }

    /**
     * Called on the UI thread, from onPostExecute or from the dialog's cancel handler.
     */
    public abstract void onLocation(TipoMensaje tipoMensaje, LocationAddress mLocationAddress);
}
