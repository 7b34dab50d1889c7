/*
 * Writes the SDK's messages to the Android log at a priority chosen from their LoggingBehavior.
 * Every form that takes an event name ends in the six-argument form, which builds one line from
 * the event, category, message and values and passes it to the three-argument form.
 */
package com.obleno.sdk.debug;

import android.util.Log;

import java.util.Map;

/**
 * Writes the SDK's messages to the Android log. The forms with an event name write one reporting
 * event: its name, category, message and values.
 */
public final class Logger {

	public enum Category {
		FETCHING_ADS, REPORTING_ADS, AUDIO_STREAM_ACCESS
	}

	private Logger() {
	}

	public static void log(LoggingBehavior behavior, String tag, String message) {
		// ERRORS logs as ERROR, NETWORK_REQUESTS as DEBUG, and any other behavior as INFO;
		// String.valueOf turns a null message into the text "null".
		Log.println(behavior == LoggingBehavior.ERRORS ? Log.ERROR : behavior == LoggingBehavior.NETWORK_REQUESTS ? Log.DEBUG : Log.INFO,
				tag, String.valueOf(message));
	}

	public static void log(LoggingBehavior behavior, String tag, String event, Category category) {
		log(behavior, tag, event, category, "", (Map<String, Object>) null);
	}

	public static void log(LoggingBehavior behavior, String tag, String event, Category category, String message) {
		log(behavior, tag, event, category, message, (Map<String, Object>) null);
	}

	public static void log(LoggingBehavior behavior, String tag, String event, Category category, Map<String, Object> values) {
		log(behavior, tag, event, category, "", values);
	}

	public static void log(LoggingBehavior behavior, String tag, String event, Category category, String message,
			Map<String, Object> values) {
		// For example, event "load", category FETCHING_ADS, message "ok" and values {n=2} give
		// "load [FETCHING_ADS] ok {n=2}"; null values add nothing.
		log(behavior, tag, event + " [" + category + "] " + message + (values == null ? "" : " " + values));
	}
}
