/*
 * Holds the item the player should play, together with the player's state, its playing flag and
 * its ad flag, and turns that item into an ExoPlayerService.MediaInfos request. dataObject(...)
 * has to be called before getMediaInfo, type or url, because each of them reads the stored item.
 * getMediaInfo builds the media URL, picks a notification style by Android version, attaches a
 * live-stream ad when one is required, and sets the resume position from getLastPosition. The
 * notification field is static, so every builder instance shares it.
 */
package com.pelrivo.android.paloma.library.mediaplayer.builder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.android.paloma.library.mediaplayer.data.MediaObject;
import com.pelrivo.android.paloma.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.data.StreamDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.notification.MediaNotification;
import com.pelrivo.android.paloma.library.mediaplayer.state.PlayerState;
import com.pelrivo.android.paloma.library.mediaplayer.state.StreamType;
import com.pelrivo.android.paloma.library.protocal.SeekAndSave;
import com.pelrivo.media.library.service.ExoPlayerService;

import java.net.URL;

import org.apache.commons.lang.StringUtils;

public class PlayerBuilder {

    /****************************************
     * constant
     ****************************************/
    private static final String TAG = PlayerBuilder.class.getSimpleName();

    /**
     * Placeholder tokens inside the rmsi_vast_url string resource; getRMSIVASTUrl replaces each
     * one with its runtime value.
     */
    private final String RMSI_PARAMETER_ZONE = "[ZONE-ID]";
    private final String RMSI_PARAMETER_LISTENER = "[LISTENER-ID]";
    private final String RMSI_PARAMETER_SESSION = "[SESSION-ID]";
    private final String RMSI_PARAMETER_CACHE = "[CASHE]";

    /****************************************
     * variable
     ****************************************/
    private static MediaNotification notification = null;

    /**
     * The item to play, null until dataObject(...) sets it; getMediaInfo, type and url dereference
     * it.
     */
    private PlayableDataObject playableDataObject = null;
    /**
     * reset() clears state and playing, but isAdPlaying keeps its value until setAdPlaying changes
     * it.
     */
    private PlayerState state = PlayerState.UNSET;
    private boolean playing = false;
    private boolean isAdPlaying = false;
    /****************************************
     * public method
     ****************************************/
    public PlayerBuilder() {

    }

    public PlayerBuilder dataObject(PlayableDataObject dataObject) {
        playableDataObject = dataObject;
        return this;
    }

    /**
     * Gives the resume position in seconds for items implementing SeekAndSave; every other item
     * starts at 0. A saved position at or past the duration also gives 0, so position 300 with
     * duration 300 restarts from the beginning instead of ending at once.
     */
    public int getLastPosition() {
        int pos_in_seconds = 0;
        if (playableDataObject instanceof SeekAndSave) {
            pos_in_seconds = ((SeekAndSave)playableDataObject).getPosition();
            if (pos_in_seconds >= ((SeekAndSave)playableDataObject).getDuration())
                pos_in_seconds = 0;
        }
        return pos_in_seconds;
    }

    @SuppressWarnings("deprecation")
    public ExoPlayerService.MediaInfos getMediaInfo(Context context) {
        // not use default notification for >= android 5.0
        String mediaURL = null;
        String adURL = null;
        try {
            mediaURL = playableDataObject.getLink();
            // Add stream ad completed parameter to play stream without ad
            if ((playableDataObject.type() == StreamType.LIVE || playableDataObject.type() == StreamType.BROADCAST) && playableDataObject.isAdCompleted()) {
                String adCompletedParam = context.getString(R.string.stream_ad_completed_parameter);
                if (new URL(mediaURL).getQuery() == null) {
                    mediaURL = mediaURL + "?" + adCompletedParam;
                } else {
                    mediaURL = mediaURL + "&" + adCompletedParam;
                }
            }

            // The position is in seconds and is converted to milliseconds for startPosition below.
            int pos_in_seconds = getLastPosition();
            // The ads SDK may rewrite the URL; a null or empty result keeps the URL built so far.
            String decoratedMediaUrl = Application.getResourceHelper().getAdsSdkImpl().decorateURL(mediaURL);
            if (!StringUtils.isEmpty(decoratedMediaUrl)) {
                mediaURL = decoratedMediaUrl;
            }

            ExoPlayerService.MediaInfos.Builder mediaInfosBuilder = new ExoPlayerService.MediaInfos.Builder(mediaURL);
            // The MediaObject carries the raw link from the item, not the parameterised or
            // decorated mediaURL used for playback.
            mediaInfosBuilder.mediaObject(new MediaObject(playableDataObject.getTitle(), playableDataObject.getSubTitle(), playableDataObject.getLink()));

            // From API 21 on, the player builds a custom notification; older versions get the
            // resource-based notification infos instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaInfosBuilder.customNotification(Player.notification().with(context).buildNotification());
            } else {
                mediaInfosBuilder.notifactionInfos(getNotifactionInfos(context));
            }

            // Add ad to livestream
            if (playableDataObject.type() == StreamType.LIVE && !((StreamDataObject)playableDataObject).isAdCompleted() && StringUtils.isNotEmpty(context.getString(R.string.rmsi_vast_zone_parameter))) {
                // Only live streams whose ad is not yet completed, in an app that defines a
                // non-empty zone parameter, get an ad URL, the companion ad view and each video ad
                // callback registered on the Player.
                adURL = getRMSIVASTUrl(context);
                mediaInfosBuilder.adsURL(adURL);
                mediaInfosBuilder.companionAdView(Player.getInstance().getCompanionAdViewGroup());
                for (VideoAdPlayer.VideoAdPlayerCallback callback : Player.getInstance().getVideoAdPlayerCallbacks()) {
                    mediaInfosBuilder.addVideoAdsCallback(callback);
                }
            }

            // An empty user agent resource leaves the user agent unset on the builder.
            String userAgent = context.getString(R.string.player_user_agent);
            if (StringUtils.isNotEmpty(userAgent)) {
                mediaInfosBuilder.setUserAgent(userAgent);
            }
            mediaInfosBuilder.setIcyMetaDataListener(Player.getInstance().getIcyMetaDataCallback());
            // Seeking is enabled for everything except live streams, so broadcast streams get it
            // here even though PlayableDataObject.needsSeek returns false for them.
            mediaInfosBuilder.needsSeek(playableDataObject.type() != StreamType.LIVE);
            mediaInfosBuilder.startPosition(pos_in_seconds * 1000);
            mediaInfosBuilder.playInBackground(true);
            return mediaInfosBuilder.build();
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        return null;
    }
    /**
     * Builds the title, text, icons and MainActivity target for the notification used below API
     * 21; on API 21 and later, or if building throws, it returns null.
     */
    @SuppressWarnings("deprecation")
    private ExoPlayerService.NotifactionInfos getNotifactionInfos(Context context) {
        Bitmap largeIcon = null;
        String contentTitle = null;
        String contentText = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return null;
            } else {
                largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_large);
                contentTitle = context.getString(R.string.player_notification_title);
                contentText = context.getString(R.string.app_name);
                ExoPlayerService.NotifactionInfos.Builder builder = new ExoPlayerService.NotifactionInfos.Builder(contentTitle, contentText);
                builder.smallIcon(R.drawable.ic_notification);
                builder.largeIcon(largeIcon);
                builder.targetIntentClass(MainActivity.class);
                return builder.build();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the rmsi_vast_url template: the zone comes from resources, the session and listener
     * ids from the Application, and the cache token becomes the current time in milliseconds, so
     * the URL changes from one millisecond to the next.
     */
    private String getRMSIVASTUrl(Context context) {
        String url = context.getString(R.string.rmsi_vast_url)
                .replace(RMSI_PARAMETER_ZONE, context.getString(R.string.rmsi_vast_zone_parameter))
                .replace(RMSI_PARAMETER_SESSION, Application.getInstance().getRMSISessionId())
                .replace(RMSI_PARAMETER_LISTENER, Application.getInstance().getRMSIListenerId())
                .replace(RMSI_PARAMETER_CACHE, String.valueOf(System.currentTimeMillis()));
        Log.d(TAG, "VAST-URL: " + url);
        return url;
    }

    /****************************************
     * getter & setter
     ****************************************/
    public PlayableDataObject dataObject() {
        return playableDataObject;
    }

    public PlayerState getState() {
        return state;
    }

    public boolean isAdPlaying() {
        return isAdPlaying;
    }

    public boolean isPlaying() {
        return playing;
    }

    public MediaNotification notification() {
        return notification;
    }

    /**
     * Sets the static notification, which all PlayerBuilder instances share.
     */
    public PlayerBuilder notification(MediaNotification _notification) {
        notification = _notification;
        return this;
    }

    /**
     * Clears only state and playing; the item, the notification and the ad flag stay as they are.
     */
    public PlayerBuilder reset() {
        state = PlayerState.UNSET;
        playing = false;
        return this;
    }

    public void setAdPlaying(boolean adPlaying) {
        this.isAdPlaying = adPlaying;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public PlayerBuilder setState(PlayerState state) {
        this.state = state;
        return this;
    }

    public PlayerState state() {
        return state;
    }

    /**
     * Both type and url delegate to the stored item, so they need dataObject(...) to have been
     * called first.
     */
    public StreamType type() {
        return playableDataObject.type();
    }

    public String url() {
        return playableDataObject.getLink();
    }
}
