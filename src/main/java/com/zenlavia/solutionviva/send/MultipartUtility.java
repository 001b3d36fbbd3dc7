package com.zenlavia.solutionviva.send;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Builds one multipart POST; finish() shuts the client down, so each instance sends at most once.
 */
public class MultipartUtility {

    private HttpClient client;
    private HttpPost post;
    private String charset;
    private MultipartEntity entity;

    public MultipartUtility(String requestURL, String charset, String session) {
        this.charset = charset;
        client = new DefaultHttpClient();
        post = new HttpPost(requestURL);
        // This is the only cookie sent; addHeaderField("Cookie", ...) would replace it, because
        // setHeader overwrites.
        post.setHeader("Cookie", "JSESSIONID=" + session);
        post.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
    }

    /**
     * Adds a form field to the request
     *
     * @param name field name
     * @param value field value
     */
    public void addFormField(String name, String value) {
        try {
            entity.addPart(name, new StringBody(value, "text/plain", Charset.forName(charset)));
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(MultipartUtility.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds a upload file section to the request
     *
     * @param fieldName name attribute in <input type="file" name="..." />
     * @param uploadFile a File to be uploaded
     * @throws IOException
     */
    public void addFilePart(String fieldName, File uploadFile)
            throws IOException {

        // Every file is labelled application/octet-stream, whatever its real type.
        entity.addPart(fieldName, new FileBody(uploadFile, "application/octet-stream"));
    }

    public void addHeaderField(String name, String value) {
        post.setHeader(name, value);
    }

    /**
     * Completes the request and receives response from the server.
     *
     * @return the response body as a String
     * @throws IOException
     */
    public String finish() throws IOException {
        post.setEntity(entity);
        // 10000 ms is 10 seconds to open the connection; waiting for the response is not limited
        // here.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
        try {
            HttpResponse response = client.execute(post);
            HttpEntity resEntity = response.getEntity();
            // The given charset is used only when the response declares none.
            String resEntityString = EntityUtils.toString(resEntity, charset);
            return resEntityString;
        } finally {
            // Runs only after the body is read or the request fails, since reading needs the open
            // connection.
            client.getConnectionManager().shutdown();
        }
    }

}
