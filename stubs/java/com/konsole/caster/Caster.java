// Stand-in for com.konsole.caster's Caster with one cast device (a device, not rebuilt), always there: its route button shows, a tap connects to it and the next tap disconnects; nothing is sent anywhere.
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
	private boolean connected;

	private Caster() {
	}

	public static Caster create(Activity activity) {
		return new Caster();
	}

	/** The cast device is always there, so the button shows, whatever the flag; a tap connects to it, the next tap disconnects. */
	public void setupMediaRouteButton(MediaRouteButton mediaRouteButton, boolean flag) {
		mediaRouteButton.setVisibility(View.VISIBLE);
		mediaRouteButton.setOnClickListener(view -> {
			connected = !connected;
			if (connected) {
				onConnectChangeListener.onConnected();
			} else {
				onConnectChangeListener.onDisconnected();
			}
		});
	}

	public void setOnConnectChangeListener(OnConnectChangeListener listener) {
		onConnectChangeListener = listener;
	}

	public void setOnCastSessionStateChanged(OnCastSessionStateChanged listener) {
		player.onCastSessionStateChanged = listener;
	}

	public CasterPlayer getPlayer() {
		return player;
	}
}
