package com.soltebex.sdk.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The companion chosen for one orientation, with the trackers of the wrappers around its ad.
 */
public class MNGCompanionAdConfiguration implements Parcelable {

    private final int width;
    private final int height;
    private final MNGResource resource;
    private final String clickThroughUrl;
    private final ArrayList<MNGTracker> clickTrackers = new ArrayList<>();
    private final ArrayList<MNGTracker> creativeViewTrackers = new ArrayList<>();

    MNGCompanionAdConfiguration(CompanionEntry entry) {
        width = entry.getWidth();
        height = entry.getHeight();
        resource = entry.getResource();
        clickThroughUrl = entry.getClickThroughUrl();
        clickTrackers.addAll(entry.getClickTrackers());
        creativeViewTrackers.addAll(entry.getCreativeViewTrackers());
    }

    public MNGResource getResource() {
        return resource;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    /**
     * In dp.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public List<MNGTracker> getClickTrackers() {
        return clickTrackers;
    }

    public List<MNGTracker> getCreativeViewTrackers() {
        return creativeViewTrackers;
    }

    public void addClickTrackers(List<MNGTracker> trackers) {
        clickTrackers.addAll(trackers);
    }

    public void addCreativeViewTrackers(List<MNGTracker> trackers) {
        creativeViewTrackers.addAll(trackers);
    }

    @Override
    public String toString() {
        return "companion " + width + "x" + height + " " + resource.getType() + " " + resource.getUrl();
    }

    protected MNGCompanionAdConfiguration(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        resource = in.readParcelable(MNGResource.class.getClassLoader());
        clickThroughUrl = in.readString();
        in.readTypedList(clickTrackers, MNGTracker.CREATOR);
        in.readTypedList(creativeViewTrackers, MNGTracker.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeParcelable(resource, flags);
        dest.writeString(clickThroughUrl);
        dest.writeTypedList(clickTrackers);
        dest.writeTypedList(creativeViewTrackers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MNGCompanionAdConfiguration> CREATOR = new Creator<MNGCompanionAdConfiguration>() {
        @Override
        public MNGCompanionAdConfiguration createFromParcel(Parcel in) {
            return new MNGCompanionAdConfiguration(in);
        }

        @Override
        public MNGCompanionAdConfiguration[] newArray(int size) {
            return new MNGCompanionAdConfiguration[size];
        }
    };
}
