// Stand-in for com.konsole.caster's Caster: the cast device is not rebuilt, so no device is ever found or connected and the listeners are never called.
package com.konsole.caster;

import android.app.Activity;
import android.support.v7.app.MediaRouteButton;
import android.view.View;

public final class Caster {
	public interface OnConnectChangeListener {
		void onConnected();

		void onDisconnected();
	}

	public interface OnCastSessionStateChanged {
		void onCastSessionBegan();

		void onCastSessionFinished();

		void onCastSessionPaused();

		void onCastSessionPlaying();
	}

	private final CasterPlayer player = new CasterPlayer();
	private OnConnectChangeListener onConnectChangeListener;
	private OnCastSessionStateChanged onCastSessionStateChanged;

	private Caster() {
	}

	public static Caster create(Activity activity) {
		return new Caster();
	}

	/** No cast device is ever found, so the button stays hidden, whatever the flag. */
	public void setupMediaRouteButton(MediaRouteButton mediaRouteButton, boolean flag) {
		mediaRouteButton.setVisibility(View.GONE);
	}

	public void setOnConnectChangeListener(OnConnectChangeListener listener) {
		onConnectChangeListener = listener;
	}

	public void setOnCastSessionStateChanged(OnCastSessionStateChanged listener) {
		onCastSessionStateChanged = listener;
	}

	public CasterPlayer getPlayer() {
		return player;
	}
}
