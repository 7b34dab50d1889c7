package com.obleno.sdk.core;

import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

/**
 * Receives the events of client-side ad playback tracking. This one only logs them; an app that
 * wants them passes its own subclass to the ads loader.
 */
public class AdEventDispatcher {

	public void onAdEventType(OblenoAdEvent.AdEventType eventType) {
		Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoCSAPI", "ad event " + eventType);
	}
}
