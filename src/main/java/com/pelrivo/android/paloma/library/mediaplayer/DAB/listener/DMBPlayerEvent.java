package com.pelrivo.android.paloma.library.mediaplayer.DAB.listener;

/**
 * Reports the playback of the DAB channel: preparing, started, stopped or failed.
 */
public interface DMBPlayerEvent {

	void onDABError();

	void onDABPrepare(boolean preparing);

	void onDABStart();

	void onDABStop();

}
