package com.pelrivo.android.library.play_services.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelrivo.android.library.util.SettingsHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
	 * The screens in the foreground that handle a message themselves.
	 */
	private static final List<KonsoleFirebaseMessagingListener> listeners = new CopyOnWriteArrayList<KonsoleFirebaseMessagingListener>();

	public static void addListener(KonsoleFirebaseMessagingListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void removeListener(KonsoleFirebaseMessagingListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @return the notification for the message, or null for none
	 */
	protected abstract Notification getNotification(RemoteMessage remoteMessage);

	protected abstract void onNewFCMToken(String token);

	/**
	 * A listener hears the message on the main thread; when none handles it, it becomes a
	 * notification.
	 */
	@Override
	public void onMessageReceived(final RemoteMessage remoteMessage) {
		if (listeners.isEmpty()) {
			showNotification(remoteMessage);
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (KonsoleFirebaseMessagingListener listener : listeners) {
					if (listener.onMessageReceived(remoteMessage)) {
						return;
					}
				}
				showNotification(remoteMessage);
			}
		});
	}

	private void showNotification(RemoteMessage remoteMessage) {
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
