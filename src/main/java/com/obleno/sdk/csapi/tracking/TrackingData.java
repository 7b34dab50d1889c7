package com.obleno.sdk.csapi.tracking;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The tracking URLs of one ad. The maps hold, under a lower-case event name such as "start" or
 * "firstquartile", an ArrayList of {@link AdTracker}.
 */
public class TrackingData {
    public String clickThrough;
    public String clickTrackingUrl;
    public String viewTrackingUrl;
    public String skipOffset;
    public String impressionUrl;
    public String adUrl;
    public String firstTrackingEvent;

    public ArrayList<AdTracker> clickTrackers = new ArrayList<AdTracker>();
    public ArrayList<AdTracker> loadTrackers = new ArrayList<AdTracker>();
    public ArrayList<AdTracker> impressionTrackers = new ArrayList<AdTracker>();
    public ArrayList<AdTracker> eTagImpressionTrackers = new ArrayList<AdTracker>();
    public HashMap<String, Object> trackingEvents = new HashMap<String, Object>();
    public HashMap<String, Object> eTagTrackingEvents = new HashMap<String, Object>();
}
