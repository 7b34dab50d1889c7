/*
 * Base class for playable items whose fields live in the key/value store inherited from
 * BaseDataObject. The getters read keys such as title, did, link or adCompleted, and the setters
 * write them back through addValue. Subclasses supply playback, type, link, parent, data key and
 * cover fallback. Several methods consult the Player singleton to tell whether this item is the
 * one currently playing or preparing, and getURL derives a request URL from the stored link and
 * validDate.
 */
package com.pelrivo.android.paloma.library.mediaplayer.data;

import android.content.Context;
import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.android.paloma.library.mediaplayer.state.StreamType;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang.StringUtils;

public abstract class PlayableDataObject extends BaseDataObject {

    /****************************************
     * constant
     ****************************************/
    public final String TAG = PlayableDataObject.class.getSimpleName();

    /********************
     * CONSTRUCTOR
     ********************/
    public PlayableDataObject(BaseDataObject baseDataObject) {
        // Copies id, parent, children and values from an existing data object, so a generic object
        // can be viewed as a playable one.
        super(baseDataObject.getId(), baseDataObject.getParent(), baseDataObject.getChildren(),
                baseDataObject.getValues());
    }

    public PlayableDataObject() {
    }

    /****************************************
     * abstract method
     ****************************************/
    public abstract boolean play(Context context);
    public abstract void stop();
    public abstract StreamType type();
    public abstract String getLink();
    public abstract BaseDataObject parent();
    public abstract int getCoverFallbackResource(Context context);

    /****************************************
     * public method
     ****************************************/
    public int getPlayerBackgroundImageRessource() {
        return 0;
    }

    public String getHeadline() {
        // Falls back to the short name when there is no non-empty headline value.
        if (StringUtils.isNotEmpty(getValue("headline"))) {
            return getValue("headline");
        }
        return getKurz();
    }

    public String getSubTitle() {
        return getValue("sub_title");
    }

    public String getTitle() {
        return getValue("title");
    }

    /**
     * Compares by internal id (did) with the item the player holds, not by reference. If the
     * player holds no item, this is logged and treated as not playing. When the player is not
     * playing, a live item counts as playing if Application.getDABPlayer() is supported and is
     * itself playing.
     */
    public boolean isPlaying() {
        if (Player.getInstance().isPlaying()) {
            PlayableDataObject playingDataObject = Player.getInstance().builder().dataObject();

            if (playingDataObject != null) {
                return getInternalId().equals(playingDataObject.getInternalId());
            }
            Log.w(getClass().getSimpleName(),
                    new NullPointerException("the player does not have any data object assigned to it."));
        } else if (type() == StreamType.LIVE && Application.getDABPlayer().isSupported()) {
            return Application.getDABPlayer().isPlaying();
        }
        return false;
    }

    public abstract String dataKey();

    /**
     * Reports the tid value as the id, while getInternalId reads the separate did key.
     */
    @Override
    public String getId() {
        return getValue("tid");
    }

    public String getInternalId() {
        return getValue("did");
    }

    public String getKey() {
        return getValue("key");
    }

    public String getName() {
        return getValue("name");
    }

    public String getKurz() {
        return getValue("name_short");
    }

    public String getPicPlayer() {
        return getValue("picplayer");
    }

    public String getPlayUrl() {
        return getValue("playUrl");
    }

    /**
     * @return  id of default stream player image
     */
    public int getPlayerStreamIcon() {
        // Looks up a drawable named default_stream_ plus the lowercased name with spaces removed,
        // so the name Jazz Radio gives default_stream_jazzradio; getIdentifier returns 0 when no
        // such drawable exists.
        int id = Application.getInstance().getResources().getIdentifier("default_stream_" + getName().toLowerCase().replace(" ", ""), "drawable",
                Application.getInstance().getPackageName());
        return id;
    }

    public boolean isAdCompleted() {
        // Matches true without regard to case, so a missing value counts as not completed;
        // setAdCompleted stores the strings true or false.
        return StringUtils.equalsIgnoreCase(getValue("adCompleted"), "true");
    }

    public String getCover() {
        // Returns null rather than an empty string when there is no cover.
        if (StringUtils.isNotEmpty(getValue("cover"))) {
            return getValue("cover");
        }
        return null;
    }

    public String getImageUrl() {
        return getValue("image");
    }

    /**
     * Checks if the preparation of the player is in progress.
     * @return true if the the stream is assigned to the current player and the player is preparing
     */
    public boolean isStreamPreparing() {
        // Uses reference equality, unlike isPlaying, so an equal copy of the assigned item is not
        // reported as preparing.
        return Player.getInstance().builder().dataObject() == this && Player.getInstance().isPreparing();
    }

    /**
     * Builds the URL from "link". A non-empty validDate is appended to it as
     * "dstmp=<validDate>", with "?" or "&" chosen by whether the link already contains "?". A
     * malformed link is logged and gives null.
     */
    public URL getURL() {
        try {
            URL url = new URL(getValue("link"));
            if (getValue("validDate") != null && !getValue("validDate").equalsIgnoreCase("")) {
                String prefix = "?";
                if (url.toString().contains("?")) {
                    prefix = "&";
                }
                url = new URL(url.toString() + prefix + "dstmp=" + getValue("validDate"));
            }
            return url;
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Only live and broadcast items skip seeking; every other type, including the podcast group,
     * needs it.
     */
    public boolean needsSeek() {
        return type() != StreamType.LIVE && type() != StreamType.BROADCAST;
    }

    /****************************************
     * getter & setter
     ****************************************/
    public void setAdCompleted(boolean isCompleted) {
        addValue("adCompleted", String.valueOf(isCompleted));
    }

    public void setCover(String cover) {
        addValue("cover", cover);
    }

    public void setHeadline(String headline) {
        addValue("headline", headline);
    }

    public void setPlayUrl(String playUrl) {
        addValue("playUrl", playUrl);
    }

    public void setSubTitle(String subTitle) {
        addValue("sub_title", subTitle);
    }

    public void setTitle(String title) {
        addValue("title", title);
    }

    /****************************************
     * public method
     ****************************************/


    @Override
    public String toString() {
        // Joins title and subtitle with no separator; a missing value appears as the text null.
        return getTitle() + getSubTitle();
    }
}
