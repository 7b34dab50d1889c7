/*
 * Routes ad lifecycle events to the AdTracker lists held in a TrackingData. Each public track
 * method picks one or more lists, either from a field or by name from the trackingEvents or
 * eTagTrackingEvents maps, and gives every tracker the same event. Impression, video start, the
 * three quartiles and complete are guarded by firedFlags, so each fires at most once per
 * dispatcher. Click, load, both creative views and the 5-second event fire on every call. All
 * public methods synchronize on the dispatcher, which also guards firedFlags.
 */
package com.obleno.sdk.csapi.tracking;

import android.os.Looper;

import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;
import java.util.HashMap;

public class TrackingEventDispatcher {
	private static final String TAG = "c";

	public TrackingData events;
	/**
	 * Maps a flag name to TRUE once its one-time event has fired; entries are never removed here.
	 */
	private HashMap<String, Boolean> firedFlags = new HashMap();

	public TrackingEventDispatcher(TrackingData eventURLs) {
		events = eventURLs;

	}

	/**
	 * Sends to clickTrackers first, then to the "customclick" named list.
	 */
	public final synchronized void trackClick(AdTrackingEvent event) {
		dispatchEvents(event, events.clickTrackers);
		dispatchEvents(event, getEvents("customclick"));
	}

	public final synchronized void trackOnLoad(AdTrackingEvent event) {
		dispatchEvents(event, events.loadTrackers);
	}

	public final synchronized void trackImpression(AdTrackingEvent event) {
		// The flag is set before dispatching, so if a dispatch throws, the impression still counts
		// as fired.
		Boolean alreadyImpressionFired = firedFlags.get("trackImpression");
		if (alreadyImpressionFired == null
				|| !alreadyImpressionFired
						.equals(Boolean.TRUE)) {
			firedFlags.put("trackImpression", Boolean.TRUE);
			if (events.impressionTrackers.size() > 0) {
				Logger.log(LoggingBehavior.ERRORS,
						TAG,
						"track impressions, number of impression urls: "
								+ events.impressionTrackers.size());
			} else {
				Logger.log(LoggingBehavior.ERRORS, TAG,
						"track impressions, number of impression urls urls: 0");
			}
			// Order is impressionTrackers, then eTagImpressionTrackers when not null, then the
			// "impression" list. impressionTrackers must not be null, since its size is read
			// without a check.
			dispatchEvents(event, events.impressionTrackers);
			if (events.eTagImpressionTrackers != null) {
				Logger.log(LoggingBehavior.INFORMATIONAL,
						TAG,
						"track e tag impressions, number of e tag impression urls: "
								+ events.eTagImpressionTrackers.size());
			} else {
				Logger.log(LoggingBehavior.INFORMATIONAL, TAG,
						"track e tag impressions, number of e tag impression urls: 0");
			}
			if (events.eTagImpressionTrackers != null) {
				dispatchEvents(event, events.eTagImpressionTrackers);
			}
			dispatchEvents(event, getEvents("impression"));
		} else {
			Logger.log(LoggingBehavior.ERRORS, TAG,
					"already tracked the impression");
		}
	}

	public final synchronized void trackCreativeView(AdTrackingEvent event) {
		dispatchEvents(event, getEvents("creativeview"));
	}

	/**
	 * Looks up the eTag map, unlike trackCreativeView.
	 */
	public final synchronized void trackETagCreativeView(AdTrackingEvent event) {
		dispatchEvents(event, getETagEvents("creativeview"));
	}

	public final synchronized void trackVideoStart(AdTrackingEvent event) {
		Boolean onVideoStart = firedFlags.get("onVideoStart");
		if (onVideoStart == null || !onVideoStart.equals(Boolean.TRUE)) {
			firedFlags.put("onVideoStart", Boolean.TRUE);
			dispatchEvents(event, getEvents("start"));
		} else {
			Logger.log(LoggingBehavior.ERRORS, TAG,
					"already tracked the onVideoStart");
		}
	}

	/**
	 * No fired flag, so this sends on every call.
	 */
	public final synchronized void track5Seconds(AdTrackingEvent event) {
		dispatchEvents(event, getEvents("5seconds"));
	}

	public final synchronized void trackFirstQuartile(AdTrackingEvent event) {
		Boolean onVideoFirstQuartile = firedFlags.get("onVideoFirstQuartile");
		if (onVideoFirstQuartile == null
				|| !onVideoFirstQuartile.equals(Boolean.TRUE)) {
			firedFlags.put("onVideoFirstQuartile", Boolean.TRUE);
			dispatchEvents(event, getEvents("firstquartile"));
		} else {
			Logger.log(LoggingBehavior.ERRORS, TAG,
					"already tracked the onVideoFirstQuartile");
		}
	}

	public final synchronized void trackMidPoint(AdTrackingEvent event) {
		Boolean onVideoMidPoint = firedFlags.get("onVideoMidPoint");
		if (onVideoMidPoint == null || !onVideoMidPoint.equals(Boolean.TRUE)) {
			firedFlags.put("onVideoMidPoint", Boolean.TRUE);
			dispatchEvents(event, getEvents("midpoint"));
		} else {
			Logger.log(LoggingBehavior.ERRORS, TAG,
					"already tracked the onVideoMidPoint");
		}
	}

	public final synchronized void trackThirdQuartile(AdTrackingEvent event) {
		Boolean onVideoThirdQuartile = firedFlags.get("onVideoThirdQuartile");
		if (onVideoThirdQuartile == null
				|| !onVideoThirdQuartile.equals(Boolean.TRUE)) {
			firedFlags.put("onVideoThirdQuartile", Boolean.TRUE);
			dispatchEvents(event, getEvents("thirdquartile"));
		} else {
			Logger.log(LoggingBehavior.ERRORS, TAG,
					"already tracked the onVideoThirdQuartile");
		}
	}

	public final synchronized void trackVideoComplete(AdTrackingEvent event) {
		Boolean onVideoComplete = firedFlags.get("onVideoComplete");
		if (onVideoComplete == null || !onVideoComplete.equals(Boolean.TRUE)) {
			firedFlags.put("onVideoComplete", Boolean.TRUE);
			dispatchEvents(event, getEvents("complete"));
		} else {
			Logger.log(LoggingBehavior.ERRORS, TAG,
					"already tracked the onVideoComplete");
		}
	}

	// Utility methods
	private void dispatchEvents(AdTrackingEvent event, ArrayList list) {
		// Entries are cast to AdTracker; null entries are skipped.
		int size = list.size();
		Logger.log(LoggingBehavior.INFORMATIONAL, TAG,
				"tracking event:" + event.type + " found " + size
						+ " mathces");

		for (int i = 0; i < size; i++) {

			final AdTracker curURLEvent = (AdTracker) list.get(i);

			if (curURLEvent != null) {
				Logger.log(LoggingBehavior.INFORMATIONAL, TAG,
						"executing tracking event:" + event.type);
				// On the main thread each tracker goes to the pool, because trackEvent blocks on
				// network I/O. On any other thread the requests run one after another inline,
				// while the caller still holds this dispatcher's lock.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					// current thread is the main thread

					try {

						OblenoSDK.OBLENO_MAX_PRIORITY_POOL_EXECUTOR
								.execute(new Runnable() {
									@Override
									public final void run() {
										// All pool tasks share the same event object and read it
										// later, when they run.
										curURLEvent.trackEvent(event);
									}
								});
					} catch (Exception e) {
						Logger.log(LoggingBehavior.ERRORS, TAG,
								"executeOnCollection exception:" + e.toString());
					}

				} else {
					// we're running in a worker thread.
					curURLEvent.trackEvent(event);
				}

			}
		}

	}

	/**
	 * Returns the stored list itself when present. When the map or the name is missing it logs and
	 * returns a new empty list, so callers never receive null.
	 */
	private synchronized ArrayList getEvents(String name) {
		ArrayList events = new ArrayList();
		if (this.events.trackingEvents == null || this.events.trackingEvents.get(name) == null) {
			Logger.log(LoggingBehavior.ERRORS, TAG,
					"No tracking events found! for: " + name);
		} else {
			events = (ArrayList) this.events.trackingEvents.get(name);
		}

		return events;
	}

	/**
	 * Same lookup as getEvents, against eTagTrackingEvents.
	 */
	private synchronized ArrayList getETagEvents(String name) {
		ArrayList events = new ArrayList();
		if (this.events.eTagTrackingEvents == null || this.events.eTagTrackingEvents.get(name) == null) {
			Logger.log(LoggingBehavior.ERRORS, TAG,
					"No tracking events found! for: " + name);
		} else {
			events = (ArrayList) this.events.eTagTrackingEvents.get(name);
		}

		return events;
	}
}
