package com.pelrivo.android.paloma.library.mediaplayer.DAB.listener;

/**
 * Reports the search for the app's DAB channel: found, lost, not found, and the scan's progress.
 */
public interface ChannelListener {

	void onChannelFound();

	void onChannelLost();

	void onChannelNotFound();

	void onChannelScanProgressChanged(boolean isScanning, int progress);

}
