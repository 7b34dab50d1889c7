package com.obleno.sdk;

/**
 * Holds the kinds of ad data the SDK handles.
 */
public final class AdData {

	/**
	 * Who fires the tracking URLs of a parsed ad: the SDK on the device, or the ad server.
	 */
	public enum TrackingMode {
		CLIENT_SIDE, SERVER_SIDE
	}

	/**
	 * Where the ads of a response are inserted: by the player on the device, or by the server into
	 * the stream.
	 */
	public enum DataType {
		CLIENT_SIDE, SERVER_SIDE
	}

	private AdData() {
	}
}
