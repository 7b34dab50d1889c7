package com.obleno.sdk.csapi.adinfo.vast.ads.companion;

/**
 * A companion banner of an ad.
 */
public class CompanionAd {
}
