package com.pelrivo.android.library.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen measures.
 */
public class LayoutHelper {

	public static int getPixelsFromDp(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * @return whether the screen is large or extra large
	 */
	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
