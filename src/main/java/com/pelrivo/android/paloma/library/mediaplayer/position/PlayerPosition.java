package com.pelrivo.android.paloma.library.mediaplayer.position;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrivo.android.paloma.library.mediaplayer.Player;

import java.util.Locale;

/**
 * The playing position of one seekable item, in seconds, shown on a seek bar with the elapsed
 * time on its left and the remaining time on its right. While started it follows the player
 * every second; dragging the seek bar seeks the player.
 */
public class PlayerPosition {

    private static final long TICK_MILLIS = 1000;
    private static final SparseArray<PlayerPosition> positions = new SparseArray<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int max;
    private int position;
    private boolean running;
    private SeekBar seekBar;
    private TextView elapsedText;
    private TextView remainingText;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            position = (int) (Player.getInstance().getPosition() / 1000L);
            show();
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    private PlayerPosition() {
    }

    /**
     * The same object for the same id, so calls made one after the other act on one position.
     */
    public static PlayerPosition with(Context context, int id) {
        PlayerPosition playerPosition = positions.get(id);
        if (playerPosition == null) {
            playerPosition = new PlayerPosition();
            positions.put(id, playerPosition);
        }
        return playerPosition;
    }

    public PlayerPosition setMax(int seconds) {
        max = seconds;
        show();
        return this;
    }

    public PlayerPosition setPosition(int seconds) {
        position = seconds;
        show();
        return this;
    }

    /**
     * Moves the position by the given seconds, within 0 and the duration.
     */
    public PlayerPosition seek(int deltaSeconds) {
        return setPosition(Math.max(0, Math.min(max, position + deltaSeconds)));
    }

    public void start() {
        if (!running) {
            running = true;
            handler.postDelayed(tick, TICK_MILLIS);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /**
     * Shows this position on the seek bar. A seek bar shows one position at a time, so another
     * position that showed on it lets it go.
     */
    public void setSeekBar(SeekBar seekBar, TextView elapsedText, TextView remainingText) {
        for (int i = 0; i < positions.size(); i++) {
            PlayerPosition other = positions.valueAt(i);
            if (other != this && other.seekBar == seekBar) {
                other.seekBar = null;
                other.elapsedText = null;
                other.remainingText = null;
            }
        }
        this.seekBar = seekBar;
        this.elapsedText = elapsedText;
        this.remainingText = remainingText;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                handler.removeCallbacks(tick);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                position = bar.getProgress();
                Player.getInstance().seekTo(position);
                show();
                if (running) {
                    handler.postDelayed(tick, TICK_MILLIS);
                }
            }
        });
        show();
    }

    private void show() {
        if (seekBar == null) {
            return;
        }
        seekBar.setMax(max);
        seekBar.setProgress(position);
        if (elapsedText != null) {
            elapsedText.setText(format(position));
        }
        if (remainingText != null) {
            remainingText.setText("-" + format(Math.max(0, max - position)));
        }
    }

    private static String format(int seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
