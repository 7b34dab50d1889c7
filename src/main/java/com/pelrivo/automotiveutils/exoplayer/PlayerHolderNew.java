/*
 * Plays live audio streams with one ExoPlayer instance and mirrors its state into an Android
 * MediaSession. Callers create the player, start a channel, then pause, resume, stop or release
 * it. ExoPlayer callbacks map player states to framework PlaybackState values, and while playing a
 * handler loop republishes the position every second. Stream titles that arrive as ICY metadata
 * are split into artist and song and passed to StreamGenerator. This holder is registered with
 * StreamGenerator as its StreamListener.Stream, and those two callbacks switch the session
 * metadata to the channel's title layout.
 */
package com.pelrivo.automotiveutils.exoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.pelrivo.automotiveutils.autolisting.StreamGenerator;
import com.pelrivo.automotiveutils.interfaces.StreamListener;
import com.pelrivo.automotiveutils.models.ChannelModel;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import saschpe.exoplayer2.ext.icy.IcyHttpDataSource;
import saschpe.exoplayer2.ext.icy.IcyHttpDataSourceFactory;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class PlayerHolderNew implements Player.EventListener, StreamListener.Stream {
    // Android Context
    private Context context;
    // Android Media Session
    private MediaSession mediaSession;
    // Exoplayer is the instance for the player
    private SimpleExoPlayer player = null;
    // Stream Link Generator
    private StreamGenerator streamGenerator;

    /**
     * Holds the last framework PlaybackState constant that setPlayerState published, not an
     * ExoPlayer state, so positionUpdater can republish the same state with a fresh position.
     */
    private int playbackState;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this holder, so
     * positionUpdater runs on that thread.
     */
    private android.os.Handler handler = new android.os.Handler();
    /**
     * Reposts itself every 1000 ms. setPlayerState starts it on PLAYING and stops it on PAUSED or
     * STOPPED, and releasePlayer also stops it, so it keeps running through BUFFERING, ERROR and
     * NONE.
     */
    private Runnable positionUpdater =  new Runnable() {
        @Override
        @SuppressLint("NewApi")
        public void run() {
            long currentPosition = player.getCurrentPosition();
            setPlaybackState(playbackState, currentPosition);
            // set here to update UI with current position
            Log.d("ert", String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(currentPosition),
                    TimeUnit.MILLISECONDS.toSeconds(currentPosition) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition))));
            handler.postDelayed(this, 1000);
        }
    };
    private StreamListener.Notify notifyListener;
    private ChannelModel channel;

    /**
     * The player is not built here; createPlayer must run before startPlaying, or startPlaying
     * updates the metadata but prepares nothing.
     */
    public PlayerHolderNew(Context context, MediaSession mediaSession, StreamListener.Notify notifyListener) {
        this.context = context;
        this.mediaSession = mediaSession;
        streamGenerator = new StreamGenerator(this);
        this.notifyListener = notifyListener;
    }

    private void setPlaybackState(int state, long currentPosition) {
        // Speed 0 tells controllers not to extrapolate the position, so it only advances when the
        // updater republishes it. The same three actions are advertised in every state.
        mediaSession.setPlaybackState(new PlaybackState.Builder().setState( state, currentPosition , 0)
        .setActions(PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS).build());
    }

    /**
     * The state is published with position 0 first. On PLAYING, the pending updater is removed
     * before it is reposted, so only one one-second chain exists, and the zero delay soon replaces
     * position 0 with the real one.
     */
    private void setPlayerState(int state) {
        playbackState = state;
        setPlaybackState(state, 0);
        if (state == PlaybackState.STATE_PLAYING) {
            handler.removeCallbacks(positionUpdater);
            handler.postDelayed(positionUpdater, 0);
        }
        if (playbackState == PlaybackState.STATE_PAUSED ||
                playbackState == PlaybackState.STATE_STOPPED) {
            handler.removeCallbacks(positionUpdater);
        }
    }

    /**
     * Does nothing without a player; otherwise the playWhenReady change comes back through
     * onPlayerStateChanged as PLAYING once the player is ready.
     */
    public void continuePlaying() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Publishes STOPPED before the player exists, then subscribes this holder to the new player's
     * events.
     */
    public void createPlayer() {
        setPlayerState(PlaybackState.STATE_STOPPED);
        player = ExoPlayerFactory.newSimpleInstance(context,
                new DefaultTrackSelector());
        // Add Listener
        player.addListener(this);
    }

    /**
     * Both generator callbacks use the title layout (isUrl true), whether the album lookup
     * succeeded or failed.
     */
    @Override
    public void onFailureFetchAlbumInfo(ChannelModel channel) {
        updateMediaMetadata(channel, true);
    }

    @Override
    public void onFetchUrl(ChannelModel channel) {
        updateMediaMetadata(channel, true);
    }

    /**
     * Loading activity only re-publishes the state derived from the player's own state and
     * playWhenReady.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        onPlayerStateChanged(player.getPlayWhenReady(), player.getPlaybackState());
    }

    /**
     * Publishing ERROR does not cancel the position updater. The metadata falls back to the artist
     * and genre layout for the channel last passed to startPlaying.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        setPlayerState(PlaybackState.STATE_ERROR);
        updateMediaMetadata(channel, false);
    }

    /**
     * Example: READY with playWhenReady false maps to PAUSED, and IDLE (for instance after
     * stopPlaying) also maps to PAUSED. The else branch is reached only for a value outside the
     * four ExoPlayer states.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_READY) {
            if (playWhenReady) {
                setPlayerState(PlaybackState.STATE_PLAYING);
            } else {
                setPlayerState(PlaybackState.STATE_PAUSED);
            }
        } else if (playbackState == Player.STATE_BUFFERING){
            setPlayerState(PlaybackState.STATE_BUFFERING);
        } else if (playbackState == Player.STATE_ENDED) {
            setPlayerState(PlaybackState.STATE_STOPPED);
        } else if (playbackState == Player.STATE_IDLE) {
            setPlayerState(PlaybackState.STATE_PAUSED);
        } else {
            setPlayerState(PlaybackState.STATE_NONE);
        }
    }

    @Override
    public void onSeekProcessed() {
        Log.d("onseek", "yes");
    }

    public void pausePlaying() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * STOPPED is published even when there is no player, so a second call only republishes that
     * state.
     */
    public void releasePlayer() {
        setPlayerState(PlaybackState.STATE_STOPPED);
        // Release player to conserve CPU and Battery
        if (player != null) {
            // remove listener to prevent memory leaks
            player.removeListener(this);
            player.release();
            player = null;
            // remove handler for update position
            handler.removeCallbacks(positionUpdater);
        }
    }

    /**
     * A null channel is ignored completely. Otherwise the channel is remembered for onPlayerError,
     * and the artist and genre metadata are published before the stream is prepared.
     */
    public void startPlaying(ChannelModel channel, String channelNumber) {
        if (channel != null) {
            this.channel = channel;
            // Set the content = stream url of the channel.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .build();
            final IcyHttpDataSourceFactory icyHttpDataSourceFactory = new IcyHttpDataSourceFactory.Builder(httpClient)
                    .setIcyHeadersListener(icyHeaders -> {

                    })
                    .setIcyMetadataChangeListener(icyMetadata -> {
                        // Fetch album details if available
                        updateAlbumDetail(channel, channelNumber, icyMetadata);
                    })
                    .build();
            // Update media metadata with channel detail
            updateMediaMetadata(this.channel, false);
            // DefaultDataSourceFactory sends network URIs to the ICY factory, which uses the
            // OkHttp client and strips the in-stream metadata.
            DefaultDataSourceFactory factoryA = new DefaultDataSourceFactory(context, null, icyHttpDataSourceFactory);
            // Builds a progressive source with the default extractors, which suits continuous
            // audio streams rather than segmented manifests.
            ExtractorMediaSource m = new ExtractorMediaSource.Factory(factoryA)
                    .setExtractorsFactory(new DefaultExtractorsFactory())
                    .createMediaSource(Uri.parse(channel.getUrl()));
            if (player != null) {
                // Prepare player first
                player.prepare(m);
                // Start playing
                player.setPlayWhenReady(true);
            }
        }
    }

    public void stopPlaying() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * These remaining listener callbacks are left empty, so parameter, discontinuity, repeat,
     * shuffle, timeline and track changes do not touch the session.
     */
    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    /**
     * Example: "Artist - Song - Live" splits at the first hyphen only into "Artist" and "Song -
     * Live" after trimming; a title with no hyphen returns early.
     */
    private void updateAlbumDetail(ChannelModel channel, String channelNumber, IcyHttpDataSource.IcyMetadata icyMetadata) {
        String title = (String) icyMetadata.getMetadata().get("StreamTitle");
        String[] parts = title.split("-", 2);
        // Titles without an "artist - song" separator carry no album details
        if (parts.length < 2) {
            return;
        }
        streamGenerator.generateAlbumDetail(context, parts[0].trim(), parts[1].trim(),
                channel, channelNumber);
    }

    /**
     * The two layouts differ: with isUrl the channel's title and artist are shown; otherwise artist
     * and genre are shown. Duration is always -1.
     */
    private void updateMediaMetadata(ChannelModel channel, boolean isUrl) {
        if (!isUrl) {
            // Here the genre fills the title key, so controllers show it as the headline until a
            // generator callback publishes the channel title.
            mediaSession.setMetadata(new MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_ARTIST, channel.getArtist())
                    .putString(MediaMetadata.METADATA_KEY_TITLE, channel.getGenre())
                    .putLong(MediaMetadata.METADATA_KEY_DURATION, -1)
                    .putString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI, channel.getImageUrl())
                    .build());
        }
        if (isUrl) {
            mediaSession.setMetadata(new MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_ARTIST, channel.getArtist())
                    .putString(MediaMetadata.METADATA_KEY_TITLE, channel.getTitle())
                    .putLong(MediaMetadata.METADATA_KEY_DURATION, -1)
                    .putString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI, channel.getImageUrl())
                    .build());
        }
    }
}
