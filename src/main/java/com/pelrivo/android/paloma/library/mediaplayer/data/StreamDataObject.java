/*
 * Wraps a stored live-stream record, unpacking its JSON "data" into stream URLs, names and
 * pictures, and starts or stops it through either the DAB player or the shared Player. play()
 * prefers DAB when a channel is available and the user setting asks for it; otherwise it requires
 * internet and uses a cast session or local playback. stop() always stops the Player and also
 * stops DAB when it is playing. restart() chains stop() and play(). The URL actually played comes
 * from the application, chosen by connectivity.
 */
package com.pelrivo.android.paloma.library.mediaplayer.data;

import android.content.Context;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.util.DialogHelper;
import com.pelrivo.android.library.util.Log;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.android.paloma.library.mediaplayer.state.StreamType;
import com.pelrivo.android.paloma.library.podcast.ZPreferences;
import com.pelrivo.android.paloma.library.util.Internet;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamDataObject extends PlayableDataObject{
    private static final String TAG = StreamDataObject.class.getSimpleName();

    /**
     * Maps JSON keys to stored values: kurz becomes name_short and picfallback2 becomes
     * picfallback. picplayer is stored both as picplayer and as cover. A parse failure is logged,
     * and values added before it remain.
     */
    public StreamDataObject(BaseDataObject baseDataObject) {
        super(baseDataObject);

        String data = getValue("data");

        if (StringUtils.isNotEmpty(data))
        {
            JSONObject json;
            try {
                json = new JSONObject(data);

                if (json.has("name")) addValue("name", json.getString("name"));
                if (json.has("kurz")) addValue("name_short", json.getString("kurz"));
                if (json.has("aac")) addValue("aac", json.getString("aac"));
                if (json.has("mp3lq")) addValue("mp3lq", json.getString("mp3lq"));
                if (json.has("mp3hq")) addValue("mp3hq", json.getString("mp3hq"));
                if (json.has("picplayer")) {
                    addValue("picplayer", json.getString("picplayer"));
                    addValue("cover", json.getString("picplayer"));
                }
                if (json.has("picfallback2")) addValue("picfallback", json.getString("picfallback2"));
            } catch (JSONException e) {
                Log.w(TAG, "can't convert: " + data);
            }
        }
    }

    /**
     * Rows without a sort value order after those with one, and two rows without one compare
     * equal. Otherwise the result is the difference of the parsed sorts, so 3 against 5 gives -2.
     * A sort value that is not an integer throws.
     */
    public int compareTo(BaseDataObject baseDataObject) {
        if (baseDataObject.getValue("sort") == null && getValue("sort") == null) return 0;
        if (getValue("sort") == null) return 1;
        if (baseDataObject.getValue("sort") == null) return -1;
        return Integer.parseInt(getValue("sort")) - Integer.parseInt(baseDataObject.getValue("sort"));
    }

    public String getAACUrl() {
        String aac = getValue("aac");
        Log.d(TAG, "aac url: " + aac);
        return aac;
    }

    public String getMP3LqUrl() {
        String mp3Lq = getValue("mp3lq");
        Log.d(TAG, "MP3 Hq url: " + mp3Lq);
        return mp3Lq;
    }

    public String getMP3HqUrl() {
        String mp3Hq = getValue("mp3hq");
        Log.d(TAG, "MP3 Hq url: " + mp3Hq);
        return mp3Hq;
    }

    public String getPlayerPic() {
        return getValue("picplayer");
    }
    public String getFallbackPic() {
        return getValue("picfallback");
    }
    public String getKey() {
        return getValue("k1");
    }
    public String getShortName() {
        return getValue("name_short");
    }
    public String getStart() {
        return getValue("start");
    }
    public boolean isInFuture() {
        // True only when isInFuture equals "1", ignoring case.
        return getValue("isInFuture").compareToIgnoreCase("1") == 0;
    }

    public boolean gotPartialMp3Link() {
        return !getValue("link").isEmpty();
    }

    public void setKey(String key) {
        addValue("k1", key);
    }
    public void setLink(String link) {
        addValue("url", link);
    }
    @Override
    public int getCoverFallbackResource(Context context) {
        return Application.getResourceHelper().getStreamCoverFallback();
    }

    @Override
    public StreamType type() {
        return StreamType.LIVE;
    }

    @Override
    public String getLink() {
        return Application.getInstance().getStreamURLDependingOnConnectivity(this);
    }

    @Override
    public String dataKey() {
        return "playlist";
    }

    @Override
    public boolean play(Context context) {
        if(!isPlaying()) {

            // DAB is used only when both hold: a channel is available and the stored preference,
            // which defaults to false, is on. The Player is given this object so it tracks the
            // current stream, but its notification is hidden while DAB plays.
            if(Application.getDABPlayer().isChannelAvailable() && ZPreferences.with(context).getBoolean(context.getString(R.string.setting_key_preferDABStream), false))
            {
                Player.getInstance().setDataObject(context, this);
                Player.getInstance().notification().hide();
                Application.getDABPlayer().togglePlay(true);
                return true;
            }

            if (Internet.isConnected(context)) {
                if(context instanceof MainActivity)
                {
                    MainActivity activity = (MainActivity)context;

                    // Casting hands the Player's data object to the activity and returns false,
                    // because the local player was not started.
                    if(activity.isCastConnect())
                    {
                        Player.getInstance().setDataObject(context, this);
                        activity.playThroughCast(Player.getInstance().dataObject(), false, true);
                        return false;
                    }
                    else
                    {
                        Player.getInstance().setDataObject(context, this).play();
                    }
                }
                else
                {
                    Player.getInstance().setDataObject(context, this).play();
                }
                return true;
            } else {
                // Showing a dialog can fail when the context is not an activity, so the failure is
                // only logged.
                try {
                    DialogHelper.showInfoDialog(context, R.style.AlertDialogCustom
                            , context.getResources().getString(R.string.dialog_title_note)
                            , context.getResources().getString(R.string.dialog_message_no_internet_available));
                }catch (Exception e){
                    android.util.Log.w(TAG, "No internet but can not show dialog because context provided is not from activity");
                }
                return false;
            }
        }
        return false;
    }
    /**
     * Has an effect only while this stream is playing. It stops and then plays again, so a source
     * change can take effect.
     */
    public void restart(Context context) {
        if(isPlaying())
        {
            stop();
            play(context);
        }
    }

    public void stop() {
        Player.getInstance().stop();
        // DAB is stopped only when it is supported and actually playing, and the Player
        // notification is hidden in that case.
        if(Application.getDABPlayer().isSupported() && Application.getDABPlayer().isPlaying())
        {
            Player.getInstance().notification().hide();
            Application.getDABPlayer().togglePlay(false);
        }
    }

    @Override
    public int getPlayerBackgroundImageRessource() {
        if(getName() != null)
        {
            android.util.Log.d(TAG, "getPlayerBackgroundImageRessource: " + Application.getInstance().getResources());
            // Builds the drawable name from the stream name, lowercased with spaces removed, so
            // "Radio One" becomes "bg_player_radioone". getIdentifier returns 0 when no such
            // drawable exists. The fallback cover is used only when there is no name.
            return Application.getInstance().getResources().getIdentifier("bg_player_" + getName().toLowerCase().replace(" ", ""), "drawable", Application.getInstance().getPackageName());
        }
        return Application.getResourceHelper().getStreamCoverFallback();
    }

    public String getMainTitle() {
        return Application.getInstance().getResources().getString(R.string.listenIn);
    }

    public String getMainSubtitle() {
        return "";
    }

    @Override
    public BaseDataObject parent() {
        return null;
    }
}
