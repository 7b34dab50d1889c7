/*
 * Counts telephony as usable only when a telephony service exists and the SIM state is READY.
 */
package com.pelrivo.android.paloma.library.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneHelper {
	
	public static boolean isTelephonyEnabled(Context context) {
	    TelephonyManager telephonyManager =
	                      (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    return (telephonyManager != null && 
	    		telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY);
	}
}
