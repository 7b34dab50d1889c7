package com.pelrivo.android.paloma.library.util;

/**
 * Told by AudioRecordHelper when recording or playback starts and stops; always on the main
 * thread.
 */
public interface AudioRecordListener {

	void onRecorderStarted();

	void onRecorderStopped();

	void onPlayerStarted();

	void onPlayerStopped();
}
