/*
 * Keeps one shared media-playback notification on the status bar, built from the current Player
 * state. Callers get the singleton from getInstance() and give it a Context through with() before
 * anything reads the context, then call show(), update() or hide(). The title, text and icon
 * setters store their values, and the icon setters re-post the notification while it is shown.
 * buildNotification chooses the buttons from whether playback or an ad is running and whether
 * seeking is needed, and every button sends a broadcast to MediaActionReceiver. Cover images load
 * on a background thread and are applied on the main thread, where a request counter discards
 * stale results.
 */
package com.pelrivo.android.paloma.library.mediaplayer.notification;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.app.NotificationCompat.MediaStyle;
import android.util.Log;

import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.android.paloma.library.mediaplayer.notification.receiver.MediaActionReceiver;
import com.pelrivo.android.paloma.library.mediaplayer.state.StreamType;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class MediaNotification {
    private static String TAG = MediaNotification.class.getSimpleName();
    /**
     * Created lazily by the first getInstance() call and then reused for the life of the process.
     */
    private static MediaNotification instance = null;
    /**
     * The single id used for notify, cancel and the active-notification lookups; the code here
     * only reads it, so every post replaces the same entry.
     */
    private static int notificationId = 1;
    private String contentText;
    private String contentTitle;
    private Context context;
    /**
     * Local belief about whether the notification is posted: set true after notify and set false
     * by hide(), setCleared() or setIsShown().
     */
    private boolean isShown;
    private Bitmap largeIcon;
    private android.support.v4.app.NotificationCompat.Builder mNotificationBuilder;
    /**
     * Static and assigned only in show() and restartNotificationWithoutUpdate(), so hide() and
     * setIsShown() do nothing until one of those has run.
     */
    private static NotificationManager notificationManager;
    /**
     * The last successfully built notification. buildNotification returns it unchanged when the
     * SDK is below Lollipop or building throws, so it can be stale or null.
     */
    private Notification notification;
    /**
     * 0 means unset; getSmallIcon replaces it with the default drawable on first read.
     */
    private int smallIcon = 0;
    /**
     * Lets restartNotificationWithoutUpdate post only once; show() resets it so the next restart
     * posts again.
     */
    private boolean restarted = false;
    /**
     * Incremented for each cover request. Background loads capture the value they started with and
     * apply their bitmap only if it still matches, so only the newest request wins.
     */
    private int largeIconRequest = 0;

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private NotificationCompat.Action.Builder getAction(String name, @DrawableRes int icon, CharSequence string) {
        Intent intent = new Intent(this.context, MediaActionReceiver.class);
        intent.setAction(name);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Action.Builder(icon, string, pendingIntent);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private NotificationCompat.Action.Builder getForwardAction() {
        return this.getAction("mediaplayer.forward", R.drawable.notification_skip_forwards, "Forward");
    }

    public static MediaNotification getInstance() {
        if (MediaNotification.instance == null) {
            MediaNotification.instance = new MediaNotification();
        }

        return MediaNotification.instance;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private NotificationCompat.Action.Builder getPauseAction() {
        return this.getAction("mediaplayer.pause", R.drawable.notification_pause, "Pause");
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private NotificationCompat.Action.Builder getPlayAction() {
        return this.getAction("mediaplayer.play", R.drawable.notification_play, "Play");
    }

    /**
     * Order matters: with three entries the compact-view index computed in buildNotification is 3
     * / 2 = 1, which selects the pause button in the middle.
     */
    private ArrayList<NotificationCompat.Action.Builder> getPlayActionsWithSeeking() {
        ArrayList<NotificationCompat.Action.Builder> actions = new ArrayList<>();
        actions.add(this.getSkipBackAction());
        actions.add(this.getPauseAction());
        actions.add(this.getSkipForwardAction());
        return actions;
    }

    /**
     * A single stop button whose action string is "mediaplayer.stop_cast"; the compact index is 1
     * / 2 = 0.
     */
    private ArrayList<NotificationCompat.Action.Builder> getPlayActionsWithoutSeeking() {
        ArrayList<NotificationCompat.Action.Builder> actions = new ArrayList<>();
        actions.add(this.getStopAction());
        return actions;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private NotificationCompat.Action.Builder getRewindAction() {
        return this.getAction("mediaplayer.rewind", R.drawable.notification_skip_back, "back");
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private NotificationCompat.Action.Builder getSkipBackAction() {
        return this.getAction("mediaplayer.skip.back", R.drawable.notification_skip_back, "Skip Back");
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private NotificationCompat.Action.Builder getSkipForwardAction() {
        return this.getAction("mediaplayer.skip.forward", R.drawable.notification_skip_forwards, "Skip Forward");
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private NotificationCompat.Action.Builder getStopAction() {
        return this.getAction("mediaplayer.stop_cast", R.drawable.notification_stop, "Stop");
    }

    /**
     * Used while nothing is playing, so the only button offered is play.
     */
    private ArrayList<NotificationCompat.Action.Builder> getStopActions() {
        ArrayList<NotificationCompat.Action.Builder> actions = new ArrayList<>();
        actions.add(this.getPlayAction());
        return actions;
    }

    /**
     * Re-reads the shown state from the status bar. Below M there is no active-notification query,
     * so isShown is left as it is. When the manager is still null because show() never ran,
     * isShown is left as it is.
     */
    private void setIsShown() {
        if (MediaNotification.notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarNotification[] notifications = MediaNotification.notificationManager.getActiveNotifications();
                // Reset before the scan, so an id missing from the active list leaves the flag
                // false.
                this.isShown = false;
                for (int i = 0; i < notifications.length; i++) {
                    if (notifications[i].getId() == MediaNotification.notificationId) {
                        this.isShown = true;
                    }
                }
            }
        }
    }

    @SuppressLint(value = "RestrictedApi")
    public Notification buildNotification() {
        // Below Lollipop nothing is built, and the previous notification field is returned, which
        // is null if nothing was ever built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Intent mediaButtonIntent = new Intent(context, MediaActionReceiver.class);
                ArrayList<NotificationCompat.Action.Builder> actions = new ArrayList<>();

                // Paused with no ad running shows only play. Otherwise, for example during an ad
                // or while playing, needsSeek() picks between the three seek buttons and the
                // single stop button.
                if (!Player.getInstance().dataObject().isPlaying() && !Player.getInstance().builder().isAdPlaying()) {
                    actions = this.getStopActions();
                }
                else {
                    if (Player.getInstance().builder().dataObject().needsSeek()) {
                        actions = this.getPlayActionsWithSeeking();
                    } else {
                        actions = this.getPlayActionsWithoutSeeking();
                    }
                }

                // The builder is kept across rebuilds, which is why its action list is cleared
                // further down; without that, each update would append another set of buttons.
                if (this.mNotificationBuilder == null) {
                    this.mNotificationBuilder = new android.support.v4.app.NotificationCompat.Builder(this.context, "10001");
                }
                // Tapping the notification body opens MainActivity.
                PendingIntent value = PendingIntent.getActivity(this.context, 0, new Intent(this.context, MainActivity.class), 0);
                this.mNotificationBuilder.setContentIntent(value);
                this.mNotificationBuilder
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setSmallIcon(this.getSmallIcon());

                this.mNotificationBuilder.mActions.clear();

                for (int i = 0; i < actions.size(); i++) {
                    this.mNotificationBuilder.addAction(actions.get(i).build());
                }

                // Picks the middle button for the compact view: 3 actions give index 1, and 1
                // action gives index 0.
                int compactViewIndices = actions.size() / 2;

                MediaStyle style = new MediaStyle()
                        .setShowActionsInCompactView(compactViewIndices);

                this.mNotificationBuilder
                        .setStyle(style);

                this.mNotificationBuilder.setContentTitle(this.getContentTitle());
                this.mNotificationBuilder.setContentText(this.getContentText());
                this.mNotificationBuilder.setLargeIcon(this.getLargeIcon());

                // True when dataObject is null or not playing. The notification is then dismissed
                // on tap; while playing, it stays.
                boolean shouldBeSticky = !(Player.getInstance().dataObject() != null && Player.getInstance().dataObject().isPlaying());

                this.mNotificationBuilder.setAutoCancel(shouldBeSticky);
                this.mNotificationBuilder.setShowWhen(false);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    this.mNotificationBuilder.setChannelId("10001");
                }

                Intent startServiceIntent = new Intent(context, MediaActionReceiver.class);
                startServiceIntent.setAction("mediaplayer.cleared");

                // When the user swipes the notification away, a "mediaplayer.cleared" broadcast
                // goes to MediaActionReceiver.
                this.mNotificationBuilder.setDeleteIntent(PendingIntent.getBroadcast(context, 0, startServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT));

                this.notification = this.mNotificationBuilder.build();
            }
            catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return this.notification;
    }

    public String getContentText() {
        // A null or empty value is replaced by the app name and cached, which requires with() to
        // have set the context.
        if (this.contentText == null || this.contentText.isEmpty()) {
            this.contentText = context.getString(R.string.app_name);
        }
        return this.contentText;
    }

    public String getContentTitle() {
        // Falls back to the player title string and caches it, just as the content text does.
        if (this.contentTitle == null || this.contentTitle.isEmpty()) {
            this.contentTitle = context.getString(R.string.player_notification_title);
        }
        return this.contentTitle;
    }

    public Bitmap getLargeIcon() {
        // The fallback cover is decoded once and cached. Podcasts get the podcast cover and other
        // streams get the stream fallback, and the cached bitmap stays until setLargeIcon replaces
        // it.
        if (this.largeIcon == null) {
            if (Player.getInstance().dataObject() != null && Player.getInstance().dataObject().type() == StreamType.PODCAST) {
                this.largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.fallback_podcast_cover);
            }
            else {
                this.largeIcon = BitmapFactory.decodeResource(context.getResources(), Application.getResourceHelper().getStreamCoverFallback());
            }
        }
        return this.largeIcon;
    }

    public int getNotficationID() {
        return MediaNotification.notificationId;
    }

    public int getSmallIcon() {
        if (this.smallIcon == 0) {
            this.smallIcon = R.drawable.ic_notification;
        }
        return this.smallIcon;
    }

    public void hide() {
        try {
            // Does nothing when the flag is already false, even if the entry is still on screen.
            if(this.isShown) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && MediaNotification.notificationManager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // On M and above, the notification is cancelled only if its id is still
                        // active; if it is already gone, isShown keeps its value.
                        StatusBarNotification[] notifications = MediaNotification.notificationManager.getActiveNotifications();

                        for (int i = 0; i < notifications.length; ++i) {
                            if (notifications[i].getId() == MediaNotification.notificationId) {
                                notificationManager.cancel(MediaNotification.notificationId);
                                this.isShown = false;
                            }
                        }
                    }
                    else {
                        // Before M there is no active-notification query, so cancel is called
                        // directly.
                        try {
                            notificationManager.cancel(MediaNotification.notificationId);
                            this.isShown = false;
                        } catch (Exception e) {
                            Log.w(this.getClass().getSimpleName(), e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w(this.getClass().getSimpleName(), e);
        }
    }

    public boolean isShown() {
        return this.isShown;
    }

    public void restartNotificationWithoutUpdate() {
        // Posts at most once until show() clears the restarted flag; later calls only resync the
        // flag below.
        if (!this.restarted) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(MediaNotification.notificationId, this.buildNotification());
                    this.isShown = true;
                    this.restarted = true;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs on every call, so isShown follows the status bar on M and above.
        this.setIsShown();
    }

    public void setCleared() {
        // Only clears the flag and posts nothing.
        this.isShown = false;
    }

    public void setContentText(String text) {
        this.contentText = text;
    }

    public void setContentTitle(String title) {
        this.contentTitle = title;
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;

        // Re-posts only while shown. A null bitmap makes the next build decode the fallback cover
        // again.
        if(isShown) {
            this.update();
        }
    }

    public void setLargeIconID(final int imageId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Incremented before branching, so even the clearing path invalidates any load still
            // in flight.
            final int request = ++this.largeIconRequest;
            if (imageId <= 0) {
                this.setLargeIcon(null);
            }
            else {
                // Picasso's get() blocks while loading, so it runs on a new thread rather than the
                // caller's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final Bitmap bitmap = Picasso
                                    .with(context)
                                    .load(imageId)
                                    .error(Application.getResourceHelper().getStreamCoverFallback())
                                    .get();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Drops results from older requests. For example, if request 1
                                    // finishes after request 2 has started, then 1 != 2 and its
                                    // bitmap is ignored.
                                    if (request == largeIconRequest) {
                                        setLargeIcon(bitmap);
                                    }
                                }
                            });
                        }
                        catch (Exception e) {
                            Log.e(TAG, "Error while updating cover on Notification: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    public void setLargeIconURL(final String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int request = ++this.largeIconRequest;
            // A null or empty URL clears the cover so the fallback is used.
            if (StringUtils.isEmpty(url)) {
                this.setLargeIcon(null);
            }
            else if (StringUtils.isNotEmpty(url)){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final Bitmap bitmap = Picasso
                                    .with(context)
                                    .load(url)
                                    .error(Application.getResourceHelper().getStreamCoverFallback())
                                    .get();

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (request == largeIconRequest) {
                                        setLargeIcon(bitmap);
                                    }
                                }
                            });
                        }
                        catch (Exception e) {
                            Log.e(TAG, "Error while updating cover on Notification: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            else {
                Log.d(TAG, "cover url is null!");
            }
        }
    }

    public void setSmallIcon(int smallIcon) {
        // Re-posts only while shown; 0 falls back to the default icon on the next build.
        this.smallIcon = smallIcon;

        if(isShown) {
            this.update();
        }
    }

    public void show() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The manager is fetched again on every call and stored statically for hide() and
                // setIsShown().
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(MediaNotification.notificationId, this.buildNotification());
                this.isShown = true;
                // Clearing restarted allows the next restartNotificationWithoutUpdate() call to
                // post again.
                this.restarted = false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void update() {
        try {
            // Re-posts if the service exists and the notification is shown, or if content or an ad
            // is playing. A notification hidden while paused therefore stays hidden.
            if ((Player.getInstance().getService() != null && this.isShown) || Player.getInstance().isPlaying() || Player.getInstance().builder().isAdPlaying()) {
                this.show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MediaNotification with(Context context) {
        // Must be called before show(), buildNotification() or the getters, since they all read
        // this context; returns this so calls can be chained.
        this.context = context;
        return this;
    }
}
