package com.obleno.sdk;

/**
 * The ad server that built ad requests go to. The host must be an obleno.com host; to reach another
 * machine, set an HTTP proxy on the ads loader.
 */
public class OblenoSDKServer {
	public String server = "ads.obleno.com";
	public boolean secure = false;

	public String getProtocolString() {
		return secure ? "https" : "http";
	}
}
