/*
 * Keeps a shared builder instance holding a Context. with() replaces the instance with a fresh one
 * on every call. The fluent methods return the instance without storing their arguments, so fields
 * other than context and notificationId are never assigned here.
 */
package com.pelrivo.android.paloma.library.mediaplayer.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;

public class NotificationBuilder {
    /**
     * Created eagerly and then replaced on every with() call.
     */
    private static NotificationBuilder builder = new NotificationBuilder();
    private Context context;
    private Bitmap largeIcon;
    private int smallIcon;
    private String largeIconURL;
    private String title;
    private String text;
    private int notificationId = 1;

    private NotificationBuilder() {

    }

    private NotificationBuilder customID(int id) {
        // Writes to the shared static builder, not necessarily to the instance customID was called
        // on.
        builder.notificationId = id;
        return builder;
    }

    public static NotificationBuilder with(Context context) {
        builder = new NotificationBuilder();
        builder.context = context;
        return builder;
    }

    protected NotificationBuilder largeIcon(Context context) {
        return this;
    }

    protected NotificationBuilder largeIconURL(Context context) {
        return this;
    }

    protected NotificationBuilder smallIcon(@DrawableRes int id) {
        return this;
    }

    protected NotificationBuilder text(String text) {
        return this;
    }

    protected NotificationBuilder title(String title) {
        return this;
    }
}
