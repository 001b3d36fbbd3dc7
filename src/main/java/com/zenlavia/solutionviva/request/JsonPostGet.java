/*
 * Performs blocking HTTP GET and POST calls with the Apache HttpClient and returns response bodies
 * either as strings or as parsed JSONObjects. Each call builds its own DefaultHttpClient, so the
 * only state shared between calls is the static JsonObject. The GET helpers read the body line by
 * line and decompress gzip when the response declares it. They map a non-200 status to an empty
 * string, or to a localized message for 401. Because every method blocks on the network,
 * RequestLocation and RequestUpdate call getGetURL from AsyncTask background threads.
 */
package com.zenlavia.solutionviva.request;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.net.Conexion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All methods share one static JsonObject, so the POST helpers return the last response parsed by
 * any instance. If a request or parse fails, the POST helpers return null.
 */
public class JsonPostGet {

    /**
     * Assigned only after a response body parses; when a request fails, the field keeps its
     * previous value, although the helpers return null in that case.
     */
    public static JSONObject JsonObject;

    /**
     * With isLocation true, condition is used verbatim. Otherwise a relative path is prefixed with
     * Conexion.DIRECCION_URL. The method returns the body on 200, the localized invalid-session
     * text on 401, an empty string for any other status, and null on a protocol or I/O error.
     */
    public String getGetURL(String condition, Context activity, boolean mandarSesion, boolean isLocation) {

        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet;
        if (isLocation) {
            httpGet = new HttpGet(condition);
        } else {
            // A full URL is used as is instead of being appended to Conexion.DIRECCION_URL.
            if(condition.startsWith("http"))
                httpGet = new HttpGet(condition);
            else
                httpGet = new HttpGet(Conexion.DIRECCION_URL + condition);
        }
        // The session cookie is sent as name=value on every GET, including absolute location URLs.
        httpGet.addHeader("Cookie", Conexion.SESSION + "=" + Conexion.ID_SESSION_USUARIO);

        httpGet.headerIterator();

        // Asking for gzip is why the Content-Encoding check below is needed; setHeader replaces
        // any earlier Accept-Encoding value.
        httpGet.setHeader("Accept-Encoding", "gzip");
        try {

            HttpResponse response = client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            switch (statusCode) {
                case 200:
                    String line = null;
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();

                    // The server may answer with a gzip-compressed body
                    Header header = response.getFirstHeader("Content-Encoding");
                    // The match ignores case, so "GZIP" is decompressed too.
                    if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
                        Log.i("Por GZiP", "Recuperado");
                        content = new GZIPInputStream(content);
                        // builder is replaced rather than appended to, so gzip bodies keep a
                        // trailing "\n" per line, while plain bodies below are joined with no line
                        // breaks.
                        builder = readStream(content);
                        content.close();
                    } else {
                        Log.i("Por GZiP", "Recuperado no");
                        // With no charset given, InputStreamReader decodes with the platform
                        // default.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);

                        }
                    }

                    break;
                case 401:
                    // RequestUpdate compares the returned body against this same string resource
                    // to detect an expired session, so the two must stay identical.
                    builder.append(activity.getResources().getString(R.string.sesion_invalida));
                    break;
                // Any other status, such as 404 or 500, leaves builder empty, and the caller
                // receives "".
                default:
                    break;
            }
        } catch (ClientProtocolException e) {

            Log.i("ClientProtocolException", e.getMessage());
            return null;
        } catch (IOException e) {

            Log.i("IOException", e.getMessage());
            return null;
        } finally {
            // finally runs before either return, so the per-call client is shut down after both
            // success and error.
            client.getConnectionManager().shutdown();
        }

        return builder.toString();
    }

    /**
     * Appends "\n" after every line, including the last. A read error is thrown to the caller. The
     * stream is always closed.
     */
    private static StringBuilder readStream(InputStream is) throws IOException {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        try {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } finally {
            try {
                is.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        return sb;
    }

    /**
     * Sets only a connection timeout of 10000 ms (10 s). Any exception is logged and null is
     * returned.
     */
    public JSONObject getPostURL(Activity activity, String condicion, JSONObject jsonEnviar) {

        try {
            HttpClient client = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);

            HttpPost post = new HttpPost(Conexion.DIRECCION_URL + condicion);
            String content = "";

            if (condicion.equals("json/ValorationEmotion"))
                content = (jsonEnviar.toString());
            else
                content = (jsonEnviar.toString());
            // The JSON text is encoded as UTF-8 and labelled application/json.
            StringEntity se = new StringEntity(content, "UTF-8");
            se.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(se);
            HttpResponse getResponse = client.execute(post);

            // EntityUtils reads the whole body, using the response charset or ISO-8859-1 when none
            // is declared.
            String obtiene = EntityUtils.toString(getResponse.getEntity());
            // A body that is not a JSON object, such as an array or an HTML page, throws here, and
            // the method returns null.
            JsonObject = new JSONObject(obtiene);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // The HTTP status is never inspected, so any body that parses as a JSON object is returned
        // whatever its status.
        return JsonObject;
    }

    /**
     * Works like getPostURL but sends a JSON array as the body; the response must still be a JSON
     * object or null is returned.
     */
    public JSONObject posJsonArray(Activity activity, String condicion, JSONArray jsonEnviar) {

        try {
            HttpClient client = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
            HttpPost post = new HttpPost(Conexion.DIRECCION_URL + condicion);
            StringEntity se = new StringEntity(jsonEnviar.toString(), "UTF-8");

            se.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(se);
            HttpResponse getResponse = client.execute(post);
            String obtiene = EntityUtils.toString(getResponse.getEntity());
            JsonObject = new JSONObject(obtiene);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return JsonObject;
    }

    /**
     * Sends a POST with no body and returns the shared JsonObject on success, or null on failure.
     */
    public JSONObject getPost(String condicion, Activity activity) {

        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
        try {

            // There is no entity, so any parameters must already be in condicion.
            HttpPost post = new HttpPost(Conexion.DIRECCION_URL + condicion);

            HttpResponse getResponse = client.execute(post);
            String obtiene = EntityUtils.toString(getResponse.getEntity());
            JsonObject = new JSONObject(obtiene);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return JsonObject;
    }

    /**
     * Requests a page of results by sending Limit and Offset as request headers, plus orderDes
     * with the column name only when orden is true. Unlike getGetURL, it always prefixes the base
     * URL and sends no session cookie and no gzip header.
     */
    public String getGetOffsetLimit(String condition, Activity activity, int limit, int Offset,
                                    boolean orden, String columna) {

        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();

        HttpGet httpGet = new HttpGet(Conexion.DIRECCION_URL + condition);
        httpGet.setHeader("Limit", String.valueOf(limit));
        httpGet.setHeader("Offset", String.valueOf(Offset));
        if (orden)
            httpGet.setHeader("orderDes", columna);

        httpGet.headerIterator();
        String line = null;
        try {

            HttpResponse response = client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            switch (statusCode) {
                case 200:

                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));

                    // Lines are concatenated without separators.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);

                    }
                    break;

                default:
                    break;
            }
        } catch (ClientProtocolException e) {

            // The method falls through to the final return. execute threw before anything was
            // appended, so the result is "", the same as for an IOException.
            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
            return "";
        }

        return builder.toString();
    }

}
