package com.obleno.sdk.csapi.adinfo.cache;

import com.obleno.sdk.csapi.adinfo.cache.store.AdInfoCache;

/**
 * Works on the cache of one request while an ad is read into it.
 */
public class AdCacheHandler {
	public final AdInfoCache cache;

	public AdCacheHandler(AdInfoCache cache) {
		this.cache = cache;
	}
}
