// Stand-in for com.konsole.caster's cast player: with no cast device connected it never plays.
package com.konsole.caster;

public final class CasterPlayer {
	CasterPlayer() {
	}

	public void loadMediaAndPlay(MediaData mediaData, boolean autoPlay) {
	}

	public boolean isPlaying() {
		return false;
	}

	public void pause() {
	}
}
