package com.obleno.sdk.debug;

/**
 * The kind of a log message.
 */
public enum LoggingBehavior {
	ERRORS, INFORMATIONAL, NETWORK_REQUESTS
}
