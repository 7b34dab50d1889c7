// Stand-in for gotev's android-upload-service UploadStatusDelegate: hears an upload's progress and outcome on the main thread.
package net.gotev.uploadservice;

import android.content.Context;

public interface UploadStatusDelegate {
	void onProgress(Context context, UploadInfo uploadInfo);

	/** serverResponse is null when no response came (exception tells why). */
	void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception);

	void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse);

	void onCancelled(Context context, UploadInfo uploadInfo);
}
