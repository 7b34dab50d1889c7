package com.pelrivo.android.paloma.library.util;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Records one audio file from the microphone (AAC in MPEG-4) and plays it back. The listeners
 * are told on the main thread.
 */
public class AudioRecordHelper {

	private static final String TAG = AudioRecordHelper.class.getSimpleName();

	public enum AudioState {
		Idle,
		Recording,
		Playing
	}

	private final String filePath;
	private final List<AudioRecordListener> listeners = new ArrayList<AudioRecordListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private AudioState audioState = AudioState.Idle;
	private MediaRecorder recorder;
	private MediaPlayer player;
	private long recordingStart;
	private long recordingTime;

	/**
	 * @param filePath the file to record to or to play
	 */
	public AudioRecordHelper(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * A new file name in the folder below the external storage, which is created if needed.
	 *
	 * @return null when the folder can't be created
	 */
	public static File createAudioFileName(String folder, String prefix) {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			Log.w(TAG, "can't create " + dir);
			return null;
		}
		return new File(dir, prefix + System.currentTimeMillis() + ".m4a");
	}

	/**
	 * @param millis a time in milliseconds
	 * @return minutes and seconds, e.g. "1:05"
	 */
	public static String getFormattedTime(long millis) {
		long seconds = millis / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	public void addListener(AudioRecordListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(AudioRecordListener listener) {
		listeners.remove(listener);
	}

	public String getFileName() {
		return filePath;
	}

	public AudioState getAudioState() {
		return audioState;
	}

	/**
	 * @return milliseconds recorded: so far while recording, else of the last recording
	 */
	public long getRecordingTime() {
		if (audioState == AudioState.Recording)
			return System.currentTimeMillis() - recordingStart;
		return recordingTime;
	}

	/**
	 * @return the length of the file in milliseconds, 0 when it can't be read
	 */
	public long getAudioDuration() {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (RuntimeException e) {
			Log.w(TAG, "no duration for " + filePath + ": " + e);
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				Log.w(TAG, e);
			}
		}
	}

	public void startRecording() {
		if (audioState != AudioState.Idle)
			return;
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(filePath);
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			Log.w(TAG, "can't record to " + filePath + ": " + e);
			recorder.release();
			recorder = null;
			return;
		}
		recordingStart = System.currentTimeMillis();
		audioState = AudioState.Recording;
		notifyListeners(AudioState.Recording, true);
	}

	public void stopRecording() {
		if (audioState != AudioState.Recording)
			return;
		recordingTime = System.currentTimeMillis() - recordingStart;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stopped right after the start: the file holds no audio
			Log.w(TAG, "recording ended without audio: " + e);
		}
		recorder.release();
		recorder = null;
		audioState = AudioState.Idle;
		notifyListeners(AudioState.Recording, false);
	}

	public void startPlaying() {
		if (audioState != AudioState.Idle)
			return;
		player = new MediaPlayer();
		try {
			player.setDataSource(filePath);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlaying();
				}
			});
			player.prepare();
			player.start();
		} catch (IOException | RuntimeException e) {
			Log.w(TAG, "can't play " + filePath + ": " + e);
			player.release();
			player = null;
			return;
		}
		audioState = AudioState.Playing;
		notifyListeners(AudioState.Playing, true);
	}

	public void stopPlaying() {
		if (audioState != AudioState.Playing)
			return;
		try {
			player.stop();
		} catch (IllegalStateException e) {
			Log.w(TAG, e);
		}
		player.release();
		player = null;
		audioState = AudioState.Idle;
		notifyListeners(AudioState.Playing, false);
	}

	/**
	 * Calls the listeners at once on the main thread, or posts the call there.
	 */
	private void notifyListeners(final AudioState what, final boolean started) {
		Runnable call = new Runnable() {
			@Override
			public void run() {
				for (AudioRecordListener listener : new ArrayList<AudioRecordListener>(listeners)) {
					if (what == AudioState.Recording && started)
						listener.onRecorderStarted();
					else if (what == AudioState.Recording)
						listener.onRecorderStopped();
					else if (started)
						listener.onPlayerStarted();
					else
						listener.onPlayerStopped();
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper())
			call.run();
		else
			mainHandler.post(call);
	}
}
