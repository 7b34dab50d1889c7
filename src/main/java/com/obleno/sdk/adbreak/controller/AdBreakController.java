package com.obleno.sdk.adbreak.controller;

import com.obleno.sdk.adbreak.AdBreakData;
import com.obleno.sdk.csapi.adinfo.vast.ads.companion.CompanionAd;

/**
 * Implemented by the app: shows which ad break is playing, for example with its companion banner.
 */
public interface AdBreakController {

	void setCurrentAd(AdBreakData ad, CompanionAd companion);

	void setActive(boolean active);
}
