package com.pelrivo.android.library.util;

import android.content.Context;

import com.pelrivo.android.paloma.library.util.Internet;

/**
 * The connectivity receiver the app registers. It is the paloma Internet receiver, so its
 * listeners and Internet's are one list and all of them hear each change.
 */
public class NetworkConnectionHelper extends Internet {

	/**
	 * Checks the connection now and keeps the state for listeners added later.
	 *
	 * @return whether a network is connected
	 */
	public static boolean checkState(Context context) {
		return check(context);
	}
}
