// Stand-in for ExoPlayer's VideoListener: video size and first-frame events.
package com.google.android.exoplayer2.video;

public interface VideoListener {
	void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

	void onSurfaceSizeChanged(int width, int height);

	void onRenderedFirstFrame();
}
