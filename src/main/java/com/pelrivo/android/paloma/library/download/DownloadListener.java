package com.pelrivo.android.paloma.library.download;

import java.net.URL;

/**
 * Callbacks of a DownloadTask, all on the main thread. An HTTP or I/O error is reported as a
 * cancellation.
 */
public interface DownloadListener {

    void onDownloadStarted(URL url);

    /**
     * @param progress percentage of the file written so far, 0-100
     */
    void onDownloadProgress(URL url, int progress);

    void onDownloadCompleted(URL url);

    void onDownloadCancelled(URL url);
}
