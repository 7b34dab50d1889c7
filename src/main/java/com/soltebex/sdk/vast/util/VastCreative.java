package com.soltebex.sdk.vast.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltebex.sdk.util.DeviceUtils;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * A linear creative: its duration, media files, tracking events and video clicks.
 */
public class VastCreative implements Parcelable {

    private Integer duration;
    private final ArrayList<MNGMediaFile> mediaFiles = new ArrayList<>();
    /**
     * Every tracker of the creative, each with its event; click trackers have the event "click".
     */
    private final ArrayList<MNGTracker> trackers = new ArrayList<>();
    private String clickThroughUrl;

    VastCreative(Element linear) {
        try {
            duration = DeviceUtils.parseTimeToMillis(MNGVast.text(MNGVast.child(linear, "Duration")));
        } catch (NumberFormatException e) {
            duration = null;
        }
        for (Element file : MNGVast.children(MNGVast.child(linear, "MediaFiles"), "MediaFile")) {
            String url = MNGVast.text(file);
            if (url != null) {
                mediaFiles.add(new MNGMediaFile(url, file.getAttribute("type"), MNGVast.intAttribute(file, "width"),
                        MNGVast.intAttribute(file, "height"), file.getAttribute("apiFramework")));
            }
        }
        for (Element tracking : MNGVast.children(MNGVast.child(linear, "TrackingEvents"), "Tracking")) {
            String url = MNGVast.text(tracking);
            if (url != null) {
                String offset = tracking.hasAttribute("offset") ? tracking.getAttribute("offset") : null;
                trackers.add(new MNGTracker(url, tracking.getAttribute("event"), offset));
            }
        }
        Element videoClicks = MNGVast.child(linear, "VideoClicks");
        clickThroughUrl = MNGVast.text(MNGVast.child(videoClicks, "ClickThrough"));
        trackers.addAll(MNGVast.trackers(videoClicks, "ClickTracking", "click"));
    }

    /**
     * The video that fits the ad space of width x height dp best, by the difference of their areas;
     * a VPAID script only when the creative has no video the platform plays; null when it has
     * neither.
     */
    public MNGMediaFile getBestMediaFile(int height, int width, Context context) {
        MNGMediaFile best = null;
        long bestDifference = Long.MAX_VALUE;
        MNGMediaFile vpaid = null;
        for (MNGMediaFile file : mediaFiles) {
            if (file.isPlayable()) {
                long difference = Math.abs((long) file.getWidth() * file.getHeight() - (long) width * height);
                if (difference < bestDifference) {
                    best = file;
                    bestDifference = difference;
                }
            } else if (file.isVpaid() && vpaid == null) {
                vpaid = file;
            }
        }
        return best != null ? best : vpaid;
    }

    /**
     * In ms, null when the document gives none.
     */
    public Integer getDuration() {
        return duration;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    /**
     * The trackers of one event, e.g. "start", "firstQuartile", "progress" or "click".
     */
    public List<MNGTracker> getTrackers(String event) {
        List<MNGTracker> list = new ArrayList<>();
        for (MNGTracker tracker : trackers) {
            if (event.equals(tracker.getEvent())) {
                list.add(tracker);
            }
        }
        return list;
    }

    protected VastCreative(Parcel in) {
        int durationValue = in.readInt();
        duration = durationValue == -1 ? null : durationValue;
        in.readTypedList(mediaFiles, MNGMediaFile.CREATOR);
        in.readTypedList(trackers, MNGTracker.CREATOR);
        clickThroughUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(duration == null ? -1 : duration);
        dest.writeTypedList(mediaFiles);
        dest.writeTypedList(trackers);
        dest.writeString(clickThroughUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VastCreative> CREATOR = new Creator<VastCreative>() {
        @Override
        public VastCreative createFromParcel(Parcel in) {
            return new VastCreative(in);
        }

        @Override
        public VastCreative[] newArray(int size) {
            return new VastCreative[size];
        }
    };
}
