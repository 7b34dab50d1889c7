// Stand-in for gotev's android-upload-service UploadNotificationConfig: the texts of the upload notification while in progress, on completion and on error.
package net.gotev.uploadservice;

public final class UploadNotificationConfig {
	private final UploadNotificationStatusConfig progress = new UploadNotificationStatusConfig();
	private final UploadNotificationStatusConfig completed = new UploadNotificationStatusConfig();
	private final UploadNotificationStatusConfig error = new UploadNotificationStatusConfig();

	public UploadNotificationConfig setTitleForAllStatuses(String title) {
		progress.title = title;
		completed.title = title;
		error.title = title;
		return this;
	}

	public UploadNotificationStatusConfig getProgress() {
		return progress;
	}

	public UploadNotificationStatusConfig getCompleted() {
		return completed;
	}

	public UploadNotificationStatusConfig getError() {
		return error;
	}
}
