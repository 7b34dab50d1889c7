// Stand-in for the app's page-view tracking (an analytics service): it logs the viewed tab while the user allows tracking.
package com.pelrivo.android.paloma.library.util;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.pelrivo.android.library.util.SettingsHelper;

/**
 * Counts the views of the app's tabs, only while the setting ENABLE_TRACKING is on.
 */
public class TrackingHelper {

	private static final String TAG = TrackingHelper.class.getSimpleName();

	private final Application application;

	public TrackingHelper(Application application) {
		this.application = application;
	}

	/**
	 * @param tabTag the tag of the tab that is shown
	 */
	public void track(Context context, String tabTag) {
		if (SettingsHelper.getBoolean(application, "ENABLE_TRACKING", false))
			Log.i(TAG, "view of tab " + tabTag);
	}
}
