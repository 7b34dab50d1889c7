package com.obleno.sdk.csapi.adinfo.vast.ads;

import com.obleno.sdk.csapi.adinfo.CompositeAdInfo;

import org.w3c.dom.Element;

/**
 * A Wrapper ad: loads the response at its VASTAdTagURI and adds its own tracking to those ads.
 */
public class WrapperAd extends CompositeAdInfo {

	public WrapperAd(Element adXml) {
		setAdInfo(new LinearAd(adXml));
	}
}
