package com.obleno.sdk;

import com.obleno.sdk.adbreak.AdBreakData;

/**
 * An ad event of a playback, with the ad break it belongs to (null outside a break).
 */
public class OblenoAdEvent {

	public enum AdEventType {
		AD_BREAK_STARTED, IMPRESSION, STARTED, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETED, AD_BREAK_ENDED
	}

	/**
	 * Receives the ad events of a podcast playback.
	 */
	public interface AdEventListener {
		void onAdEvent(OblenoAdEvent event);
	}

	public final AdEventType type;
	public final AdBreakData adBreakData;

	protected OblenoAdEvent(AdEventType type, AdBreakData adBreakData) {
		this.type = type;
		this.adBreakData = adBreakData;
	}
}
