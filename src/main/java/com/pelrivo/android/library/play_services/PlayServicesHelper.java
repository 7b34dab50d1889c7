package com.pelrivo.android.library.play_services;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.pelrivo.android.library.util.Log;

/**
 * Checks for usable Google Play services.
 */
public class PlayServicesHelper {
	private static final String TAG = PlayServicesHelper.class.getSimpleName();

	/**
	 * @param activity accepted for the callers' form; no dialog is shown
	 * @return whether Play services are available
	 */
	public static boolean checkPlayServices(Context context, Activity activity) {
		int result = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context);
		if (result != ConnectionResult.SUCCESS) {
			Log.i(TAG, "Play services not available: " + result);
		}
		return result == ConnectionResult.SUCCESS;
	}
}
