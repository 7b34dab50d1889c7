/*
 * Each scroll change reschedules a delayed check; once no change arrives for the delay, the
 * listener hears the resting position once.
 */
package com.pelrivo.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that reports its scrolling and when it stops.
 */
public class ConfigurableHorizontalScrollView extends HorizontalScrollView {
	/** the scroll counts as stopped after this time without change */
	private static final int STOP_DELAY_MS = 100;

	public interface ConfigurableHorizontalScrollViewListener {
		void onScrollStopped(int x, int y, int oldy);

		void onScrollChanged(ConfigurableHorizontalScrollView view, int x, int y, int oldx, int oldy);
	}

	private ConfigurableHorizontalScrollViewListener listener = null;
	/**
	 * Keeps the oldy of the last change, which the stop report passes on.
	 */
	private int lastOldY = 0;

	private final Runnable stopCheck = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				// The position is read when the check fires.
				listener.onScrollStopped(getScrollX(), getScrollY(), lastOldY);
			}
		}
	};

	public ConfigurableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setConfigurableHorizontalScrollViewListener(ConfigurableHorizontalScrollViewListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		lastOldY = oldy;
		if (listener != null) {
			listener.onScrollChanged(this, x, y, oldx, oldy);
		}
		// Removing first keeps one pending check, so a stream of changes reports a single stop 100
		// ms after the last one.
		removeCallbacks(stopCheck);
		postDelayed(stopCheck, STOP_DELAY_MS);
	}
}
