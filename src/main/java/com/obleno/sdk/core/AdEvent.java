package com.obleno.sdk.core;

import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.adbreak.AdBreakData;

/**
 * The ad event the SDK hands to an {@link OblenoAdEvent.AdEventListener}.
 */
public class AdEvent extends OblenoAdEvent {

	public AdEvent(AdEventType type, AdBreakData adBreakData) {
		super(type, adBreakData);
	}
}
