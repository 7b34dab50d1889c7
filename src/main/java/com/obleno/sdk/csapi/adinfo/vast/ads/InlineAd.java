/*
 * A leaf of the ad tree: it reads its element as a LinearAd and builds its one-bundle list lazily.
 */
package com.obleno.sdk.csapi.adinfo.vast.ads;

import com.obleno.sdk.csapi.adinfo.AdInfoNode;
import com.obleno.sdk.csapi.adinfo.cache.store.AdInfoCache;
import com.obleno.sdk.csapi.adinfo.vo.AdBundle;

import org.w3c.dom.Element;

import java.util.ArrayList;

/**
 * An InLine ad: a leaf of the ad tree, giving one bundle.
 */
public class InlineAd extends AdInfoNode {
	private final LinearAd ad;
	private ArrayList<AdBundle> bundles;

	public InlineAd(Element adXml) {
		ad = new LinearAd(adXml);
		adId = ad.getAdId();
	}

	@Override
	public ArrayList<AdBundle> getAdInfos(AdInfoCache adInfoCache) {
		// The list is built once per node, and later calls return it even when they pass a
		// different cache.
		if (bundles == null) {
			bundles = new ArrayList<AdBundle>();
			bundles.add(ad.toBundle(adInfoCache));
		}
		return bundles;
	}
}
