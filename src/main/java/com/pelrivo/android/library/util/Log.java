package com.pelrivo.android.library.util;

/**
 * Logging facade: passes to android.util.Log while logOnOff is true, and drops everything else.
 */
public class Log {

	/** switches the library's logging on or off for the whole process */
	public static boolean logOnOff = true;

	public static void v(String tag, String msg) {
		if (logOnOff) android.util.Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (logOnOff) android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (logOnOff) android.util.Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (logOnOff) android.util.Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (logOnOff) android.util.Log.w(tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		if (logOnOff) android.util.Log.e(tag, msg);
	}
}
