package com.obleno.sdk.csapi;

/**
 * The HTTP proxy that ad requests go through; none while host is null.
 */
public final class ProxySettings {
	public static String host;
	public static int port;

	private ProxySettings() {
	}
}
