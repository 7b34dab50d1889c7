/*
 * Posts one map of form fields to an upload endpoint on a background thread and reports the
 * outcome to an optional listener on the main thread. doInBackground picks the URL, builds a
 * URL-encoded form body from the first map, writes it and returns the HTTP status, or 0 when
 * anything throws. onPostExecute then picks the success or failure callback from that status. The
 * listener is read only in onPostExecute, so it must be set before the task finishes; while it is
 * null both callbacks are skipped.
 */
package com.pelrivo.android.paloma.library.contact.task;

import android.os.AsyncTask;
import android.util.Log;

import com.pelrivo.android.library.task.UploadTask;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.data.ConfigData;
import com.pelrivo.android.paloma.library.data.DataConstants;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SendMessageTask extends AsyncTask<HashMap<String, String>, Void, Integer> {

    private static final String TAG = SendMessageTask.class.getSimpleName();

    /**
     * Endpoint given to the constructor; it stays null with the no-argument constructor, which
     * makes doInBackground use the configured upload URL.
     */
    private String uploadURL;
    private UploadTask.IUploadResult resultListener;

    public SendMessageTask() {
    }

    public SendMessageTask(String uploadURL) {
        this.uploadURL = uploadURL;
    }

    /**
     * Forwards to the listener, as success does below; with no listener set the call does nothing.
     */
    private void error(String title, String message) {
        if (resultListener != null) resultListener.onUploadFailure(title, message);
    }

    private void success(String title, String message) {
        if (resultListener != null) resultListener.onUploadSuccess(title, message);
    }

    public void setListener(UploadTask.IUploadResult result) {
        resultListener = result;
    }

    @SafeVarargs
    @Override
    protected final Integer doInBackground(HashMap<String, String>... params) {

        try {
            // get upload url
            String urlString = uploadURL;
            // A null or empty constructor URL falls back to the config entry for the upload URL,
            // with a string resource as the fallback inside ConfigData.
            if (StringUtils.isEmpty(urlString)) {
                urlString = ConfigData.getConfigDataFor(DataConstants.DATAVIEWKEY_CONFIG_UPLOADURL, R.string.fallback_upload_url);
            }

            // send data via post
            try {
                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Timeouts are in milliseconds: 15 s to connect and 10 s for each read.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");

                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // build post parameter
                StringBuilder result = new StringBuilder();

                boolean first = true;
                if (params.length > 0) {
                    // Only the first map is sent, and any further arguments are ignored. For {k=a
                    // b, m=x&y} the body is k=a+b&m=x%26y, with pairs in HashMap iteration order.
                    // A null key or value makes URLEncoder.encode throw, and the method then
                    // returns 0.
                    for (Map.Entry<String, String> param : params[0].entrySet()) {
                        if (first) first = false;
                        else result.append("&");

                        result.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                        result.append("=");
                        result.append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    }
                }

                // send the post request
                DataOutputStream writer = null;
                try {
                    OutputStream os = conn.getOutputStream();
                    writer = new DataOutputStream(os);
                    // writeBytes keeps only the low byte of each char, which is enough because the
                    // URL-encoded body is plain ASCII.
                    writer.writeBytes(result.toString());

                    writer.flush();
                    writer.close();

                    // get the response
                    String responseMessage = conn.getResponseMessage();
                    // The response message and code are read after the body is written, so they
                    // describe the server's reply to this POST.
                    Log.d(TAG, "responseMessage " + responseMessage + " - " + conn.getResponseCode());

                    return conn.getResponseCode();
                } finally {
                    // Runs on success and on failure: it closes the writer again if an exception
                    // skipped the first close, and always disconnects.
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (Exception ignored) {
                        }
                    }
                    conn.disconnect();
                }
            } catch (Exception e) {
                // Network and I/O failures land here and fall through to the final return.
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 0 is never an HTTP status, so onPostExecute reports the failure, on the main thread.
        return 0;
    }

    // result
    @Override
    protected void onPostExecute(Integer responseCode) {
        Log.i(TAG, "responseCode " + responseCode);

        // Only 200 and 204 count as success. Any other status, for example 201 or the 0 from a
        // failure, goes to onUploadFailure, and both callbacks get an empty title and message.
        if (responseCode == 200 || responseCode == 204) {
            success("", "");
        } else {
            error("", "");
        }
    }
}
