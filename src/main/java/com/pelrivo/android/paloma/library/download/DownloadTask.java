/*
 * Downloads the URL set by setURL on a background thread into a file named by the task's id in a
 * private app folder, and reports start, percent progress and the end to a DownloadListener on the
 * UI thread. setContext, setURL and setListener must be called before execute, because
 * doInBackground and every callback read those fields. A null result from doInBackground is
 * reported as completed and an error text as cancelled, while a cancelled task reports through
 * onCancelled.
 */
package com.pelrivo.android.paloma.library.download;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {

    /**
     * Also serves as the default title until setTitle is called.
     */
    private static final String TAG = DownloadTask.class.getSimpleName();

    private Context context;
    private URL url;
    private int id;
    private long version;
    private String title;
    private String folderName;
    private DownloadListener listener;

    public DownloadTask() {
        super();
        folderName = "files";
        title = TAG;
    }

    /**
     * The id as decimal text, so id 42 is saved as "42", and a second download with the same id in
     * the same folder overwrites the first.
     */
    public String getFileName() {
        return String.valueOf(id);
    }

    public String getFolder() {
        return folderName;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getVersion() {
        return version;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // AsyncTask calls this instead of onPostExecute once the task was cancelled, so a cancel
        // is reported exactly here.
        listener.onDownloadCancelled(url);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onDownloadStarted(url);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * A null folder keeps the current one, which starts as "files".
     */
    public void setFolder(@Nullable String folder) {
        if (folder != null) {
            this.folderName = folder;
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setURL(URL url) {
        this.url = url;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        HttpURLConnection connection = null;
        OutputStream output = null;
        try {
            // getDir creates the private folder if it does not exist yet.
            File file = new File(context.getDir(this.folderName, Context.MODE_PRIVATE), this.getFileName());
            connection = (HttpURLConnection) url.openConnection();
            // Asks for an uncompressed body so the reported content length matches the bytes read,
            // which keeps the percentage meaningful.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setUseCaches(false);
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // The finally block still runs for this early return, so the connection is
                // disconnected.
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            // Opening the stream truncates any earlier file of the same name.
            output = new FileOutputStream(file);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            int done = 0;
            while ((count = input.read(data)) != -1) {
                // stop when the task is cancelled
                if (isCancelled()) {
                    // Leaves the loop with the bytes written so far still in the file; AsyncTask
                    // then reports through onCancelled.
                    break;
                }
                total += count;
                // percentage written so far
                if (fileLength > 0) {// only if total length is known
                    // total is a long, so total * 100 cannot overflow an int. For example, 2048 of
                    // 8192 bytes gives 25. done only ever rises, and each rise is published.
                    if (done < (int) (total * 100 / fileLength)) {
                        // Published only when the whole percent rises, so the listener gets at
                        // most one update per percent.
                        done = (int) (total * 100 / fileLength);
                        publishProgress(done);
                    }
                }
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Any failure, from the folder, the connection or a write, becomes the exception's
            // text, which onPostExecute treats as a failed download.
            return e.toString();
        } finally {
            // Errors while closing are ignored so the connection is still disconnected below.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // An error text is reported through the same cancel callback as a user cancel.
        if (result != null) {
            listener.onDownloadCancelled(url);
        } else {
            listener.onDownloadCompleted(url);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        Log.v(TAG, "onDownloadProgress " + progress[0]);
        super.onProgressUpdate(progress);
        listener.onDownloadProgress(url, progress[0]);
    }

}
