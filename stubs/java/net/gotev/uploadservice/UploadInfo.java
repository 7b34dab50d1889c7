// Stand-in for gotev's android-upload-service UploadInfo: how far an upload has come.
package net.gotev.uploadservice;

public final class UploadInfo {
	private final long uploadedBytes;
	private final long totalBytes;

	UploadInfo(long uploadedBytes, long totalBytes) {
		this.uploadedBytes = uploadedBytes;
		this.totalBytes = totalBytes;
	}

	/** The share of the request body sent so far, 0 to 100. */
	public int getProgressPercent() {
		return totalBytes > 0 ? (int) (uploadedBytes * 100 / totalBytes) : 0;
	}
}
