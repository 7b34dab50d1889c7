/*
 * Downloads one image URL on its own thread into the Pictures folder under the external storage
 * root, has the media scanner index it, and reports the outcome to the listener. run() opens the
 * connection and uses a Location header, if any, only to choose the file name. The name is the
 * last URL path segment plus an extension taken from Content-Type, and the stream is then copied
 * to that file. Any exception caught in the try block, or a name that cannot be resolved, ends in
 * onFailure. onSuccess fires right after the scan is requested, without waiting for the scan to
 * finish.
 */
package com.soltebex.sdk.mraid;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.soltebex.sdk.util.HttpUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * This is a plain Thread, so listener callbacks run on this background thread, not the main
 * thread.
 */
public class MNGDownloadImageTask extends Thread {

    public interface DownloadImageAsyncTaskListener {
        void onSuccess();
        void onFailure();
    }

    private final Context context;
    private final DownloadImageAsyncTaskListener listener;
    private final String url;

    public MNGDownloadImageTask(Context context, DownloadImageAsyncTaskListener listener, String url) {
        this.context = context;
        this.listener = listener;
        this.url = url;
    }

    /**
     * Returns null only when the URI has no path or there are no headers. Otherwise it returns the
     * last path segment, adding an extension when an image/ token appears. Example: path
     * /a/b/photo with Content-Type "image/png; charset=x" gives photo.png, and photo.png stays as
     * it is.
     */
    private String resolveFileName(URI uri, @Nullable Map<String, List<String>> headers) {
        String filename;
        String tempPath = uri.getPath();
        if (tempPath == null || headers == null) {
            return null;
        }
        filename = new File(tempPath).getName();
        List<String> contentTypes = headers.get("Content-Type");
        if (contentTypes == null || contentTypes.isEmpty() || contentTypes.get(0) == null) {
            return filename;
        }
        // Only the first Content-Type value is read; it is split on semicolons, and the first
        // token containing image/ decides the extension.
        String[] typeTokens = contentTypes.get(0).split(";");
        for (String token : typeTokens) {
            if (token.contains("image/")) {
                String extension = "." + token.split("/")[1];
                if (!filename.endsWith(extension)) {
                    filename += extension;
                }
                return filename;
            }
        }
        return filename;
    }

    @Override
    public void run() {
        super.run();
        // A null URL ends the thread without calling the listener.
        if (url == null) {
            return;
        }
        final File externalPicturesDir = getDownloadDirectory();
        // The result of mkdirs is ignored; if the folder is missing, opening the output file
        // throws and leads to onFailure.
        externalPicturesDir.mkdirs();

        BufferedInputStream in = null;
        FileOutputStream out = null;
        HttpURLConnection conn = null;
        // URI.create runs outside the try block, so a malformed URL throws out of run() instead of
        // reaching onFailure.
        URI uri = URI.create(url);
        try {
            conn = HttpUtils.openConnection(url);
            in = new BufferedInputStream(conn.getInputStream());
            // A Location header replaces the request URI only for naming the file; the body is
            // still read from this connection.
            String redirectURL = conn.getHeaderField("Location");
            if (!TextUtils.isEmpty(redirectURL)) {
                uri = URI.create(redirectURL);
            }
            String filename = resolveFileName(uri, conn.getHeaderFields());
            // No path or no headers means failure; the finally block still closes the streams and
            // disconnects.
            if (filename == null) {
                if (listener != null) {
                    listener.onFailure();
                }
                return;
            }
            // An existing file with the same name is overwritten.
            File file = new File(externalPicturesDir, filename);
            out = new FileOutputStream(file);
            StreamUtils.copy(in, out);
            // Registers the saved file with the media store so gallery apps can list it.
            scanMediaFile(file.toString());
            if (listener != null) {
                listener.onSuccess();
            }
        } catch (Exception ex) {
            if (listener != null) {
                listener.onFailure();
            }
        } finally {
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private File getDownloadDirectory() {
        // Resolves to the Pictures folder under the external storage root; the deprecated
        // top-level API is why the warning is suppressed.
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
    }

    private void scanMediaFile(String path) {
        // A null MIME type makes the scanner infer the type from the file extension.
        MediaScanClient client = new MediaScanClient(path, null);
        MediaScannerConnection connection = new MediaScannerConnection(context, client);
        // The client needs the connection to call scanFile once it connects, so it is handed over
        // before connect().
        client.setConnection(connection);
        connection.connect();
    }

    private class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

        private final String filePath;
        private final String mimeType;
        private MediaScannerConnection scannerConnection;

        private MediaScanClient(String filepath, String mimeType) {
            filePath = filepath;
            this.mimeType = mimeType;
        }

        private void setConnection(MediaScannerConnection connection) {
            scannerConnection = connection;
        }

        @Override
        public void onMediaScannerConnected() {
            if (scannerConnection != null) {
                scannerConnection.scanFile(filePath, mimeType);
            }
        }

        @Override
        public void onScanCompleted(String s, Uri uri) {
            if (scannerConnection != null) {
                // Disconnects after the single scan so the scanner service is unbound.
                scannerConnection.disconnect();
            }
        }
    }

}
