package com.pelrivo.android.library.widget;

import android.view.View;

import java.util.Map;

/**
 * Builds the indicator views of the tabs and tells their size.
 */
public interface IIndicatorFactory {

	/**
	 * @return the tab's indicator, or null for an empty one
	 */
	View getIndicatorView(Map<String, Object> options);

	int getTabHeight();

	int getTabWidth();
}
