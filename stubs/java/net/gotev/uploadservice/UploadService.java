// Stand-in for gotev's android-upload-service UploadService: the namespace setting and the running uploads, which stopUpload cancels.
package net.gotev.uploadservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UploadService {
	/**
	 * The app's namespace. Uploads run on worker threads here and send no broadcasts, so the value
	 * is only kept.
	 */
	public static String NAMESPACE = "net.gotev";

	private static final Map<String, MultipartUploadRequest> UPLOADS = new ConcurrentHashMap<>();

	private UploadService() {
	}

	/** Cancels a running upload; its delegate hears onCancelled. Unknown or ended ids are ignored. */
	public static void stopUpload(String uploadId) {
		MultipartUploadRequest upload = UPLOADS.get(uploadId);
		if (upload != null) {
			upload.cancel();
		}
	}

	static void started(String uploadId, MultipartUploadRequest upload) {
		UPLOADS.put(uploadId, upload);
	}

	static void ended(String uploadId) {
		UPLOADS.remove(uploadId);
	}
}
