/*
 * Wraps a stored podcast episode record, unpacking its JSON "data" column into named values, and
 * links it to downloaded files, saved listening progress and the shared Player. savedState()
 * decides which source the other methods use: once the Download for id() reports the file as
 * downloaded, getLink() and getDuration() use the local file, and otherwise they use the remote
 * URL and the stored duration. Position, duration and played flags are kept in
 * ListeningPreferences under id(). play() picks local playback, a cast session or streaming.
 * playNext() and playPrevious() walk the sibling episodes in sort order. update() and delete() act
 * only after the user confirms in a dialog.
 */
package com.pelrivo.android.paloma.library.mediaplayer.data;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.util.DialogHelper;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.download.Download;
import com.pelrivo.android.paloma.library.download.fileHandler.SaveState;
import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.android.paloma.library.mediaplayer.state.StreamType;
import com.pelrivo.android.paloma.library.podcast.ListeningPreferences;
import com.pelrivo.android.paloma.library.podcast.dataHolder.ListenItem;
import com.pelrivo.android.paloma.library.protocal.DeleteListener;
import com.pelrivo.android.paloma.library.protocal.SeekAndSave;
import com.pelrivo.android.paloma.library.util.Internet;
import com.pelrivo.android.paloma.library.util.MP3Helper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PodcastEpisodeDataObject extends PlayableDataObject implements SeekAndSave{
    public final String TAG = PodcastEpisodeDataObject.class.getSimpleName();
    /**
     * Copies the short JSON keys into readable values: t becomes text, with name fixed to
     * "Podcast", d becomes description, dur becomes duration, and url becomes link. The key value
     * is copied from subtyp, so each episode carries its group key. If the JSON fails to parse
     * partway, values added before the failure stay set and the rest are left out.
     */
    public PodcastEpisodeDataObject(BaseDataObject baseDataObject) {
        super(baseDataObject);

        String data = getValue("data");

        if (StringUtils.isNotEmpty(data))
        {
            JSONObject json;
            try {
                json = new JSONObject(data);

                addValue("key", getValue("subtyp"));
                if (json.has("t"))
                {
                    addValue("name", "Podcast");
                    addValue("text", json.getString("t"));
                }
                if (json.has("d"))
                {
                    addValue("description", json.getString("d"));
                }
                if (json.has("dur"))
                {
                    addValue("duration", json.getString("dur"));
                }
                if (json.has("url"))
                {
                    addValue("link", json.getString("url"));
                }
                if (json.has("id"))
                {
                    addValue("id", json.getString("id"));
                }
                if (json.has("size"))
                {
                    addValue("size", json.getString("size"));
                }else{
                    addValue("size", "0");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(TAG, "can't convert: " + data);
            }
        }
    }

    public String getTitle() {
        return getValue("text");
    }

    public String getDescription() {
        return getValue("description");
    }

    /**
     * Returns the local file path unless savedState() is UNAVAILABLE, and the remote link
     * otherwise. getUrl() always returns the remote link.
     */
    public String getLink() {
        if(savedState() != SaveState.UNAVAILABLE)
        {
            return getPath();
        }
        return getValue("link");
    }

    public String getUrl() {
        return getValue("link");
    }

    public int getSize() {
        // A missing size counts as 0, and a value that is not an integer is logged and also gives
        // 0, so this never throws.
        try {
            String size = getValue("size");
            if(size == null) size = "0";
            return Integer.valueOf(size);
        }catch (Exception e){
            Log.e(TAG, "", e);
        }
        return 0;
    }

    public String getText() {
        return getValue("name");
    }

    public String getParentGroup() {
        return getValue("subtyp");
    }

    public List<PodcastEpisodeDataObject> getList() {
        return getListForKey(getKey());
    }

    /**
     * Throws NumberFormatException when "did" is missing or not an integer. All download and
     * progress lookups in this class are keyed by this number.
     */
    @Override
    public int id() {
        return Integer.parseInt(getValue("did"));
    }

    @Override
    public boolean isDownloading() {
        boolean isDownloading = false;
        try {
            // The URL is set on the Download for this id before asking whether it is active. A
            // malformed URL is logged and reported as not downloading.
            URL url = new URL(getUrl());
            Download.with(Application.getInstance(), id()).setURL(url);
            isDownloading = Download.with(Application.getInstance(), id()).isActive();
        } catch (MalformedURLException e) {
            Log.w(TAG, e);
        }
        return isDownloading;
    }

    @Override
    public void savePosition(int position) {
        ListenItem listenItem = new ListenItem();
        // A position equal to getDuration() marks the episode as played. A negative position
        // removes the stored entry, which is how update() and delete() clear progress by passing
        // -1. Any other value only updates the position. Because getDuration() may read the local
        // file, this comparison can touch storage.
        if(position == getDuration())
        {
            listenItem.setId(id());
            listenItem.setPlayed(true);
            listenItem.setPosition(position);
            ListeningPreferences.with(Application.getInstance()).updatePlayed(listenItem);
            ListeningPreferences.with(Application.getInstance()).updatePosition(listenItem);
        }
        else if(position < 0)
        {
            ListeningPreferences.with(Application.getInstance()).delete(id());
        }
        else
        {
            listenItem.setId(id());
            listenItem.setPosition(position);
            ListeningPreferences.with(Application.getInstance()).updatePosition(listenItem);
        }
    }

    @Override
    public void saveDuration(int duration) {
        ListenItem listenItem = new ListenItem();

        listenItem.setId(id());
        listenItem.setDuration(duration);
        ListeningPreferences.with(Application.getInstance()).updateDuration(listenItem);
    }

    @Override
    public int getPosition() {

        // While this episode is playing, the live player position is used and divided by 1000, so
        // 90500 becomes 90. Otherwise the saved position is returned, or 0 when nothing is stored.
        if(isPlaying()) return (int)(Player.getInstance().getPosition() / 1000);

        ListenItem listenItem = ListeningPreferences.with(Application.getInstance()).getItemById(id());
        return listenItem != null ? listenItem.getPosition() : 0;
    }

    public boolean isPlayed() {
        ListenItem listenItem = ListeningPreferences.with(Application.getInstance()).getItemById(id());
        if(listenItem != null)
        {
            return listenItem.isPlayed();
        }
        return false;
    }

    @Override
    public BaseDataObject parent() {
        // Searches the podcast_group records for one whose key matches this episode's subtyp,
        // ignoring case. Returns null when none matches.
        for (PodcastDataObject podcastDataObject : Application.getDataManager().getData("podcast_group", "podcast_group", null, PodcastDataObject.class)) {
            if(podcastDataObject.getKey().equalsIgnoreCase(getParentGroup())) return podcastDataObject;
        }
        return null;
    }

    @Override
    public int getCoverFallbackResource(Context context) {
        return R.drawable.fallback_podcast_cover;
    }

    @Override
    public void stop() {
        Player.getInstance().pause();
    }

    @Override
    public StreamType type() {
        return StreamType.PODCAST;
    }

    @Override
    public String dataKey() {
        return "podcast_" + getKey();
    }

    public static List<PodcastEpisodeDataObject> getListForKey(String key) {
        // Loads every podcast row with the given subtyp, ordered by sort. playNext() and
        // playPrevious() rely on this order.
        return Application.getDataManager().getDataByRawQuery("db","SELECT * FROM data WHERE typ = 'podcast' AND subtyp = ? ORDER BY sort", PodcastEpisodeDataObject.class, key);
    }

    public Long getTimestamp() {
        // Throws NumberFormatException when i1 is missing or not numeric.
        return Long.valueOf(getValue("i1"));
    }

    public int getDuration() {
        int duration = 0;
        // For a downloaded episode, the duration is measured from the local MP3 file. Otherwise
        // the stored duration string is parsed as a double and truncated, so "1834.7" gives 1834.
        // An empty value, or a malformed URL, gives 0.
        if(savedState() != SaveState.UNAVAILABLE)
        {
            try {
                URL url = new URL(getUrl());
                Download.with(Application.getInstance(), id()).setURL(url);
                duration = MP3Helper.getDuration(Download.with(Application.getInstance(), id()).filePath(TAG));
            } catch (MalformedURLException e) {
                Log.w(TAG, e);
            }

        }else
        {
            if(StringUtils.isNotEmpty(getValue("duration"))) duration = Double.valueOf(getValue("duration")).intValue();
        }
        return duration;
    }

    @Override
    public String toString() {
        return getTitle() + " : " + getUrl();
    }

    /**
     * Returns null when the URL is malformed. Otherwise returns the file path the Download reports
     * for this id, whether or not the file exists yet.
     */
    public String getPath() {
        String path = null;
        try {
            URL url = new URL(getUrl());
            Download.with(Application.getInstance(), id()).setURL(url);
            path = Download.with(Application.getInstance(), id()).filePath(TAG);
        } catch (MalformedURLException e) {
            Log.w(TAG, e);
        }
        return path;
    }

    @Override
    public int getPlayerBackgroundImageRessource() {
        // Looks up the drawable by name at runtime. Android's getIdentifier returns 0 when no such
        // resource exists.
        return Application.getInstance().getResources().getIdentifier("bg_player_livestream", "drawable", Application.getInstance().getPackageName());
    }

    @Override
    public boolean play(Context context) {
        // Does nothing and returns false if this episode is already playing. Returns true only
        // when local playback was started. The cast path and the no-internet path both return
        // false.
        if(!isPlaying())
        {
            // Pauses whatever the Player currently holds before switching to this episode.
            if(Player.getInstance().dataObject().isPlaying())
            {
                Player.getInstance().pause();
            }

            // Only a downloaded, up-to-date file plays without a connection check.
            if(savedState() == SaveState.SAVED_UP_TO_DATE)
            {
                Player.getInstance().setDataObject(context, this).play();
                return true;
            }
            else
            {
                if(Internet.isConnected(context))
                {
                    if(context instanceof MainActivity)
                    {
                        MainActivity activity = (MainActivity)context;

                        if(activity.isCastConnect())
                        {
                            // The duration is saved before casting, from getDuration(), because
                            // the local player does not start and so cannot report one.
                            saveDuration(getDuration());
                            Player.getInstance().setDataObject(context, this);
                            activity.playThroughCast(Player.getInstance().dataObject(), true, true);
                        }
                        else
                        {
                            Player.getInstance().setDataObject(context, this).play();
                            // After local streaming starts, the player's duration is divided by
                            // 1000 and saved, matching the scaling used in getPosition().
                            saveDuration((int) (Player.getInstance().getDuration() / 1000));
                            return true;
                        }
                    }
                    else
                    {
                        Player.getInstance().setDataObject(context, this).play();
                        saveDuration((int) (Player.getInstance().getDuration() / 1000));
                        return true;
                    }
                }
                else
                {
                    try{
                        // Showing a dialog can fail when the context is not an activity, so the
                        // failure is only logged.
                        DialogHelper.showInfoDialog(context, R.style.AlertDialogCustom
                                , context.getResources().getString(R.string.dialog_title_note)
                                , context.getResources().getString(R.string.dialog_message_no_internet_available));
                    }catch (Exception e){
                        Log.w(TAG, "No internet but can not show dialog because context provided is not from activity");
                    }
                }
            }
        }
        return false;
    }

    public SaveState savedState() {
        SaveState state = SaveState.UNAVAILABLE;
        try {
            URL url = new URL(getUrl());
            Download.with(Application.getInstance(), id()).setURL(url);
            if(Download.with(Application.getInstance(), id()).isDownloaded(TAG)) state  = SaveState.SAVED_UP_TO_DATE;
        } catch (MalformedURLException e) {
            Log.w(TAG, e);
        }
        return state;
    }

    public void playNext(Context context) {
        boolean getNext = false;
        // Plays the episode right after the one whose internal id matches this one, ignoring case.
        // Nothing plays if this episode is last or not found.
        for (PodcastEpisodeDataObject podcastEpisodeDataObject : getList()) {
            if(getNext)
            {
                podcastEpisodeDataObject.play(context);
                break;
            }
            else if(podcastEpisodeDataObject.getInternalId().equalsIgnoreCase(this.getInternalId()))
            {
                getNext = true;
            }
        }
    }
    public void playPrevious(Context context) {
        PodcastEpisodeDataObject previous = null;
        // Keeps the last episode seen before reaching the match. If this episode is first, nothing
        // plays. If it is not in the list at all, the loop runs to the end and the last episode is
        // played.
        for (PodcastEpisodeDataObject podcastEpisodeDataObject : getList()) {
            if(podcastEpisodeDataObject.getInternalId().equalsIgnoreCase(this.getInternalId())) break;
            previous = podcastEpisodeDataObject;
        }
        if(previous != null) previous.play(context);
    }

    public void update(final Context context) {
        // The positive button clears the local file and stored position, then downloads from
        // offset 0.
        String title = context.getResources().getString(R.string.dialog_title_updatePodcast);
        // getText() returns the name value, which the constructor sets to "Podcast" whenever the
        // JSON has a title.
        String message = context.getResources().getString(R.string.dialog_message_updatePodcast, getText());
        String positive = context.getResources().getString(R.string.update);
        String negative = context.getResources().getString(android.R.string.cancel);

        DialogHelper.showDecisionDialog(context, R.style.AlertDialogCustom, title, message, positive, negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == DialogInterface.BUTTON_POSITIVE)
                {
                    Download.with(context, id()).delete(TAG);
                    savePosition(-1);
                    try {
                        Download.with(context, id()).setURL(new URL(getUrl()));
                        Download.with(context, id()).get(TAG, getText(), 0L);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void delete(final Context context, final DeleteListener deleteListener) {
        String title = context.getResources().getString(R.string.dialog_title_deletePodcast);
        String message = context.getResources().getString(R.string.dialog_message_deletePodcast, getTitle());
        String positive = context.getResources().getString(R.string.delete);
        String negative = context.getResources().getString(android.R.string.cancel);

        DialogHelper.showDecisionDialog(context, R.style.AlertDialogCustom, title, message, positive, negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == DialogInterface.BUTTON_POSITIVE)
                {
                    // The position is cleared and the listener notified only when the file delete
                    // reports success.
                    if(Download.with(context, id()).delete(TAG))
                    {
                        savePosition(-1);
                        if(deleteListener != null)
                        {
                            deleteListener.onDelete();
                        }
                    }
                }
            }
        });
    }
}
