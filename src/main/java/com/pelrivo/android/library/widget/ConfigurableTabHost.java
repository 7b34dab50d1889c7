package com.pelrivo.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * The tab host of the main screen, inflated as {@code @android:id/tabhost}.
 */
public class ConfigurableTabHost extends TabHost {

	public ConfigurableTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param contentless true for a tab with no fragments of its own; its content comes from the
	 *                    spec's content factory like any other tab's
	 */
	public void addTab(TabSpec tabSpec, boolean contentless) {
		super.addTab(tabSpec);
	}

	/**
	 * @return false: a tap on the current tab does not report the tab change again
	 */
	public boolean isReclickable() {
		return false;
	}
}
