/*
 * Mutable snapshot of player and user state sent with a tracking event; AdTracker reads
 * displayTime, deltaTime, clickX and clickY to fill URL placeholders.
 */
package com.obleno.sdk.csapi.tracking;

public final class AdStateInfo {
    public int volume;
    public int percentageShown;
    int displayTime;
    /**
     * Defaults to 0, which AdTracker treats as a real coordinate; only a negative value leaves the
     * clickx macro unfilled.
     */
    public int clickX;
    public int clickY;
    /**
     * Defaults to 0 and is filled in unless it is -1 or lower.
     */
    long deltaTime;
    private int duration;
    public String eventName;

    public AdStateInfo() {
        this.eventName = "";
        this.percentageShown = 0;
        this.displayTime = 0;
        this.duration = 0;
    }

    @Override
    public final String toString() {
        StringBuilder buffer = new StringBuilder();
        // clickX, clickY and eventName are not printed.
        buffer.append("AdStateInfo::[").append("duration=").append(duration).append(" ").append("percentageShown=").append(percentageShown).append(" ").append("displayTime=").append(displayTime).append(" ").append("deltaTime=").append(deltaTime).append(" ").append("volume=").append(volume).append(" ").append("percentageShown=").append(percentageShown).append(" ").append("]").toString();
        return buffer.toString();
    }
}
