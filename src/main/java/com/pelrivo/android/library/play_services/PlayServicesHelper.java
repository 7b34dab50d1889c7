package com.pelrivo.android.library.play_services;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pelrivo.android.library.util.Log;

/**
 * Checks for usable Google Play services.
 */
public class PlayServicesHelper {
	private static final String TAG = PlayServicesHelper.class.getSimpleName();
	private static final int RESOLUTION_REQUEST = 9000;

	/**
	 * @param activity may be null; if given, it shows the dialog that lets the user fix a
	 *                 resolvable problem
	 * @return whether Play services are available
	 */
	public static boolean checkPlayServices(Context context, Activity activity) {
		GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
		int result = availability.isGooglePlayServicesAvailable(context);
		if (result == ConnectionResult.SUCCESS) {
			return true;
		}
		Log.i(TAG, "Play services not available: " + result);
		if (activity != null && availability.isUserResolvableError(result)) {
			availability.getErrorDialog(activity, result, RESOLUTION_REQUEST).show();
		}
		return false;
	}
}
