package com.obleno.sdk.csapi.adinfo.vo;

/**
 * Protocol type and version of an ad response.
 */
public class ProtocolInfo {
	public String type;
	public String version;

	public ProtocolInfo(String type, String version) {
		this.type = type;
		this.version = version;
	}
}
