// Stand-in for ExoPlayer's PlayerView: a frame for a player's video, with an overlay frame for ads (nothing is rendered here).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
	private final FrameLayout overlayFrameLayout;
	private Player player;

	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		overlayFrameLayout = new FrameLayout(context);
		addView(overlayFrameLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setPlayer(Player player) {
		this.player = player;
	}

	public FrameLayout getOverlayFrameLayout() {
		return overlayFrameLayout;
	}
}
