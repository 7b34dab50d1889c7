/*
 * Shows one download progress notification per integer id, through a single shared
 * ProgressNotification. with stores the Context in a static field that every builder uses, so it
 * must be called before id and the builder methods, and the most recent call wins. id hands out
 * one cached ProgressNotificationBuilder per id, and all of them share a static map of
 * NotificationCompat builders by id. showNotification must run first for an id, since
 * updateNotification and finished only log a warning when no builder exists; cancel removes the
 * notification and its builder.
 */
package com.pelrivo.android.paloma.library.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.pelrivo.android.paloma.library.R;

import java.util.HashMap;

public class ProgressNotification {

    private static final String TAG = "ProgressNotification";

    private static Context context;
    private static HashMap<Integer, NotificationCompat.Builder> builders;
    private static HashMap<Integer, ProgressNotificationBuilder> instances;
    private static ProgressNotification thisService = new ProgressNotification();

    static {
        builders = new HashMap<>();
        instances = new HashMap<>();
    }

    /**
     * Replaces the Context for every builder already handed out, not only for the ones obtained
     * after this call.
     */
    public static ProgressNotification with(Context c) {
        context = c;
        return thisService;
    }

    /**
     * Repeated calls with the same id return the same builder object.
     */
    public ProgressNotificationBuilder id(int id) {
        if (!instances.containsKey(id))
            instances.put(id, new ProgressNotificationBuilder(id));
        return instances.get(id);
    }

    /**
     * An inner class, so each instance belongs to the single shared ProgressNotification.
     */
    public class ProgressNotificationBuilder {
        final int id;

        private ProgressNotificationBuilder(int id) {
            this.id = id;
        }

        private NotificationCompat.Action.Builder getAction(int id, String intentVerb,
                                                            int icon, CharSequence title) {
            Intent intent = new Intent(context, ActionReceiver.class);
            // Appending the id makes each id's PendingIntent distinct, since the request code is
            // always 0; FLAG_UPDATE_CURRENT then updates the extras of a matching one.
            intent.setAction(intentVerb + id);
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            return new NotificationCompat.Action.Builder(icon, title, pIntent);
        }

        public void cancel() {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(this.id);
            // Dropping the builder makes the next showNotification for this id start from a new
            // one.
            builders.remove(this.id);
        }

        public void finished(String episodeTitle) {
            try {
                if (builders.containsKey(id)) {
                    NotificationCompat.Builder builder = builders.get(id);
                    NotificationManager manager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    builder.setContentText(context.getResources().getString(R.string.download_notification_textFinished, episodeTitle));
                    // Zero max and zero progress with indeterminate false removes the progress
                    // bar, and setOngoing(false) lets the user dismiss the notification.
                    builder.setProgress(0, 0, false);
                    builder.setOngoing(false);
                    manager.notify(this.id, builder.build());
                } else
                    Log.w(TAG, "no id was associated with the notification");

            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }

        public void showNotification(String title) {
            try {
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder;
                // An existing builder is reused, so calling this again for a running id updates
                // the same notification.
                if (!builders.containsKey(id)) {
                    // The app's low-importance channel "10001", as the player's notification uses.
                    builder = new NotificationCompat.Builder(context, "10001");
                    builders.put(id, builder);
                } else {
                    builder = builders.get(id);
                }
                builder.setContentTitle(context.getResources().getString(R.string.app_name));
                builder.setSmallIcon(R.drawable.ic_notification);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.fallback_podcast_cover));
                builder.setProgress(0, 0, true);
                builder.setContentText(context.getString(R.string.download_notification_textPreparing, title));
                builder.setGroup(TAG);
                builder.setOngoing(false);
                builder.setShowWhen(false);
                Notification notification = builder.build();
                // The flags go on this built Notification only, not on the builder, so later
                // builds from it do not carry them.
                notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;
                manager.notify(id, notification);
                // Changed after posting, so the notification shows the preparing text until the
                // first updateNotification rebuilds it with this text.
                builder.setContentText(context.getResources().getString(R.string.download_notification_text, title));
            } catch (Exception e) {
                Log.w(TAG, e);
            }

        }

        public void updateNotification(int filePercentage) {
            try {
                if (builders.containsKey(id)) {
                    NotificationCompat.Builder builder = builders.get(id);
                    NotificationManager manager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);

                    // A percentage out of a max of 100, for example 40 fills 40 percent of the
                    // bar.
                    builder.setProgress(100, filePercentage, false);
                    manager.notify(id, builder.build());
                } else
                    Log.w(TAG, "no id was associated with the notification");

            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
    }

}
