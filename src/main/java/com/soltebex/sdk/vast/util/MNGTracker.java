package com.soltebex.sdk.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.soltebex.sdk.util.DeviceUtils;

import java.util.Arrays;
import java.util.List;

/**
 * One VAST beacon URL. Trackers of events that can happen again (pause, resume, mute, unmute,
 * rewind, clicks) fire each time; the others fire once.
 */
public class MNGTracker implements Parcelable {

    private static final List<String> REPEATABLE_EVENTS = Arrays.asList("pause", "resume", "mute", "unmute", "rewind", "click");

    private String url;
    private final String event;
    private final String offset;
    private boolean tracked;

    /**
     * @param event  the VAST event, null for impression and error trackers
     * @param offset the "offset" of a progress tracker, "HH:MM:SS(.mmm)" or "NN%"; else null
     */
    public MNGTracker(String url, String event, String offset) {
        this.url = url;
        this.event = event;
        this.offset = offset;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEvent() {
        return event;
    }

    public boolean isTracked() {
        return tracked;
    }

    public void markTracked() {
        tracked = true;
    }

    public boolean isRepeatable() {
        return event != null && REPEATABLE_EVENTS.contains(event);
    }

    /**
     * The playhead in ms at which this progress tracker is due in a video of the given duration;
     * -1 when its offset cannot be read.
     */
    public int getOffsetMillis(int duration) {
        if (DeviceUtils.isPercentage(offset)) {
            return duration * Integer.parseInt(offset.substring(0, offset.length() - 1)) / 100;
        }
        if (DeviceUtils.isValidTime(offset)) {
            return DeviceUtils.parseTimeToMillis(offset);
        }
        return -1;
    }

    @Override
    public String toString() {
        return url;
    }

    protected MNGTracker(Parcel in) {
        url = in.readString();
        event = in.readString();
        offset = in.readString();
        tracked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(event);
        dest.writeString(offset);
        dest.writeByte((byte) (tracked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MNGTracker> CREATOR = new Creator<MNGTracker>() {
        @Override
        public MNGTracker createFromParcel(Parcel in) {
            return new MNGTracker(in);
        }

        @Override
        public MNGTracker[] newArray(int size) {
            return new MNGTracker[size];
        }
    };
}
