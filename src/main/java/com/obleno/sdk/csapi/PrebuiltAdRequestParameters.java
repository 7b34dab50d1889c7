package com.obleno.sdk.csapi;

import com.obleno.sdk.AdData;

/**
 * An ad request to a complete URL: when prebuiltUrl is set, it is fetched as it is.
 */
public class PrebuiltAdRequestParameters extends AdRequestParameters {
	public String prebuiltUrl = "";
	public AdData.DataType dataType = AdData.DataType.CLIENT_SIDE;
}
