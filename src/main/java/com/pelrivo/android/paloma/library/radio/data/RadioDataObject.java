/*
 * Wraps a stream record as a playable broadcast. The constructor copies fields from an embedded
 * JSON "data" string into plain values ("t", "d", "img", "stream_lq", "stream_hq"), and the
 * getters read those values back. play() stops whatever object the shared Player holds, then hands
 * this object to the Player, either through cast or locally; without a connection it shows a
 * dialog instead. Cover and background images are looked up as drawables whose names are built
 * from the stream's name or title.
 */
package com.pelrivo.android.paloma.library.radio.data;

import android.content.Context;
import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.util.DialogHelper;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.android.paloma.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.state.StreamType;
import com.pelrivo.android.paloma.library.news.data.NewsDataObject;
import com.pelrivo.android.paloma.library.util.Date;
import com.pelrivo.android.paloma.library.util.Internet;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioDataObject extends PlayableDataObject {
    private static final String TAG = NewsDataObject.class.getSimpleName();

    public RadioDataObject(BaseDataObject data) {
        super(data);

        // Copy the fields of the embedded JSON "data" value into the object's own values.
        String data1 = getValue("data");
        // A null or empty "data" value leaves the object with only the values the base data gave
        // it.
        if (StringUtils.isNotEmpty(data1)) {
            try {
                JSONObject jsonObject = new JSONObject(data1);
                if (jsonObject.has("name")) {
                    addValue("t", jsonObject.getString("name"));
                }
                // "title" is read after "name", so when both keys exist the title is what ends up
                // in "t".
                if (jsonObject.has("title")) {
                    addValue("t", jsonObject.getString("title"));
                }
                if (jsonObject.has("d")) {
                    addValue("d", jsonObject.getString("d"));
                }
                if (jsonObject.has("picplayer")) {
                    addValue("img", jsonObject.getString("picplayer"));
                }
                if (jsonObject.has("mp3lq")) {
                    addValue("stream_lq", jsonObject.getString("mp3lq"));
                }
                if (jsonObject.has("mp3hq")) {
                    addValue("stream_hq", jsonObject.getString("mp3hq"));
                }
            } catch (JSONException e) {
                // A parse failure is logged rather than thrown, so construction always completes.
                e.printStackTrace();
                Log.w(TAG, "can't convert: " + data1);
            }
        }
    }

    @Override
    public String dataKey() {
        // This is the same key the radio list registers for with the data manager.
        return "stream";
    }

    @Override
    public int getCoverFallbackResource(Context context) {
        // Check if we have a resource for this stream an return its id.
        int channelfallback = 0;
        try {
            // For a name "Radio One" the lookup is "default_stream_radioone": lowercased with
            // spaces removed. getIdentifier returns 0 when no such drawable exists, and any
            // exception, such as a null name, is logged and also leaves 0.
            channelfallback = context.getResources().getIdentifier("default_stream_" + getName().toLowerCase().replace(" ", ""), "drawable",
                    context.getPackageName());
        }catch (Exception e){
            Log.e(TAG, "Error getting fall resource for stream:"+getKey());
        }
        // Zero means no stream-specific drawable, so the app-wide stream cover fallback is used.
        if (channelfallback != 0) {
            return channelfallback;
        } else {
            return Application.getResourceHelper().getStreamCoverFallback();
        }
    }

    @Override
    public String getTitle() {
        return getValue("t");
    }

    /**
     * @return null If no date.
     */
    public String getDateTime() {
        // "sort" is parsed as a long timestamp, so a non-numeric value throws
        // NumberFormatException; the date and the time are formatted separately and joined through
        // the dot_separated string.
        if (StringUtils.isNotEmpty(getValue("sort"))) {
            long sort = Long.parseLong(getValue("sort"));
            return Application.getInstance().getApplicationContext().getString(R.string.dot_separated, Date.getFormattedDateFromTimeStamp(sort, "dd.MM.yyyy"), Date.getFormattedDateFromTimeStamp(sort, "HH:mm"));
        } else {
            return null;
        }
    }

    public String getShareUrl() {
        return getValue("url");
    }

    public String getDetails() {
        return getValue("d");
    }

    @Override
    public String getImageUrl() {
        return getValue("img");
    }


    @Override
    public BaseDataObject parent() {
        return null;
    }

    @Override
    public StreamType type() {
        return StreamType.BROADCAST;
    }

    @Override
    public String getLink() {
        // The high-quality URL is the link used for playback and for matching this stream against
        // the player's current object.
        return getValue("stream_hq");
    }

    @Override
    public String toString() {
        return getTitle();
    }

    @Override
    public int getPlayerBackgroundImageRessource() {
        // The title is lowercased and trimmed but, unlike the cover lookup, inner spaces are kept;
        // getIdentifier returns 0 when nothing matches.
        if (getTitle() != null) {
            return Application.getInstance().getResources().getIdentifier("bg_player_" + getTitle().toLowerCase().trim(), "drawable", Application.getInstance().getPackageName());
        } else {
            return 0;
        }
    }
    private String getDEBUGIMAGE() {
        String url_dazedimg = "https://proxy.spigotmc.org/4b123d1a0ba53e5a0ee9982d40de07819a793530?url=http%3A%2F%2Fdazedimg.dazedgroup.netdna-cdn.com%2F786%2Fazure%2Fdazed-prod%2F1150%2F0%2F1150228.jpg";
        return url_dazedimg;
    }
    @Override
    public boolean play(Context context) {

        // An object that is already playing is left alone and the call returns false.
        if (!isPlaying()) {
            //Stop the broadcasts
            if (Player.getInstance().dataObject().isPlaying()) {
                // The player's current object is stopped first so the new stream does not overlap
                // it.
                Player.getInstance().dataObject().stop();
            }

            if (Internet.isConnected(context)) {
                setCover(getImageUrl());
                // The context must be a MainActivity here or the cast throws. The cast path sets
                // the data object and plays through cast but still returns false; only local
                // playback returns true.
                if (((MainActivity) context).isCastConnect()) {
                    Player.getInstance().setDataObject(context, this);
                    ((MainActivity) context).playThroughCast(Player.getInstance().dataObject(), false, true);
                } else {
                    Player.getInstance().setDataObject(context, this).play();
                    return true;
                }
            } else {
                try{
                    // Any failure to show the dialog is only logged, and the method returns false.
                    DialogHelper.showInfoDialog(context, R.style.AlertDialogCustom, context.getResources().getString(R.string.dialog_title_note), context.getResources().getString(R.string.dialog_message_no_internet_available));
                }catch (Exception e){
                    Log.w(TAG, "No internet but can not show dialog because context provided is not from activity");
                }
            }
        }
        return false;
    }

    @Override
    public void stop() {
        // Stops the shared player whichever object it currently holds.
        Player.getInstance().stop();
    }


}
