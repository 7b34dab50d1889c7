/*
 * Builds the notification for each incoming FCM message and handles token refreshes. When the
 * "PUSH_ENABLED" setting is off, no notification is built and the backend is told push is
 * disabled. Otherwise the message data is copied into a launch intent for MainActivity, the title
 * and text are set from the data, and icons, sound and a channel are added. A new token triggers a
 * status report with the current enabled flag, so the backend receives the new registration id.
 */
package com.pelrivo.android.paloma.library.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.pelrivo.android.library.play_services.fcm.KonsoleFirebaseMessagingService;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;

import java.util.Map;

public class FcmIntentService extends KonsoleFirebaseMessagingService {

    private static final String TAG = FcmIntentService.class.getSimpleName();

    /**
     * Data keys read from the message; all data entries, these included, are also copied to the
     * launch intent's extras.
     */
    public static final String BUNDLE_EXTRA_KEY_MESSAGE = "message";
    public static final String BUNDLE_EXTRA_KEY_TITLE = "title";
    public static final String BUNDLE_EXTRA_KEY_TABLINK = "tablink";
    public static final String BUNDLE_EXTRA_KEY_BODY = "body";

    @Override
    protected Notification getNotification(RemoteMessage remoteMessage) {
        // If reading the setting throws, the error is logged and the notification is built anyway.
        try {
            if (!SettingsHelper.getBoolean(this, "PUSH_ENABLED", true)) {
                FCMRegistrationIdSender.setPushNotificationStatus(this, false);
                // Returns null instead of a notification, and the backend is told again that push
                // is off.
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        // Each data pair becomes a string extra with the same key on the launch intent.
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        notificationIntent.putExtras(bundle);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(Application.getResourceHelper().getNotificationSmallIcon())
                .setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        // The request code comes from the message's data, so each message gets a PendingIntent of
        // its own and an earlier notification still shown keeps its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, remoteMessage.getData().hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            // The large icon must be a BitmapDrawable. Any failure here is logged, and the
            // notification is built without a large icon.
            Bitmap bm = ((BitmapDrawable) getResources().getDrawable(Application.getResourceHelper().getNotificationLargeIcon())).getBitmap();
            if (bm != null) {
                builder.setLargeIcon(bm);
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "NullPointerException while getting large notification bitmap", e);
        } catch (Exception e) {
            Log.e(TAG, "error while getting large notification bitmap", e);
        }

        if (remoteMessage.getData().containsKey(BUNDLE_EXTRA_KEY_TITLE)) {
            builder.setContentTitle(remoteMessage.getData().get(BUNDLE_EXTRA_KEY_TITLE));
        }

        // "message" takes precedence over "body" when both are present, and the same text fills
        // both the collapsed line and the expanded big-text style.
        if (remoteMessage.getData().containsKey(BUNDLE_EXTRA_KEY_MESSAGE)) {
            String msg = remoteMessage.getData().get(BUNDLE_EXTRA_KEY_MESSAGE);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setContentText(msg);
        } else if (remoteMessage.getData().containsKey(BUNDLE_EXTRA_KEY_BODY)) {
            String msg = remoteMessage.getData().get(BUNDLE_EXTRA_KEY_BODY);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setContentText(msg);
        }

        // Notification channels exist from API 26, so the channel id is set only there.
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(getString(R.string.default_notification_push_channel_id));
        }

        return builder.setContentIntent(pendingIntent).build();
    }

    @Override
    protected void onNewFCMToken(String token) {
        Log.d(TAG, "new Token: " + token);

        // Either way the backend learns the new token, with the enabled flag from the setting.
        if (!SettingsHelper.getBoolean(this, "PUSH_ENABLED", true)) {
            FCMRegistrationIdSender.setPushNotificationStatus(this, false);
        } else {
            FCMRegistrationIdSender.setPushNotificationStatus(this, true);
        }
    }
}
