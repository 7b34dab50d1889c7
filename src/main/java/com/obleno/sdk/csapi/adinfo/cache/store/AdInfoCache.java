package com.obleno.sdk.csapi.adinfo.cache.store;

import com.obleno.sdk.csapi.adinfo.vo.AdBundle;

import java.util.ArrayList;

/**
 * Keeps the finished ads of one request, so they are built only once.
 */
public class AdInfoCache {
	public ArrayList<AdBundle> bundles;
}
