package com.pelrivo.android.paloma.library.protocal;

import java.io.File;

/**
 * Interface for callbacks of download progress
 * 
 *
 */
public interface DownloadHandler {

	/**
	 * Will be called if download succesfully finished
	 * 
	 * @param filePath
	 */
	void onDownloadCompleted(String filePath);

	/**
	 * @param progress
	 *            - 0-100
	 */
	void onDownloadProgress(Integer progress);

    /**
     * Will be called if the current download was cancelled.
     *
     * @param filePath
     */
	void onDownloadCancelled(File filePath);

    /**
     * Will be called if the download will be started.
     *
     * @param filePath
     */
    void onDownloadStarted(String filePath);
}
