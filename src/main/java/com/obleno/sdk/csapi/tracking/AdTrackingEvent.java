package com.obleno.sdk.csapi.tracking;

/**
 * A tracking event by name, with the player's state when it happened (null when not needed).
 */
public class AdTrackingEvent {
    public String type;
    public AdStateInfo stateInfo;

    public AdTrackingEvent(String type) {
        this(type, null);
    }

    public AdTrackingEvent(String type, AdStateInfo stateInfo) {
        this.type = type;
        this.stateInfo = stateInfo;
    }

    public String getEvent() {
        return type;
    }
}
