// Stand-in for ExoPlayer's DefaultDrmSessionEventListener: DRM session events (no DRM media plays here, so none is sent).
package com.google.android.exoplayer2.drm;

public interface DefaultDrmSessionEventListener {
	void onDrmKeysLoaded();

	void onDrmSessionManagerError(Exception e);

	void onDrmKeysRestored();

	void onDrmKeysRemoved();
}
