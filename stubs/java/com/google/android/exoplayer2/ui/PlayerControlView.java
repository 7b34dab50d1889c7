// Stand-in for ExoPlayer's PlayerControlView: a frame bound to a player (it shows no controls).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerControlView extends FrameLayout {
	private Player player;

	public PlayerControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPlayer(Player player) {
		this.player = player;
	}
}
