// Stand-in for com.konsole.caster's cast player on the one cast device: it keeps the MediaData it is given and reports playing and paused; nothing is sent to the device.
package com.konsole.caster;

public final class CasterPlayer {
	Caster.OnCastSessionStateChanged onCastSessionStateChanged;
	private MediaData mediaData;
	private boolean playing;

	CasterPlayer() {
	}

	/** Keeps the media; with autoPlay it plays at once, reported as a session that began and plays. */
	public void loadMediaAndPlay(MediaData mediaData, boolean autoPlay) {
		this.mediaData = mediaData;
		playing = autoPlay;
		if (autoPlay) {
			onCastSessionStateChanged.onCastSessionBegan();
			onCastSessionStateChanged.onCastSessionPlaying();
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	/** Stops playing, reported as a paused session. */
	public void pause() {
		playing = false;
		onCastSessionStateChanged.onCastSessionPaused();
	}
}
