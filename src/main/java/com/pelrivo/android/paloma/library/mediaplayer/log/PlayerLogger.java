/*
 * Sends player log messages to android.util.Log, wrapped between dashed lines, and drops messages
 * below a single static level that every instance shares. getLogLevel and setLogLevel are instance
 * methods, but they read and write that static field, so a change made through any instance
 * applies to every log call.
 */
package com.pelrivo.android.paloma.library.mediaplayer.log;

import android.util.Log;

import com.pelrivo.android.paloma.library.widget.downloadButton.LogLevel;

public class PlayerLogger {

	/**
	 * Starts at FULL, so every priority from VERBOSE to ERROR is written until setLogLevel changes
	 * it. A null level makes every comparison below false, so nothing is logged.
	 */
	private static LogLevel logLevel = LogLevel.FULL;

	/**
	 * Priorities other than VERBOSE, DEBUG, INFO, WARN and ERROR, such as ASSERT, match no case
	 * and are dropped. For example, at BASIC a DEBUG call is skipped and a WARN call is written,
	 * each with or without its throwable.
	 */
	public static void log(int priority, String tag, String message, Throwable ex) {

		String betterMessage = "------------------------------------------------------------\n" + message + "\n------------------------------------------------------------";

		switch (priority) {
			case Log.VERBOSE:
				if (logLevel == LogLevel.FULL) {
					if (ex == null) {
						Log.v(tag, betterMessage);
					} else {
						Log.v(tag, betterMessage, ex);
					}
				}
				break;
			case Log.DEBUG:
				if (logLevel == LogLevel.FULL) {
					if (ex == null) {
						Log.d(tag, betterMessage);
					} else {
						Log.d(tag, betterMessage, ex);
					}
				}
				break;
			case Log.INFO:
				if (logLevel == LogLevel.FULL || logLevel == LogLevel.BASIC) {
					if (ex == null) {
						Log.i(tag, betterMessage);
					} else {
						Log.i(tag, betterMessage, ex);
					}
				}
				break;
			case Log.WARN:
				if (logLevel == LogLevel.FULL || logLevel == LogLevel.BASIC) {
					if (ex == null) {
						Log.w(tag, betterMessage);
					} else {
						Log.w(tag, betterMessage, ex);
					}
				}
				break;
			case Log.ERROR:
				if (logLevel == LogLevel.FULL || logLevel == LogLevel.BASIC || logLevel == LogLevel.ERRORS_ONLY) {
					if (ex == null) {
						Log.e(tag, betterMessage);
					} else {
						Log.e(tag, betterMessage, ex);
					}
				}
				break;
		}
	}


	public LogLevel getLogLevel() {
		return logLevel;
	}

	/**
	 * Set the log-level of the player:
	 * LogLevel.FULL - logs all messages
	 * LogLevel.BASIC - logs info, warning and error messages
	 * LogLevel.ERRORS_ONLY - logs only errors
	 *
	 * @param logLevel LogLevel to set
	 */
	public void setLogLevel(LogLevel logLevel) {
		PlayerLogger.logLevel = logLevel;
	}

}
