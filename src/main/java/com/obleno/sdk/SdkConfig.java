package com.obleno.sdk;

/**
 * Process-wide SDK switches.
 */
public final class SdkConfig {
	private static final SdkConfig instance = new SdkConfig();

	/**
	 * DFP ad requests are refused while this is false.
	 */
	public boolean dfpEnabled = false;

	public static SdkConfig getInstance() {
		return instance;
	}
}
