// Stand-in for gotev's android-upload-service UploadNotificationStatusConfig: the title and message of the notification for one upload status.
package net.gotev.uploadservice;

public final class UploadNotificationStatusConfig {
	public String title;
	public String message;
}
