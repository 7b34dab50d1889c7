// Stand-in for Google IMA's VideoAdPlayer: only the callback that tells of an ad's playback.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
	interface VideoAdPlayerCallback {
		void onPlay();

		void onVolumeChanged(int percentage);

		void onPause();

		void onLoaded();

		void onResume();

		void onEnded();

		void onError();

		void onBuffering();
	}
}
