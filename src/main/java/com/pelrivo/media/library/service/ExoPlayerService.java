/*
 * Runs one SimpleExoPlayer inside an Android service and plays a single item described by
 * MediaInfos, optionally wrapped with IMA ads or read through an ICY-aware HTTP source. Clients
 * bind through LocalBinder, store the item with setCurrentMediaInfos and then call play, pause,
 * stop or seek. playStart creates the player if needed. playInternal picks prepare or resume from
 * the player state, and preparePlayer asks for audio focus before it builds the source through
 * prepare and buildMediaSource. Player callbacks pass through handlePlayerState, which drops
 * repeated states before dispatchStreamState notifies ExoPlayerListener instances. HTTP open and
 * read errors go to tryReconnect, which re-prepares after a delay through reconnectHandler. Shared
 * state is held in currentMediaInfos (requested), playingMediaInfos (last started), the
 * needsPrepare flag and the audio-focus flags.
 */
package com.pelrivo.media.library.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionEventListener;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.pelrivo.media.library.service.helper.MediaDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;

import org.apache.commons.lang.StringUtils;

import saschpe.exoplayer2.ext.icy.IcyHttpDataSource;
import saschpe.exoplayer2.ext.icy.IcyHttpDataSourceFactory;

/**
 * Serves as the player event listener, DRM event listener, audio focus listener and video listener
 * all at once. It also acts as the media source factory that AdsMediaSource uses to build ad media
 * through createMediaSource and getSupportedTypes.
 */
public class ExoPlayerService extends Service implements
        Player.EventListener,
        DefaultDrmSessionEventListener,
        AudioManager.OnAudioFocusChangeListener,
        VideoListener,
        AdsMediaSource.MediaSourceFactory {
    /**
     * Default notification channel id, which NotifactionInfos.Builder uses unless
     * notificationChannelID overrides it.
     */
    public static final String PUSH_STREAM_CHANNEL_ID = "10001";

    /**
     * Id used by startForeground in onBind and for a custom notification, and cancelled in
     * onTaskRemoved. The NotifactionInfos path in startForegroundNotification passes the small
     * icon resource as its id instead.
     */
    private static int notificationId = 1;

    /**
     * Intent extra key that onBind reads; if the extra holds a Notification, the service goes
     * foreground with it right away.
     */
    public static String intentCustomNotificationKey = "KEY_CUSTOM_NOTIFICATION";

    /**
     * Holds one playable item and its UI hooks. The service writes startPosition back on pause,
     * release and reconnect, so a later play of the same MediaInfos can resume from there.
     */
    public static class MediaInfos {

        /**
         * The constructor replaces this initial list with the builder's own list, so a built
         * MediaInfos and its Builder share one list instance.
         */
        protected ArrayList<VideoAdPlayer.VideoAdPlayerCallback> videoAdPlayerCallbacks = new ArrayList<>();
        private String url;
        private MediaDataObject mediaObject;
        /**
         * When true, the content is treated as seekable: seek() is allowed, preparePlayer applies
         * startPosition, and audio focus loss pauses instead of stopping.
         */
        private boolean needsSeek;
        /**
         * Position in milliseconds, stored as int. Values written back from the player are long
         * positions cast down to int.
         */
        private int startPosition;
        private NotifactionInfos notifactionInfos;
        private boolean playInBackground;
        private boolean isLocal;
        /**
         * PlayerView that prepare attaches to the player; its overlay frame also hosts ads when an
         * ads URL is set.
         */
        private PlayerView view;
        /**
         * Container for the 300x250 companion ad slot that prepare creates when this is non-null.
         */
        private ViewGroup companionView;
        private Notification customNotification;

        private String adsURL;
        /**
         * May be null, in which case setupDataSourceFactory and buildHttpDataSourceFactory fall
         * back to the system "http.agent" property.
         */
        private final String userAgent;
        /**
         * When non-null, setupDataSourceFactory switches to the ICY HTTP source and forwards
         * stream headers and metadata here.
         */
        private IcyMetaDataListener icyMetaDataListener;
        private PlayerControlView playerControlView;

        /**
         * Copies each builder field by reference, including the ad callback list, so later changes
         * to that list are seen through both objects.
         */
        public MediaInfos(final Builder b) {

            this.url = b.url;
            this.mediaObject = b.mediaObject;
            this.needsSeek = b.needsSeek;
            this.startPosition = b.startPosition;
            this.notifactionInfos = b.notifactionInfos;
            this.playInBackground = b.playInBackground;
            this.isLocal = b.isLocal;
            this.view = b.videoPlayerView;
            this.companionView = b.companionAdView;
            this.customNotification = b.customNotification;
            this.videoAdPlayerCallbacks = b.videoAdPlayerCallbacks;
            this.adsURL = b.adsURL;
            this.userAgent = b.userAgent;
            this.icyMetaDataListener = b.icyMetaDataListener;
            this.playerControlView=b.playerControlView;
        }

        public String getAdsURL() {
            return adsURL;
        }

        public ViewGroup getCompanionView() {
            return companionView;
        }

        public Notification getCustomNotification() {
            return customNotification;
        }

        public MediaDataObject getMediaObject() {
            return mediaObject;
        }

        public PlayerControlView getPlayerControlView() {
            return playerControlView;
        }

        public String getUrl() {

            return url;
        }

        public String getUserAgent() {
            return userAgent;
        }

        public boolean isLocal() {

            return isLocal;
        }

        public boolean needsSeek() {

            return needsSeek;
        }

        /**
         * Decides which branch setupDataSourceFactory takes: an ICY source when true, a plain
         * DefaultDataSourceFactory when false.
         */
        public boolean isIcyMetaDataEnabled() {
            return icyMetaDataListener != null;
        }

        public boolean playInBackground() {

            return playInBackground;
        }

        public void setCustomNotification(final Notification notification) {

            this.customNotification = notification;
        }

        public void setStartPosition(final int position) {

            this.startPosition = position;
        }

        /**
         * Used in the service's log lines; it shows only the url and needsSeek.
         */
        public String toString() {

            return this.url + " | " + this.needsSeek + " | ";
        }

        public NotifactionInfos getNotifactionInfos() {
            return notifactionInfos;
        }

        public int getStartPosition() {
            return startPosition;
        }
        public ArrayList<VideoAdPlayer.VideoAdPlayerCallback> getVideoAdPlayerCallbacks() {
            return videoAdPlayerCallbacks;
        }

        public PlayerView getView() {
            return view;
        }

        /**
         * The url is the only required value; every other field keeps its default (false, 0 or
         * null) unless set.
         */
        public static class Builder {
            private boolean playInBackground;
            private boolean isLocal = false;
            private boolean needsSeek;
            private String adsURL;
            private NotifactionInfos notifactionInfos;
            private IcyMetaDataListener icyMetaDataListener;
            private Notification customNotification;
            private MediaDataObject mediaObject;
            private String userAgent;
            private PlayerControlView playerControlView;
            private String url;
            private int startPosition;
            /**
             * Each addVideoAdsCallback appends here with no duplicate check, and prepare registers
             * every entry with the ads loader, so a callback added twice is registered twice.
             */
            private final ArrayList<VideoAdPlayer.VideoAdPlayerCallback> videoAdPlayerCallbacks = new ArrayList<>();
            private PlayerView videoPlayerView;
            private ViewGroup companionAdView;

            public Builder(final String url) {

                this.url = url;
            }
            public Builder addVideoAdsCallback(VideoAdPlayer.VideoAdPlayerCallback prl) {
                videoAdPlayerCallbacks.add(prl);
                return this;
            }
            public Builder adsURL(final String ad) {
                adsURL = ad;
                return this;
            }

            /**
             * StringUtils.isEmpty treats both null and "" as empty, so a missing url fails here
             * rather than later in Uri.parse.
             */
            public MediaInfos build() {

                if (StringUtils.isEmpty(this.url)) {
                    throw new IllegalStateException("url must be set");
                }

                return new MediaInfos(this);
            }

            public Builder companionAdView(final ViewGroup viewGroup) {
                companionAdView = viewGroup;
                return this;
            }

            public Builder customNotification(final Notification notif) {

                this.customNotification = notif;
                return this;
            }

            public Builder isLocal(final boolean local) {

                this.isLocal = local;
                return this;
            }
            public Builder mediaObject(MediaDataObject obj) {
                this.mediaObject=obj;
                return this;
            }

            public Builder needsSeek(final boolean needsSeek) {

                this.needsSeek = needsSeek;
                return this;
            }

            public Builder notifactionInfos(final NotifactionInfos notifactionInfos) {

                this.notifactionInfos = notifactionInfos;
                return this;
            }

            @Deprecated
            public Builder playInBackground(final boolean play) {

                this.playInBackground = play;
                return this;
            }

            public Builder setIcyMetaDataListener(final IcyMetaDataListener listener) {
                icyMetaDataListener = listener;
                return this;
            }

            public Builder setPlayerControlView(PlayerControlView view) {
                this.playerControlView=view;
                return this;
            }

            public Builder setUserAgent(final String userAgent) {
                this.userAgent = userAgent;
                return this;
            }

            /**
             * Milliseconds. preparePlayer applies it only when needsSeek is true, clamped to the
             * duration once the duration is known.
             */
            public Builder startPosition(final int position) {

                this.startPosition = position;
                return this;
            }

            public Builder videoPlayerView(final PlayerView view){
                videoPlayerView = view;
                return this;
            }

        }

    }

    /**
     * Carries the values startForegroundNotification uses to build a foreground notification. The
     * outer class reads these private fields directly.
     */
    public static class NotifactionInfos<T extends Activity> {
        /**
         * Leaves channelId null, unlike the Builder path, which defaults it to
         * PUSH_STREAM_CHANNEL_ID.
         */
        @Deprecated
        public NotifactionInfos(final int smallIconRes,
                                final String title,
                                final String text,
                                final Class targetActivity) {

            this(smallIconRes, null, title, text, targetActivity);
        }

        @Deprecated
        public NotifactionInfos(final int smallIconRes,
                                final Bitmap largeIconBitmap,
                                final String title,
                                final String text,
                                final Class targetActivity) {

            this.smallIconRes = smallIconRes;
            this.largeIcon = largeIconBitmap;
            this.title = title;
            this.text = text;
            this.targetActivity = targetActivity;
        }

        public NotifactionInfos(final Builder builder) {

            this.title = builder.title;
            this.text = builder.text;
            this.smallIconRes = builder.smallIconRes;
            this.largeIcon = builder.largeIcon;
            this.targetActivity = builder.targetActivity;
            this.channelId = builder.channelId;
        }

        /**
         * Title and text come from the constructor; the icon, large icon, target activity and
         * channel are optional, and the channel defaults to PUSH_STREAM_CHANNEL_ID.
         */
        public static class Builder<T extends Activity> {
            private String title;
            private String text;
            private int smallIconRes;
            private Bitmap largeIcon;
            private Class targetActivity;
            private String channelId = ExoPlayerService.PUSH_STREAM_CHANNEL_ID;

            public Builder(final String title, final String text) {
                this.title = title;
                this.text = text;
            }

            public NotifactionInfos build() {
                return new NotifactionInfos(this);
            }

            public Builder largeIcon(final Bitmap largeIcon) {
                this.largeIcon = largeIcon;
                return this;
            }

            public Builder notificationChannelID(final String channelID) {
                this.channelId = channelID;
                return this;
            }

            public Builder smallIcon(final int smallIconRes) {
                this.smallIconRes = smallIconRes;
                return this;
            }

            /**
             * Activity started when the notification is tapped, through a PendingIntent built in
             * startForegroundNotification.
             */
            public Builder targetIntentClass(final Class<T> targetIntentClass) {
                this.targetActivity = targetIntentClass;
                return this;
            }
        }

        /**
         * Besides being the notification icon, this value is also passed to startForeground as the
         * notification id.
         */
        private int smallIconRes;
        private Bitmap largeIcon;
        private String title;
        private String text;
        private Class<T> targetActivity;
        private String channelId;
    }

    /**
     * Stream events come from dispatchStreamState, pause, stop, onPlayerError and tryReconnect.
     * Each dispatch iterates a copy of the listener list.
     */
    public interface ExoPlayerListener {
        void onStreamBuffering();

        void onStreamError(Exception e);

        void onStreamStart();
        void onStreamComplete();

        void onStreamPause();

        void onStreamStop();

        void onMetaDataUpdate(String key, String newData);

        void onAudioTrackCreated(AudioTrack track);
    }
    /**
     * Receives the VideoListener callbacks that this service forwards from the player.
     */
    public interface ExoVideoPlayerListener {
        void onRenderedFirstFrame();

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    }

    /**
     * Called from the ICY data source callbacks that setupDataSourceFactory installs, with values
     * taken from the stream's headers and metadata.
     */
    public interface IcyMetaDataListener {
        void onIcyHeadersReceived(int bitRate, String genre, String name, String url, boolean isPub);

        void onIcyMetaDataReceived(String streamTitle, String streamUrl, HashMap<String, String> icyMetaData);
    }

    /**
     * Binder for in-process clients; getService hands back the running instance directly.
     */
    public class LocalBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

    /**
     * A plain ArrayList that allows duplicates. Dispatch code copies it before iterating, so a
     * listener can unregister itself during a callback without breaking the loop.
     */
    private List<ExoPlayerListener> listeners;

    /**
     * Created lazily by initPlayer and set to null by releasePlayer, which is why most methods
     * check it before use.
     */
    protected SimpleExoPlayer player;

    /**
     * The item requested by the client. It stays unused until the next play call.
     */
    private MediaInfos currentMediaInfos;
    /**
     * The item last started by preparePlayer or playInternal. stop sets it to null, and
     * hasMediaInfosChanged compares its url with currentMediaInfos.
     */
    private MediaInfos playingMediaInfos = null;

    private final IBinder binder = new LocalBinder();

    /**
     * Set on a transient focus loss while the player is READY. While it is true, releaseAudioFocus
     * keeps the focus, so the AUDIOFOCUS_GAIN that restarts playback can still arrive.
     */
    protected boolean mWasPlayingWhenTransientLoss;
    /**
     * Set when a duckable focus loss lowered the music stream; the next focus gain raises that
     * stream by one step.
     */
    protected boolean mVolumeWasLowered;

    /**
     * Counts reconnect attempts. It resets to 0 when playback reaches READY with playWhenReady, or
     * after the limit in tryReconnect is passed.
     */
    private int reconnectCount;
    // Prepares the player again once a delayed reconnect attempt is due.
    Handler reconnectHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message what=1 is queued by tryReconnect. pause, stop and onDestroy remove it so a
            // pending attempt cannot re-prepare afterwards. preparePlayer calls initPlayer, so a
            // late message would create a new player.
            preparePlayer(true);
            // Returning false lets the Handler's own handleMessage run as well, which for a plain
            // Handler does nothing.
            return false;
        }
    });

    /**
     * Last pair seen by handlePlayerState. The start values 0 and false match no ExoPlayer state,
     * since those run from 1 to 4, so the first callback is always dispatched.
     */
    private int lastPlaybackState;
    private boolean lastPlayWhenReady;

    protected AudioManager mAudioManager;

    /**
     * Copy-on-write, so the for-each loops over it run on a snapshot and tolerate register or
     * unregister calls during dispatch.
     */
    private CopyOnWriteArrayList<ExoVideoPlayerListener> videoListeners;

    /**
     * Created in onCreate and created again whenever initPlayer builds a new player;
     * getMainHandler exposes it.
     */
    private Handler mainHandler;
    /**
     * Rebuilt on every prepare that has an ads URL; the previous loader is released first, and
     * releasePlayer releases it together with the player.
     */
    private ImaAdsLoader adsLoader;
    /**
     * Rebuilt by setupDataSourceFactory at the start of each prepare; buildMediaSource reads it,
     * so it must be set before any source is built.
     */
    private DataSource.Factory dataSourceFactory;
    /**
     * Ad overlay container that the AdViewProvider in prepare returns to the ads media source.
     */
    private FrameLayout adOverlayLayout;

    /**
     * True after a new player is made, or after stop, an error or end of stream. preparePlayer
     * calls prepare only while it is set and clears it afterwards, so resuming a paused stream
     * keeps its loaded source.
     */
    private boolean needsPrepare;

    @Override
    @Nullable
    public IBinder onBind(final Intent intent) {
        Log.d("ExoPlayerService", "inside onBind()");
        // The instanceof check guards the cast, since the extra under this key may hold any
        // Parcelable.
        if (intent != null && intent.getParcelableExtra(intentCustomNotificationKey) != null) {
            if (intent.getParcelableExtra(intentCustomNotificationKey) instanceof Notification) {
                startForeground(notificationId, (Notification) intent.getParcelableExtra(intentCustomNotificationKey));
            }
        }
        return binder;
    }

    @Override
    public void onCreate() {

        // Creates the listener lists, audio manager and player up front, so a bound client finds a
        // player ready before any play call.
        Log.d("ExoPlayerService", "ExoPlayerService created");

        this.listeners = new ArrayList<>();

        this.mAudioManager = (AudioManager) this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        videoListeners = new CopyOnWriteArrayList<ExoVideoPlayerListener>();
        mainHandler = new Handler();
        initPlayer();

    }

    @Override
    public void onDestroy() {
        Log.d("ExoPlayerService", "enter onDestroy()");
        // Cancels a pending reconnect first; otherwise its preparePlayer call could create a new
        // player after the release below.
        this.reconnectHandler.removeMessages(1);
        if (this.player != null) {

            // Only a READY player is stopped, which tells listeners onStreamStop; releasePlayer
            // then saves the position and frees the player and the ads loader.
            if (this.player.getPlaybackState() == SimpleExoPlayer.STATE_READY) {
                this.stop();
            }

            releasePlayer();
        }

        if (this.mAudioManager != null) {
            // Abandons focus directly instead of through releaseAudioFocus, so the transient-loss
            // flag does not keep the focus held here.
            this.mAudioManager.abandonAudioFocus(this);
        }

        this.mAudioManager = null;
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.d("ExoPlayerService", "playbackParameters " + String.format("[speed=%.2f, pitch=%.2f]",
                playbackParameters.speed, playbackParameters.pitch));
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Forces a full re-prepare on the next play or reconnect attempt, because the failed
        // source cannot simply be resumed.
        needsPrepare=true;
        // Only HTTP data source causes reach tryReconnect. If tryReconnect returns false (an HTTP
        // error that is neither an open nor a read error), or the cause is something else,
        // listeners get the ExoPlaybackException. Past ten attempts, tryReconnect reports the
        // error itself and returns true, so it is not reported twice.
        if (!(error.getCause() instanceof HttpDataSource.HttpDataSourceException) || !tryReconnect((Exception) error.getCause())) {
            Iterator<ExoPlayerListener> it = new ArrayList<ExoPlayerListener>(this.listeners).iterator();
            while (it.hasNext()) {
                it.next().onStreamError(error);
            }
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        Log.e("ExoPlayerService", "onDrmSessionManagerError [drmSessionManagerError]", e);
    }

    @Override
    public void onDrmKeysRestored() {
        Log.d("ExoPlayerService", "drmKeysRestored");
    }

    @Override
    public void onDrmKeysRemoved() {
        Log.d("ExoPlayerService", "drmKeysRemoved");
    }

    @Override
    public void onDrmKeysLoaded() {
        Log.d("ExoPlayerService", "drmKeysLoaded");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // Deduplicated in handlePlayerState before listeners are told.
        handlePlayerState(playWhenReady, state);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onRenderedFirstFrame() {
        // Forwards to every registered video listener in registration order.
        for (ExoVideoPlayerListener listener: videoListeners) {
            listener.onRenderedFirstFrame();}
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Log.d("ExoPlayerService", "inside onStartCommand()");
        // Handles media button intents: KEYCODE_MEDIA_PLAY starts playback and KEYCODE_MEDIA_PAUSE
        // calls stop(), not pause(). Other key codes are ignored.
        if (intent != null && "android.intent.action.MEDIA_BUTTON".equals(intent.getAction())) {

            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            int keycode = event.getKeyCode();

            if (KeyEvent.KEYCODE_MEDIA_PLAY == keycode) {
                Log.d("ExoPlayerService", "onStartCommand => playStart");
                this.playStart(true);
            }

            else if (KeyEvent.KEYCODE_MEDIA_PAUSE == keycode) {
                Log.d("ExoPlayerService", "onStartCommand => pause");

                this.stop();
            }
        }

        // Runs for every start command; startForegroundNotification only logs when no media infos
        // or notification data are set.
        this.startForegroundNotification();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        final NotificationManager notificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the notification with the static id, not the one posted under the small
        // icon id.
        notificationManager.cancel(ExoPlayerService.notificationId);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Passes the size and rotation values through unchanged to each video listener.
        for (ExoVideoPlayerListener listener: videoListeners) {
            listener.onVideoSizeChanged(width,height,unappliedRotationDegrees,pixelWidthHeightRatio);
        }
    }

    public void pause() {

        // Pause that also removes the foreground notification, and clears any pending resume after
        // a transient focus loss.
        this.pause(true, true);
    }

    public void play() {

        this.playStart(true);


    }

    /**
     * Needs currentMediaInfos set first. initPlayer recreates the player if it was released, so
     * playInternal always sees a non-null player.
     */
    protected void playStart(boolean playWhenReady) {

        if (this.currentMediaInfos == null) {
            Log.e("ExoPlayerService", "called playStart without mCurrentMediaInfos => return");
            return;
        }
        this.initPlayer();
        this.playInternal(playWhenReady);
    }

    /**
     * Expects currentMediaInfos to be non-null, because the ads URL check below dereferences it;
     * preparePlayer only calls this when it is set. The data source factory is built first because
     * buildMediaSource reads it.
     */
    public void prepare() {

        setupDataSourceFactory();
        if(getCurrentMediaInfos()!=null&&getCurrentMediaInfos().getView()!=null) {
            getCurrentMediaInfos().getView().setPlayer(player);
        }
        if(getCurrentMediaInfos()!=null&&getCurrentMediaInfos().getPlayerControlView()!=null) {
            getCurrentMediaInfos().getPlayerControlView().setPlayer(player);
        }
        // A non-empty ads URL wraps the content in an AdsMediaSource driven by a new IMA loader;
        // otherwise the plain content source is prepared.
        if(StringUtils.isNotEmpty(getCurrentMediaInfos().getAdsURL())){
            if(getCurrentMediaInfos().getView() == null) {
                // Without a PlayerView, ads get a fresh FrameLayout made from the application
                // context, which is not attached to any view here.
                adOverlayLayout = new FrameLayout(getApplicationContext());
            } else {
                adOverlayLayout = getCurrentMediaInfos().getView().getOverlayFrameLayout();
            }
            MediaSource videoSource =
                    buildMediaSource(Uri.parse(getCurrentMediaInfos().getUrl()));
            if (adsLoader != null) {
                adsLoader.release();
            }
            // A new loader is created on every prepare, so the ad tag is requested again each time
            // the stream is re-prepared.
            adsLoader = new ImaAdsLoader(getApplicationContext(), Uri.parse(getCurrentMediaInfos().getAdsURL()));
            adsLoader.setPlayer(player);
            for(VideoAdPlayer.VideoAdPlayerCallback prl : getCurrentMediaInfos().getVideoAdPlayerCallbacks()) {
                adsLoader.addCallback(prl);
            }
            if(this.getCurrentMediaInfos().companionView!=null) {
                CompanionAdSlot companionAdSlot = ImaSdkFactory.getInstance().createCompanionAdSlot();
                companionAdSlot.setContainer(this.getCurrentMediaInfos().companionView);
                // The companion slot size is fixed at 300x250 whatever the container's own size
                // is.
                companionAdSlot.setSize(300,250);
                ArrayList<CompanionAdSlot> list = new ArrayList<>();
                list.add(companionAdSlot);
                adsLoader.getAdDisplayContainer().setCompanionSlots(list);
            }
            // Passing this service as the factory means ad media are built through
            // createMediaSource, using the same data source factory as the content.
            AdsMediaSource mediaSourceWithAds = new AdsMediaSource(videoSource,
                    this, adsLoader, new AdsLoader.AdViewProvider() {
                @Override
                public ViewGroup getAdViewGroup() {
                    return adOverlayLayout;
                }

                @Override
                public View[] getAdOverlayViews() {
                    return new View[0];
                }
            });
            player.prepare(mediaSourceWithAds);
        } else {
            player.prepare(buildMediaSource(Uri.parse(getCurrentMediaInfos().getUrl())));
        }
    }

    /**
     * No duplicate check is made, so a listener registered twice receives each event twice.
     */
    public void registerListener(final ExoPlayerListener listener) {
        Log.d("ExoPlayerService", "registerListener: " + listener);
        this.listeners.add(listener);
    }
    public void registerVideoListener(final ExoVideoPlayerListener listener) {
        Log.d("ExoPlayerService", "registerListener: " + listener);
        this.videoListeners.add(listener);
    }

    /**
     * Asks for permanent focus on the music stream. When focus is refused, the callers return
     * without starting playback.
     */
    protected boolean requestAudioFocus() {

        int result = this.mAudioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.w("ExoPlayerService", "can't start stream/audio as we can't get the audio focus");
            return false;
        }

        return true;
    }

    /**
     * With forward true, amount is a relative offset in milliseconds from the current position;
     * with forward false, it is an absolute target. The method throws when media infos exist but
     * are not seekable; null media infos pass the check.
     */
    public void seek(final boolean forward, final int amount) {

        if (currentMediaInfos != null && !currentMediaInfos.needsSeek) {
            throw new IllegalStateException(
                    "seek is only supported, if 'needsSeek' in media infos is set to true");
        }
        // Seeks only while READY with playWhenReady set, which is what isPlaying tests; in any
        // other state the call only logs.
        if (this.isPlaying()) {
            Log.d("ExoPlayerService", "seek " + ((forward) ? "by " : "to ") + amount + " milliseconds");
            if(getDuration() > 0){
                // A known duration caps the target: position 55000, amount 10000, duration 60000
                // gives min(65000, 60000) = 60000. Only the upper bound is capped.
                this.player.seekTo(Math.min((forward) ? this.player.getCurrentPosition() + amount : amount, this.getDuration()));
            }
            else{
                // With an unknown duration (0 from getDuration) the target is not capped; if
                // seekTo throws, the player is stopped instead.
                try{
                    this.player.seekTo((forward) ? this.player.getCurrentPosition() + amount : amount);
                }catch (Exception e) {
                    this.player.stop();
                    Log.d("ExoPlayerService", "seekTo out of bounds");
                }

            }

        } else {
            Log.w("ExoPlayerService", "android MediaPlayer supports seek only while playing/prepared/completed");
        }
    }

    /**
     * Only stores the item. Nothing is loaded until the next play, where playInternal compares it
     * with playingMediaInfos.
     */
    public void setCurrentMediaInfos(final MediaInfos mCurrentMediaInfos) {

        this.currentMediaInfos = mCurrentMediaInfos;
    }

    /**
     * Sets the player's own output volume, not the system stream volume; does nothing when no
     * player exists.
     */
    public void setVolume(float volume) {
        if (this.player != null) {
            this.player.setVolume(volume);
        }
    }

    public void startForegroundWith(int notifID,@NonNull Notification notif) {
        startForeground(notifID,notif);
    }

    public void stop() {

        this.stop(true, true);
    }

    public void unregisterListener(final ExoPlayerListener listener) {

        Log.v("ExoPlayerService", "unregisterListener " + listener);
        this.listeners.remove(listener);
    }
    public void unregisterVideoListener(final ExoVideoPlayerListener listener) {

        Log.v("ExoPlayerService", "unregisterListener " + listener);
        this.videoListeners.remove(listener);
    }
    public void pause(final boolean useNotification) {

        this.pause(useNotification, true);
    }

    public void play(boolean playWhenReady) {

        this.playStart(playWhenReady);
    }

    public void stop(final boolean useNotification) {

        this.stop(useNotification, true);
    }

    /**
     * Called by AdsMediaSource for ad URIs; it picks the source type the same way as for the
     * content.
     */
    @Override
    public MediaSource createMediaSource(Uri uri) {

        return buildMediaSource(uri);
    }

    public void pause(final boolean useNotification, final boolean result) {

        // Cancels any pending reconnect so it cannot restart playback after the pause.
        this.reconnectHandler.removeMessages(1);
        // Only the transient focus loss pauses without the notification; any other pause drops its
        // resume on GAIN.
        if (useNotification) {
            mWasPlayingWhenTransientLoss = false;
        }

        if (player == null) return;
        if (this.currentMediaInfos != null) {
            Log.d("ExoPlayerService", "called stop: " + this.currentMediaInfos + " (" + player.getPlaybackState() + ")");
        } else {
            Log.d("ExoPlayerService", "called preparePlayer: null (" + player.getPlaybackState() + ")");
        }

        // The IDLE check only logs; the pause steps below still run.
        if (player.getPlaybackState() == Player.STATE_IDLE) {
            Log.i("ExoPlayerService", "stop called in state '" + player.getPlaybackState() + "' => do nothing");
        }

        if (this.player != null) {
            Log.d("ExoPlayerService", "called stop while playing with MediaPlayer => set state to READY & playWhenReady to false");
            // Clearing playWhenReady keeps the prepared source, so a later play of the same
            // seekable url resumes without a re-prepare.
            player.setPlayWhenReady(false);
            if (currentMediaInfos != null) {
                // Saves the position so playInternal can seek back to it on resume.
                currentMediaInfos.startPosition = (int) player.getCurrentPosition();
            }
            Iterator<ExoPlayerListener> it = new ArrayList<ExoPlayerListener>(this.listeners).iterator();
            while (it.hasNext()) {
                // Listeners can also get onStreamPause from dispatchStreamState once the READY and
                // not-playing state change arrives.
                it.next().onStreamPause();
            }
            releaseAudioFocus();
            if (useNotification) {
                // Here result=true removes the notification, and false leaves it shown while
                // leaving the foreground state.
                stopForeground(result);
            }
        }
    }

    public void stop(final boolean useNotification, final boolean result) {

        this.reconnectHandler.removeMessages(1);
        if (useNotification) {
            mWasPlayingWhenTransientLoss = false;
        }

        if (player == null) return;
        Log.d("ExoPlayerService", "called stop: " + this.currentMediaInfos + " (" + player.getPlaybackState() + ")");

        if (player.getPlaybackState() == Player.STATE_IDLE) {
            Log.i("ExoPlayerService", "stop called in state '" + player.getPlaybackState() + "' => do nothing");
        }

        if (this.player != null) {
            Log.d("ExoPlayerService", "called stop while playing with MediaPlayer => set state to IDLE");
            // player.stop() moves the player to IDLE and drops its source. Setting needsPrepare
            // and clearing playingMediaInfos makes the next play re-prepare from the saved
            // startPosition. The position is not updated here.
            player.stop();
            needsPrepare=true;
            this.playingMediaInfos = null;
            Iterator<ExoPlayerListener> it = new ArrayList<ExoPlayerListener>(this.listeners).iterator();
            while (it.hasNext()) {
                it.next().onStreamStop();
            }
            releaseAudioFocus();
            if (useNotification) {
                stopForeground(result);
            }
        }
    }

    public MediaInfos getCurrentMediaInfos() {

        return this.currentMediaInfos;
    }

    /**
     * Returns 0 when there are no media infos, no player, or an IDLE player.
     */
    public long getCurrentPosition() {
        if (this.currentMediaInfos == null || this.player == null || this.player.getPlaybackState() == SimpleExoPlayer.STATE_IDLE) {
            return 0;
        }
        return this.player.getCurrentPosition();
    }

    public long getDuration() {

        if (this.currentMediaInfos == null || this.player == null || this.player.getPlaybackState() == SimpleExoPlayer.STATE_IDLE) {
            return 0;
        }

        // ExoPlayer reports an unknown duration as a negative value (C.TIME_UNSET), so max turns
        // that into 0. Callers read 0 as "do not cap seeks".
        return Math.max(0, this.player.getDuration());
    }

    public Handler getMainHandler() {

        return mainHandler;
    }

    public int getPlaybackState() {
        // Returns -1 without a player; otherwise returns ExoPlayer's state constants from 1 (IDLE)
        // to 4 (ENDED).
        if (player == null) return -1;
        return this.player.getPlaybackState();
    }

    public MediaInfos getPlayingMediaInfos() {

        return this.playingMediaInfos;
    }

    @Override
    public @C.ContentType int[] getSupportedTypes() {
        // Media types that AdsMediaSource may request through createMediaSource.
        return new int[] {C.TYPE_DASH, C.TYPE_HLS, C.TYPE_OTHER};
    }

    public float getVolume() {
        if (this.player != null) {
            return this.player.getVolume();
        }

        // Reports full volume when no player exists.
        return 1.0f;
    }

    public boolean hasMediaInfosChanged() {

        Log.d("ExoPlayerService", "hasMediaInfosChanged: " + this.currentMediaInfos + ", " + this.playingMediaInfos);

        // Both null counts as unchanged, and exactly one null counts as changed. Otherwise the
        // urls are compared case-sensitively, so "A.mp3" against "a.mp3" counts as changed, unlike
        // the case-insensitive check in playInternal.
        if (this.currentMediaInfos == null && this.playingMediaInfos == null) {
            return false;
        }

        else if (this.currentMediaInfos == null) {
            return true;
        }

        else if (this.playingMediaInfos == null) {
            return true;
        }

        Log.d("ExoPlayerService", "hasMediaInfosChanged: " + this.currentMediaInfos.url + ", " + this.playingMediaInfos.url + " = "
                + this.currentMediaInfos.url.equals(this.playingMediaInfos.url));

        return !this.currentMediaInfos.url.equals(this.playingMediaInfos.url);
    }

    public boolean isBuffering() {
        // Also true while a reconnect message is pending, so the 5-second wait between attempts
        // reads as buffering.
        return this.player != null && (this.player.getPlaybackState() == SimpleExoPlayer.STATE_BUFFERING || reconnectHandler.hasMessages(
                1));
    }

    public boolean isPlaying() {
        // True only while READY with playWhenReady set; a paused READY player counts as not
        // playing.
        return this.player != null && this.player.getPlaybackState() == SimpleExoPlayer.STATE_READY && player.getPlayWhenReady();
    }

    @Override
    public void onAudioFocusChange(final int focusChange) {

        Log.d("ExoPlayerService", "onAudioFocusChange: " + focusChange);

        switch (focusChange) {

            case AudioManager.AUDIOFOCUS_GAIN: {

                // Resumption after a transient loss comes first; the duck branch runs only if the
                // flag is false.
                if (mWasPlayingWhenTransientLoss) {
                    Log.d("ExoPlayerService", "gain audio focus after transient loss => playStart again");
                    mWasPlayingWhenTransientLoss = false;
                    this.playStart(true);
                } else if (mVolumeWasLowered) {
                    Log.d("ExoPlayerService", "gain audio focus after transient loss with duck => increase volume");
                    mVolumeWasLowered = false;
                    // Raises the system music stream by one step to undo the earlier lowering; the
                    // player's own volume stays as it was.
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                } else {
                    Log.d("ExoPlayerService", "gain audio focus with no transient loss or lowered volume => do nothing");
                }

                break;
            }

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {

                if (this.player == null) {
                    return;
                }

                // Ducks only while READY, by lowering the system music stream one step; in any
                // other state the flag stays false.
                if (this.player.getPlaybackState() == SimpleExoPlayer.STATE_READY) {
                    Log.d("ExoPlayerService", "transient loss of audio focus with duck => lower volume");
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                    mVolumeWasLowered = true;
                }
                break;
            }

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {

                if (this.player == null) {
                    return;
                }

                Log.d("ExoPlayerService", "transient loss of audio focus => pause");
                // Records whether to resume on gain. Passing false below leaves the flag set and
                // keeps the notification, because only a notification-removing pause or stop
                // clears it.
                mWasPlayingWhenTransientLoss = this.player.getPlaybackState() == SimpleExoPlayer.STATE_READY;
                // Seekable content is paused so it can resume in place. Other content, or no
                // started item at all, is stopped and must be prepared again.
                if( null != getPlayingMediaInfos() && getPlayingMediaInfos().needsSeek) {
                    this.pause(false);
                } else {
                    this.stop(false);
                }
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.d("ExoPlayerService", "lost audio focus => stop");

                // A permanent loss uses the notification-removing variants, which clear the resume
                // flag and give up the focus.
                if( null != getPlayingMediaInfos() && getPlayingMediaInfos().needsSeek) {
                    this.pause();
                } else {
                    this.stop();
                }
                break;
        }
    }

    private void playInternal(boolean playWhenReady) {
        Log.d("ExoPlayerService", "called playAudio: " + this.currentMediaInfos + " (" + player.getPlaybackState() + ")");
        // The player is non-null here because playStart calls initPlayer first.
        switch (player.getPlaybackState()) {
            case SimpleExoPlayer.STATE_BUFFERING:
            case SimpleExoPlayer.STATE_ENDED:
                Log.i("ExoPlayerService", "called playInternal in playing state => call stop, set state to playStart after stopping and return");
                // A BUFFERING or ENDED player is always re-prepared from scratch.
                needsPrepare=true;
                preparePlayer(playWhenReady);
                break;
            case SimpleExoPlayer.STATE_READY:
                // Resumes in place only for seekable content whose url matches the started one,
                // ignoring case. Any other case rebuilds the source.
                if (currentMediaInfos != null
                        && playingMediaInfos != null
                        && currentMediaInfos.needsSeek
                        && currentMediaInfos.url.equalsIgnoreCase(this.playingMediaInfos.url)) {
                    // Seeks only while paused and away from the saved position. With a known
                    // duration the target is capped: start 90000 and duration 60000 seek to 60000.
                    if(!player.getPlayWhenReady() && currentMediaInfos.startPosition != player.getCurrentPosition()) {
                        try{
                            player.seekTo((getDuration()>0) ? Math.min(getDuration(), currentMediaInfos.startPosition) : currentMediaInfos.startPosition);
                        }catch (Exception e) {
                            player.stop();
                            Log.d("ExoPlayerService", "seekTo out of bounds");
                        }
                    }
                    // The item becomes the playing one only if focus is granted; otherwise the
                    // player stays paused.
                    if (this.requestAudioFocus()) {
                        player.setPlayWhenReady(playWhenReady);
                        playingMediaInfos = currentMediaInfos;
                    }

                } else {
                    // Rewinds seekable content first, and then re-prepares because the item
                    // differs or cannot be resumed.
                    if(currentMediaInfos!=null&&currentMediaInfos.needsSeek) player.seekTo(0);
                    needsPrepare=true;
                    preparePlayer(playWhenReady);
                }
                break;
            case SimpleExoPlayer.STATE_IDLE:
                // Whether an IDLE player gets a new source is decided by needsPrepare in
                // preparePlayer.
                preparePlayer(playWhenReady);
                break;
            default:
                Log.i("ExoPlayerService", "playInternal called in state '" + player.getPlaybackState() + "' => do nothing");
        }

    }

    private void preparePlayer(boolean playWhenReady) {
        // Called directly by the reconnect handler as well, so it must recreate a released player
        // itself.
        initPlayer();
        if(this.currentMediaInfos!=null) {
            Log.d("ExoPlayerService", "called preparePlayer: " + this.currentMediaInfos + " (" + player.getPlaybackState() + ")");
        } else {
            Log.d("ExoPlayerService", "called preparePlayer: null" + " (" + player.getPlaybackState() + ")");
        }
        // When focus is refused, nothing is prepared and needsPrepare stays set for the next try.
        if (!this.requestAudioFocus()) return;
        if (currentMediaInfos != null) {
            if(needsPrepare) {
                this.prepare();
                this.needsPrepare=false;
            }
            // Right after prepare the duration is usually still unknown, so getDuration returns 0
            // and the start position is used without a cap.
            if(currentMediaInfos.needsSeek){
                try{
                    player.seekTo((getDuration()>0) ? Math.min(getDuration(), currentMediaInfos.startPosition) : currentMediaInfos.startPosition);
                }catch (Exception e) {
                    player.stop();
                    Log.d("ExoPlayerService", "seekTo out of bounds");
                }


            }
            // The item is marked as playing before any state callback, so hasMediaInfosChanged
            // reports no change for it.
            player.setPlayWhenReady(playWhenReady);
            playingMediaInfos=currentMediaInfos;
        }
    }

    private void initPlayer() {
        // Only builds when no player exists, so repeated calls keep the same instance and its
        // prepared source.
        if (this.player==null) {
            this.mainHandler = new Handler();

            new DefaultBandwidthMeter();
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            TrackSelector trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);
            this.player = ExoPlayerFactory
                    .newSimpleInstance(this,trackSelector);
            // Registers this service for state, error and video callbacks; releasePlayer drops
            // them along with the player.
            this.player.addListener(this);
            this.player.addVideoListener(this);
            // A new player has no source yet, so the next preparePlayer must call prepare.
            this.needsPrepare=true;
        }
    }

    private MediaSource buildMediaSource(Uri uri) {
        int type;
        // The type comes from the last path segment's extension, without the query: "master.m3u8"
        // gives HLS and "stream.mpd" gives DASH. A missing segment falls back to TYPE_OTHER, which
        // means a progressive extractor source such as a plain MP3.
        if (StringUtils.isNotEmpty(uri.getLastPathSegment())) {
            type = Util.inferContentType(uri.getLastPathSegment());
        } else {
            type = C.TYPE_OTHER;
        }

        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            default: {
                // Reached for any type value not handled by the four cases above.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }
    private void releaseAudioFocus() {

        // Keeps the focus while a resume is pending after a transient loss, so the AUDIOFOCUS_GAIN
        // callback that restarts playback is still delivered.
        if (!mWasPlayingWhenTransientLoss) {
            this.mAudioManager.abandonAudioFocus(this);
        }
    }

    public static int getCustomNotificationId() {
        return notificationId;
    }

    private void handlePlayerState(final boolean playWhenReady, final int state) {
        // Dispatches only when the state or playWhenReady actually changed, so repeated identical
        // callbacks do not notify listeners again.
        if (this.lastPlayWhenReady != playWhenReady || this.lastPlaybackState != state) {
            this.dispatchStreamState(playWhenReady, state);
            this.lastPlayWhenReady = playWhenReady;
            this.lastPlaybackState = state;
        }

    }

    private void releasePlayer() {
        if (player != null) {
            if (currentMediaInfos != null) {
                // The position is saved before release, because the player can no longer be read
                // afterwards.
                currentMediaInfos.startPosition = (int) player.getCurrentPosition();
            }
            player.release();
            player = null;
            if (adsLoader != null) {
                adsLoader.release();
                adsLoader = null;
            }
        }
    }

    private void setupDataSourceFactory() {
        String userAgent = null;

        // The user agent comes from the media infos when set, otherwise from the system
        // "http.agent" property.
        if(getCurrentMediaInfos() != null)
            userAgent = getCurrentMediaInfos().getUserAgent();
        if(userAgent == null)
            userAgent = System.getProperty("http.agent");
        Log.d("ExoPlayerService", "User-Agent :: "+ userAgent);

        if(getCurrentMediaInfos() != null && getCurrentMediaInfos().isIcyMetaDataEnabled()) {
            Log.d("ExoPlayerService", "ICY MetaData Enabled");
            // Each prepare with ICY enabled builds a new OkHttp client and ICY factory. Wrapping
            // it in DefaultDataSourceFactory keeps file, asset and content URIs working while HTTP
            // goes through the ICY source.
            OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
            IcyHttpDataSourceFactory.Builder httpDataSourceFactory = new IcyHttpDataSourceFactory.Builder(okHttpClient);
            httpDataSourceFactory.setIcyHeadersListener(new IcyHttpDataSource.IcyHeadersListener() {
                @Override
                public void onIcyHeaders(IcyHttpDataSource.IcyHeaders icyHeaders) {
                    Log.d("ExoPlayerService", "icyHeaders : " + icyHeaders.toString());
                    // The media infos are looked up when the callback fires, so headers go to
                    // whichever item is current at that moment.
                    MediaInfos mediaInfos = getCurrentMediaInfos();
                    if (mediaInfos != null && mediaInfos.icyMetaDataListener != null) {
                        mediaInfos.icyMetaDataListener.onIcyHeadersReceived(icyHeaders.getBitRate(), icyHeaders.getGenre(), icyHeaders.getName(), icyHeaders.getUrl(), icyHeaders.isPublic());
                    }
                }
            });
            httpDataSourceFactory.setIcyMetadataChangeListener(new IcyHttpDataSource.IcyMetadataListener() {
                @Override
                public void onIcyMetaData(IcyHttpDataSource.IcyMetadata icyMetaData) {
                    Log.d("ExoPlayerService", "icyMetaData : " + icyMetaData.toString());
                    // Same lookup as for headers; the metadata goes to the current item's
                    // listener, if it has one.
                    MediaInfos mediaInfos = getCurrentMediaInfos();
                    if (mediaInfos != null && mediaInfos.icyMetaDataListener != null) {
                        mediaInfos.icyMetaDataListener.onIcyMetaDataReceived(icyMetaData.getStreamTitle(), icyMetaData.getStreamUrl(), icyMetaData.getMetadata());
                    }
                }
            });
            httpDataSourceFactory.setUserAgent(userAgent);
            dataSourceFactory = new DefaultDataSourceFactory(this, null,
                   httpDataSourceFactory.build());
        } else {
            dataSourceFactory =
                    new DefaultDataSourceFactory(this, userAgent);
        }

    }

    private void dispatchStreamState(final boolean playWhenReady, final int state) {
        // Takes a snapshot so listeners can unregister during the callbacks.
        List<ExoPlayerListener> tmpListeners = new ArrayList<>(listeners);
        switch (state) {
            case SimpleExoPlayer.STATE_BUFFERING:
                Log.d("ExoPlayerService", "entered player state STATE_BUFFERING");
                for (ExoPlayerListener tmpListener : tmpListeners) {
                    tmpListener.onStreamBuffering();
                }
                break;

            case SimpleExoPlayer.STATE_IDLE:
                Log.d("ExoPlayerService", "entered player state STATE_IDLE");
                break;

            case SimpleExoPlayer.STATE_READY:

                Log.d("ExoPlayerService", "entered player state STATE_READY with playWhenReady " + playWhenReady);

                if (playWhenReady) {
                    // Reaching READY while playing counts as a successful (re)connect, so the
                    // attempt budget starts over.
                    reconnectCount = 0;
                    // onStreamStart is posted to the main looper rather than called inline; it
                    // runs after this callback returns and iterates a copy made at that time.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            for (ExoPlayerListener tmpListener : new ArrayList<>(listeners)) {
                                tmpListener.onStreamStart();
                            }
                        }
                    });
                } else {
                    for (ExoPlayerListener tmpListener : tmpListeners) {
                        tmpListener.onStreamPause();
                    }
                }

                break;

            case SimpleExoPlayer.STATE_ENDED:
                Log.d("ExoPlayerService", "entered player state STATE_ENDED");
                // Stopping sends the player to IDLE and forces a re-prepare, so pressing play
                // after the end starts a fresh load. The IDLE change that follows only logs.
                this.player.stop();
                needsPrepare=true;
                for (ExoPlayerListener tmpListener : tmpListeners) {
                    tmpListener.onStreamComplete();
                }
                releaseAudioFocus();
                // false keeps the notification visible while leaving the foreground state.
                stopForeground(false);
                break;

            default:
        }

    }

    private void startForegroundNotification() {
        if(currentMediaInfos == null) {
            Log.e("ExoPlayerService", "CurrentMediaInfos is null, So here we will not startForeground()");
        } else {
            // A custom notification wins over NotifactionInfos, and it uses the static
            // notification id.
            if (currentMediaInfos.customNotification != null) {
                Log.d("ExoPlayerService", "inside startForeground with custom Notification");
                startForeground(notificationId, currentMediaInfos.customNotification);
            } else if (currentMediaInfos.notifactionInfos != null) {
                Log.d("ExoPlayerService", "inside startForeground with NotificationInfos");
                NotificationCompat.Builder notificationBuilder
                        = new NotificationCompat.Builder(this)
                        .setSmallIcon(currentMediaInfos.notifactionInfos.smallIconRes)
                        .setContentTitle(currentMediaInfos.notifactionInfos.title)
                        .setContentText(currentMediaInfos.notifactionInfos.text);
                if (currentMediaInfos.notifactionInfos.largeIcon != null) {
                    notificationBuilder.setLargeIcon(currentMediaInfos.notifactionInfos.largeIcon);
                }
                notificationBuilder.setChannelId(currentMediaInfos.notifactionInfos.channelId);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for the same
                // target activity and updates its extras.
                notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0,
                        new Intent(this, currentMediaInfos.notifactionInfos.targetActivity),
                        PendingIntent.FLAG_UPDATE_CURRENT));

                startForeground(currentMediaInfos.notifactionInfos.smallIconRes, notificationBuilder.build());
            } else {
                Log.e("ExoPlayerService", "Neither CustomNotification nor NotificationInfo set -> Could not start as Foreground Service");
            }
        }
    }

    // Schedules up to 10 delayed reconnect attempts for open/read errors; returns true if the error was handled.
    private boolean tryReconnect(Exception e) {
        // Incremented before the error type is checked, so any HTTP error passed in counts toward
        // the limit.
        reconnectCount++;
        if (getCurrentMediaInfos() != null  && getCurrentMediaInfos().needsSeek) {
            try {
                long lastPos = player.getCurrentPosition();
                // Only a positive position is saved, so an earlier start position survives an
                // error at position 0, and preparePlayer resumes from it.
                if (lastPos > 0 && getCurrentMediaInfos() != null) {
                    getCurrentMediaInfos().setStartPosition((int) lastPos);
                }
            } catch (Exception lastEx) {
                Log.e("ExoPlayerService", lastEx.getMessage());
            }
        }
        if(e instanceof HttpDataSource.HttpDataSourceException&&((((HttpDataSource.HttpDataSourceException) e).type==HttpDataSource.HttpDataSourceException.TYPE_OPEN)||(((HttpDataSource.HttpDataSourceException) e).type==HttpDataSource.HttpDataSourceException.TYPE_READ))) {
            // Attempts 1 to 10 each tell listeners onStreamBuffering and schedule preparePlayer
            // after 5000 ms, about 50 seconds in total. The 11th failure resets the count and
            // reports the error.
            if(reconnectCount<=10) {
                Log.d("ExoPlayerService", "tryReconnect - reconnectTryCount:" + reconnectCount);
                Iterator<ExoPlayerListener> it = new ArrayList<>(listeners).iterator();
                while (it.hasNext())
                    it.next().onStreamBuffering();
                reconnectHandler.sendEmptyMessageDelayed(1, 5000);
            } else {
                reconnectCount=0;
                Iterator<ExoPlayerListener> it = new ArrayList<>(listeners).iterator();
                while (it.hasNext())
                    it.next().onStreamError(e);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds an HTTP source factory with default timeouts and cross-protocol redirects allowed
     * (the final true), using the same user-agent fallback as setupDataSourceFactory.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        String userAgent = null;

        if(getCurrentMediaInfos() != null)
            userAgent = getCurrentMediaInfos().getUserAgent();
        if(userAgent == null)
            userAgent = System.getProperty("http.agent");
        Log.d("ExoPlayerService", "User-Agent :: "+ userAgent);

        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter,
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
                true);
    }
}
