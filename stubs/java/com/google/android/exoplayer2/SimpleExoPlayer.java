// Stand-in for ExoPlayer's SimpleExoPlayer: plays through android.media.MediaPlayer and reports its states and errors to the listeners.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The player moves IDLE -> BUFFERING (prepare) -> READY (MediaPlayer prepared) -> ENDED (played to
 * the end); stop and errors lead back to IDLE. Listeners hear of every change of the state or of
 * playWhenReady, on the main looper.
 */
public class SimpleExoPlayer implements Player {
	private final Context context;
	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
	private final CopyOnWriteArraySet<VideoListener> videoListeners = new CopyOnWriteArraySet<>();

	private int state = STATE_IDLE;
	private boolean playWhenReady;
	private boolean loading;
	/** True while the MediaPlayer is prepared, started, paused or completed. */
	private boolean prepared;
	/** The position to seek to once prepared, or the one kept after stop, in milliseconds. */
	private long position;
	private float volume = 1f;
	private Uri uri;
	private DataSource dataSource;
	/** Counts the prepared media, so an error posted for an earlier one is dropped. */
	private int generation;

	SimpleExoPlayer(Context context) {
		this.context = context;
		mediaPlayer.setOnPreparedListener(mp -> onPrepared());
		mediaPlayer.setOnErrorListener((mp, what, extra) -> onError(what, extra));
		mediaPlayer.setOnCompletionListener(mp -> {
			position = mediaPlayer.getCurrentPosition();
			setLoading(false);
			setState(STATE_ENDED);
		});
		mediaPlayer.setOnInfoListener((mp, what, extra) -> onInfo(what));
		mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
			if (percent >= 100) {
				setLoading(false);
			}
		});
		mediaPlayer.setOnSeekCompleteListener(mp -> {
			for (Player.EventListener listener : listeners) {
				listener.onSeekProcessed();
			}
		});
		mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
			for (VideoListener listener : videoListeners) {
				listener.onVideoSizeChanged(width, height, 0, 1f);
			}
		});
	}

	public void addListener(Player.EventListener listener) {
		listeners.add(listener);
	}

	public void removeListener(Player.EventListener listener) {
		listeners.remove(listener);
	}

	public void addVideoListener(VideoListener listener) {
		videoListeners.add(listener);
	}

	public int getPlaybackState() {
		return state;
	}

	public boolean getPlayWhenReady() {
		return playWhenReady;
	}

	/** Plays as soon as the player is READY, or pauses it. */
	public void setPlayWhenReady(boolean playWhenReady) {
		if (this.playWhenReady == playWhenReady) {
			return;
		}
		this.playWhenReady = playWhenReady;
		if (prepared && state != STATE_ENDED) {
			if (playWhenReady) {
				mediaPlayer.start();
			} else if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		}
		notifyState();
	}

	/**
	 * Loads the media from its start: BUFFERING now, READY once MediaPlayer has prepared it. A
	 * failure comes to the listeners' onPlayerError, with an HttpDataSourceException as the cause
	 * when an http(s) stream could not be opened or read.
	 */
	public void prepare(MediaSource mediaSource) {
		reset();
		position = 0;
		uri = mediaSource.getUri();
		dataSource = mediaSource.getDataSourceFactory().createDataSource();
		setState(STATE_BUFFERING);
		setLoading(true);
		try {
			Map<String, String> headers = dataSource.open(uri);
			mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.build());
			mediaPlayer.setDataSource(context, uri, headers);
			mediaPlayer.prepareAsync();
		} catch (IOException | RuntimeException e) {
			// ExoPlayer reports errors after prepare has returned, and so does this.
			final int failed = generation;
			final IOException cause = e instanceof IOException ? (IOException) e : new IOException(e);
			handler.post(() -> {
				if (failed == generation) {
					fail(isHttp() ? new HttpDataSource.HttpDataSourceException(cause,
							HttpDataSource.HttpDataSourceException.TYPE_OPEN) : cause);
				}
			});
		}
	}

	/** Stops playback and drops the media; the player is IDLE at once. */
	public void stop() {
		if (prepared) {
			position = mediaPlayer.getCurrentPosition();
		}
		reset();
		setLoading(false);
		setState(STATE_IDLE);
	}

	/** Frees the MediaPlayer; the player can't be used afterwards. */
	public void release() {
		reset();
		mediaPlayer.release();
		listeners.clear();
		videoListeners.clear();
	}

	public void seekTo(long positionMs) {
		position = Math.max(0, positionMs);
		if (prepared) {
			mediaPlayer.seekTo((int) position);
		}
	}

	public long getCurrentPosition() {
		return prepared ? mediaPlayer.getCurrentPosition() : position;
	}

	/** The media's duration in milliseconds, or C.TIME_UNSET while unknown (as for live streams). */
	public long getDuration() {
		int duration = prepared ? mediaPlayer.getDuration() : 0;
		return duration > 0 ? duration : C.TIME_UNSET;
	}

	public void setVolume(float volume) {
		this.volume = volume;
		if (prepared) {
			mediaPlayer.setVolume(volume, volume);
		}
	}

	public float getVolume() {
		return volume;
	}

	private void onPrepared() {
		prepared = true;
		mediaPlayer.setVolume(volume, volume);
		if (position > 0) {
			mediaPlayer.seekTo((int) position);
		}
		if (playWhenReady) {
			mediaPlayer.start();
		}
		setState(STATE_READY);
	}

	private boolean onInfo(int what) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && state == STATE_READY) {
			setState(STATE_BUFFERING);
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && prepared && state == STATE_BUFFERING) {
			setState(STATE_READY);
		} else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
			for (VideoListener listener : videoListeners) {
				listener.onRenderedFirstFrame();
			}
		}
		return false;
	}

	private boolean onError(int what, int extra) {
		IOException cause = new IOException("MediaPlayer error " + what + ", " + extra);
		// Unsupported or malformed media is no network failure; anything else on an http(s) stream
		// is, before the media was prepared (open) or after (read).
		if (isHttp() && extra != MediaPlayer.MEDIA_ERROR_UNSUPPORTED && extra != MediaPlayer.MEDIA_ERROR_MALFORMED) {
			cause = new HttpDataSource.HttpDataSourceException(cause, prepared
					? HttpDataSource.HttpDataSourceException.TYPE_READ
					: HttpDataSource.HttpDataSourceException.TYPE_OPEN);
		}
		if (prepared) {
			position = mediaPlayer.getCurrentPosition();
		}
		fail(cause);
		return true;
	}

	private void fail(IOException cause) {
		reset();
		setLoading(false);
		setState(STATE_IDLE);
		ExoPlaybackException error = new ExoPlaybackException(cause);
		for (Player.EventListener listener : listeners) {
			listener.onPlayerError(error);
		}
	}

	private boolean isHttp() {
		String scheme = uri == null ? null : uri.getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/** Brings the MediaPlayer back to its idle state and closes the data source. */
	private void reset() {
		generation++;
		prepared = false;
		mediaPlayer.reset();
		if (dataSource != null) {
			dataSource.close();
			dataSource = null;
		}
	}

	private void setState(int state) {
		if (this.state != state) {
			this.state = state;
			notifyState();
		}
	}

	private void notifyState() {
		// A listener may change the player while it is told, so each one hears the same values.
		boolean playWhenReady = this.playWhenReady;
		int state = this.state;
		for (Player.EventListener listener : listeners) {
			listener.onPlayerStateChanged(playWhenReady, state);
		}
	}

	private void setLoading(boolean loading) {
		if (this.loading != loading) {
			this.loading = loading;
			for (Player.EventListener listener : listeners) {
				listener.onLoadingChanged(loading);
			}
		}
	}
}
