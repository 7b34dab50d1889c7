package com.pelrivo.android.paloma.library.data.task;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrivo.android.paloma.library.server.response.ActiveSongResponse;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang.StringUtils;

/**
 * Loads the now-playing feed: a JSON object that holds, under each stream's key (k1), the song on
 * air as {"t": title, "a": artist, "c": cover URL, "dt": time}. The listener is called on the main
 * thread with the entries by stream key, or with null when the feed could not be loaded.
 */
public class UpdateStreamsInfoTask extends AsyncTask<Void, Void, Map<String, UpdateStreamsInfoTask.PlaylistEntry>> {

    private static final String TAG = UpdateStreamsInfoTask.class.getSimpleName();
    private static final OkHttpClient client = new OkHttpClient();

    private final String url;
    private final OnStreamInfoUpdatedListener listener;

    public interface OnStreamInfoUpdatedListener {
        void onPlaylistLoaded(Map<String, PlaylistEntry> map);
    }

    /**
     * The song on air on one stream. Missing values are empty strings, never null.
     */
    public static class PlaylistEntry {
        public String title;
        public String artist;
        public String coverURL;
    }

    public UpdateStreamsInfoTask(String url, OnStreamInfoUpdatedListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected Map<String, PlaylistEntry> doInBackground(Void... params) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                Log.w(TAG, "now playing feed answered " + response.code());
                return null;
            }
            Map<String, ActiveSongResponse> songs = new Gson().fromJson(response.body().string(),
                    new TypeToken<Map<String, ActiveSongResponse>>() { }.getType());
            if (songs == null) {
                return null;
            }
            Map<String, PlaylistEntry> map = new HashMap<>();
            for (Map.Entry<String, ActiveSongResponse> song : songs.entrySet()) {
                PlaylistEntry entry = new PlaylistEntry();
                entry.title = StringUtils.defaultString(song.getValue().getTitle());
                entry.artist = StringUtils.defaultString(song.getValue().getArtist());
                entry.coverURL = StringUtils.defaultString(song.getValue().getCover());
                map.put(song.getKey(), entry);
            }
            return map;
        } catch (Exception e) {
            Log.w(TAG, "can't load the now playing feed " + url, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Map<String, PlaylistEntry> map) {
        listener.onPlaylistLoaded(map);
    }
}
