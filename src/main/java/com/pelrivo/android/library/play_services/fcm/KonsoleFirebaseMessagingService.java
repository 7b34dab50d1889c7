package com.pelrivo.android.library.play_services.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelrivo.android.library.util.SettingsHelper;

/**
 * Receives the push messages: shows the notification the subclass builds for each message, and
 * stores each new registration token before handing it to the subclass.
 */
public abstract class KonsoleFirebaseMessagingService extends FirebaseMessagingService {

	/**
	 * Handles a push message in the app's foreground.
	 */
	public interface KonsoleFirebaseMessagingListener {
		/**
		 * @return true when the message was handled
		 */
		boolean onMessageReceived(RemoteMessage remoteMessage);
	}

	/**
	 * @return the notification for the message, or null for none
	 */
	protected abstract Notification getNotification(RemoteMessage remoteMessage);

	protected abstract void onNewFCMToken(String token);

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Notification notification = getNotification(remoteMessage);
		if (notification != null) {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify((int) SystemClock.uptimeMillis(), notification);
		}
	}

	@Override
	public void onNewToken(String token) {
		// the same setting FCMHelper keeps the registration in
		SettingsHelper.set(this, "REGISTRATION_ID", token);
		onNewFCMToken(token);
	}
}
