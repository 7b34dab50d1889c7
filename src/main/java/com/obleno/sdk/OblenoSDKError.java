package com.obleno.sdk;

/**
 * Error handed to the request handlers when an ad request gives no ad.
 */
public class OblenoSDKError extends Exception {

	public OblenoSDKError(String message) {
		super(message);
	}
}
