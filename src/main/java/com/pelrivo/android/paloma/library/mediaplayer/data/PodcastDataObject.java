/*
 * Represents a podcast group. The constructor unpacks a JSON string stored under data into flat
 * values, and the episodes are fetched from the data manager under podcast_ plus the k1 value.
 * Playing the group marks the player as playing all and starts the first episode, using the
 * group's big image as that episode's cover. getLink delegates to the episode held in
 * currentEpisode.
 */
package com.pelrivo.android.paloma.library.mediaplayer.data;

import android.content.Context;
import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.android.paloma.library.mediaplayer.state.StreamType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PodcastDataObject extends PlayableDataObject {
    private static final String TAG = PodcastDataObject.class.getSimpleName();
    /**
     * The episode whose link getLink returns and whose key nextEpisode searches for; it is null
     * until assigned.
     */
    PlayableDataObject currentEpisode;
    public PodcastDataObject(BaseDataObject baseDataObject) {
        super(baseDataObject);

        // generate the requested datastructure
        String json = getValue("data");
        // Each JSON key is copied only if present: name to name, nameBr to name_br, d to
        // description, imgHead to img_head and imgBig to image. On invalid JSON the error is
        // logged, and the object keeps its base values plus any keys mapped before the failure.
        if (StringUtils.isNotEmpty(json)) {
            try {
                JSONObject jo = new JSONObject(json);
                if (jo.has("name")) {
                    addValue("name", jo.getString("name"));
                }
                if (jo.has("nameBr")) {
                    addValue("name_br", jo.getString("nameBr"));
                }
                if (jo.has("d")) {
                    addValue("description", jo.getString("d"));
                }
                if (jo.has("imgHead")) {
                    addValue("img_head", jo.getString("imgHead"));
                }
                if (jo.has("imgBig")) {
                    addValue("image", jo.getString("imgBig"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(TAG, "can't convert: " + json);
            }
        }
    }

    @Override
    public String dataKey() {
        return getKey();
    }

    @Override
    public int getCoverFallbackResource(Context context) {
        // podcasts doesn't have default covers
        return 0;
    }

    public String getBigImage() {
        if (StringUtils.isNotEmpty(getValue("image"))) {
            return getValue("image");
        }
        return null;
    }

    public String getDescription() {
        return getValue("description");
    }

    /**
     * Returns an empty list instead of null when the data manager has nothing for podcast_ plus
     * k1, so callers can iterate without a null check.
     */
    public List<PodcastEpisodeDataObject> getEpisodes() {
        String key = "podcast_" + getKey();
        List<PodcastEpisodeDataObject> episodes = Application.getDataManager().getData(key, PodcastEpisodeDataObject.class);
        if (episodes == null) {
            return new ArrayList<>();
        }
        return episodes;
    }

    public String getHeadImage() {
        return getValue("img_head");
    }

    /**
     * The headline is the name_br value, with no fallback to the short name as in the base class.
     */
    @Override
    public String getHeadline() {
        return getNameBr();
    }

    /**
     * Unlike the base class, the id here is the did value, the same key that getInternalId reads.
     */
    @Override
    public String getId() {
        return getValue("did");
    }

    /**
     * The key comes from k1 rather than key; dataKey and getEpisodes both build on it.
     */
    @Override
    public String getKey() {
        return getValue("k1");
    }

    @Override
    public String getLink() {
        return currentEpisode.getLink();
    }

    @Override
    public String getName() {
        return getValue("name");
    }

    public String getNameBr() {
        return getValue("name_br");
    }

    @Override
    public int getPlayerBackgroundImageRessource() {
        int id = Application.getInstance().getResources().getIdentifier("bg_player_livestream", "drawable",
                Application.getInstance().getPackageName());
        return id;
    }

    /**
     * Calls setPlayingAll(true) even if the list turns out to be empty. Returns false without
     * playing when there are no episodes; otherwise it returns whatever the first episode's play
     * returns.
     */
    @Override
    public boolean play(Context context) {
        Player.getInstance().setPlayingAll(true);

        List<PodcastEpisodeDataObject> episodes = getEpisodes();
        if (episodes.size() > 0) {
            PodcastEpisodeDataObject episode = episodes.get(0);
            episode.setCover(getBigImage());
            return episode.play(context);
        }
        return false;
    }

    @Override
    public void stop() {
        // do nothing
    }

    /**
     * Walks the episodes in order. With no current episode it returns the first one; otherwise it
     * returns the one after the episode whose key matches the current key, ignoring case. It
     * returns null when the current episode is last or not found, so keys a, b, c with current b
     * give c.
     */
    private PlayableDataObject nextEpisode() {
        boolean getNext = false;
        Iterator<PodcastEpisodeDataObject> iterator = getEpisodes().iterator();
        while (iterator.hasNext()) {
            PodcastEpisodeDataObject episode = iterator.next();

            if (currentEpisode == null) {
                return episode;
            }
            if (getNext) {
                return episode;
            }
            if (episode.getKey().equalsIgnoreCase(currentEpisode.getKey())) {
                getNext = true;
            }

        }

        return null;
    }

    @Override
    public String toString() {
        return getKey() + " : " + getName();
    }

    /**
     * PODCAST_GROUP is neither LIVE nor BROADCAST, so needsSeek returns true for a group.
     */
    @Override
    public StreamType type() {
        return StreamType.PODCAST_GROUP;
    }

    @Override
    public BaseDataObject parent() {
        // Podcast group has no parents
        return null;
    }
}
