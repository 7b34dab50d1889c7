package com.soltebex.sdk.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.soltebex.sdk.vast.TrackingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The VAST ad chosen for playback: its creative and media file, the trackers of the creative and
 * of every wrapper around it, the companions per orientation, and the playhead.
 */
public class MNGVastConfiguration implements Parcelable {

    private VastCreative creative;
    private MNGMediaFile mediaFile;
    private Integer duration;
    private String clickThroughUrl;
    private final ArrayList<MNGTracker> impressionTrackers = new ArrayList<>();
    private final ArrayList<MNGTracker> errorTrackers = new ArrayList<>();
    private final ArrayList<VastCreative> wrapperCreatives = new ArrayList<>();
    private MNGCompanionAdConfiguration portraitCompanion;
    private MNGCompanionAdConfiguration landscapeCompanion;
    private int currentPosition;

    public MNGVastConfiguration() {
    }

    public void setCreative(VastCreative creative) {
        this.creative = creative;
    }

    public VastCreative getCreative() {
        return creative;
    }

    public void setMediaFile(MNGMediaFile mediaFile) {
        this.mediaFile = mediaFile;
    }

    public MNGMediaFile getMediaFile() {
        return mediaFile;
    }

    /**
     * In ms; null while unknown.
     */
    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setClickThroughUrl(String clickThroughUrl) {
        this.clickThroughUrl = clickThroughUrl;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public void addImpressionTrackers(List<MNGTracker> trackers) {
        impressionTrackers.addAll(trackers);
    }

    public void addErrorTrackers(List<MNGTracker> trackers) {
        errorTrackers.addAll(trackers);
    }

    /**
     * The linear creatives of a wrapper: their tracking events fire with the played creative's.
     */
    public void addWrapperCreatives(List<VastCreative> creatives) {
        wrapperCreatives.addAll(creatives);
    }

    public boolean hasCompanionAds() {
        return portraitCompanion != null || landscapeCompanion != null;
    }

    public void setPortraitCompanion(MNGCompanionAdConfiguration companion) {
        portraitCompanion = companion;
    }

    public MNGCompanionAdConfiguration getPortraitCompanion() {
        return portraitCompanion;
    }

    public void setLandscapeCompanion(MNGCompanionAdConfiguration companion) {
        landscapeCompanion = companion;
    }

    public MNGCompanionAdConfiguration getLandscapeCompanion() {
        return landscapeCompanion;
    }

    /**
     * The playhead in ms.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * The playhead the trackers report.
     */
    public Integer getTrackingValue() {
        return currentPosition;
    }

    /**
     * Fires the quartile and progress trackers that the playhead has reached; each fires once.
     */
    public void updateProgressTracking() {
        if (duration == null || duration <= 0) {
            return;
        }
        fireWhenReached(getFirstQuartileTrackers(), duration / 4);
        fireWhenReached(getMidpointTrackers(), duration / 2);
        fireWhenReached(getThirdQuartileTrackers(), duration * 3 / 4);
        for (MNGTracker tracker : trackers("progress")) {
            int offset = tracker.getOffsetMillis(duration);
            if (offset >= 0) {
                List<MNGTracker> single = new ArrayList<>();
                single.add(tracker);
                fireWhenReached(single, offset);
            }
        }
    }

    private void fireWhenReached(List<MNGTracker> trackers, int position) {
        if (currentPosition < position) {
            return;
        }
        for (MNGTracker tracker : trackers) {
            if (!tracker.isTracked()) {
                TrackingManager.getInstance().sendTracking(trackers, null, currentPosition, mediaFile == null ? null : mediaFile.getUrl());
                return;
            }
        }
    }

    /**
     * The trackers of one event from the creative and the wrapper creatives.
     */
    private List<MNGTracker> trackers(String event) {
        List<MNGTracker> trackers = new ArrayList<>();
        if (creative != null) {
            trackers.addAll(creative.getTrackers(event));
        }
        for (VastCreative wrapperCreative : wrapperCreatives) {
            trackers.addAll(wrapperCreative.getTrackers(event));
        }
        return trackers;
    }

    public List<MNGTracker> getImpressionTrackers() {
        return impressionTrackers;
    }

    public List<MNGTracker> getErrorTrackers() {
        return errorTrackers;
    }

    public List<MNGTracker> getClickTrackers() {
        return trackers("click");
    }

    public List<MNGTracker> getStartTrackers() {
        return trackers("start");
    }

    public List<MNGTracker> getFirstQuartileTrackers() {
        return trackers("firstQuartile");
    }

    public List<MNGTracker> getMidpointTrackers() {
        return trackers("midpoint");
    }

    public List<MNGTracker> getThirdQuartileTrackers() {
        return trackers("thirdQuartile");
    }

    public List<MNGTracker> getCompleteTrackers() {
        return trackers("complete");
    }

    public List<MNGTracker> getPauseTrackers() {
        return trackers("pause");
    }

    public List<MNGTracker> getResumeTrackers() {
        return trackers("resume");
    }

    public List<MNGTracker> getRewindTrackers() {
        return trackers("rewind");
    }

    public List<MNGTracker> getMuteTrackers() {
        return trackers("mute");
    }

    public List<MNGTracker> getUnmuteTrackers() {
        return trackers("unmute");
    }

    public List<MNGTracker> getSkipTrackers() {
        return trackers("skip");
    }

    public List<MNGTracker> getCloseTrackers() {
        List<MNGTracker> trackers = trackers("close");
        trackers.addAll(trackers("closeLinear"));
        return trackers;
    }

    protected MNGVastConfiguration(Parcel in) {
        creative = in.readParcelable(VastCreative.class.getClassLoader());
        mediaFile = in.readParcelable(MNGMediaFile.class.getClassLoader());
        int durationValue = in.readInt();
        duration = durationValue == -1 ? null : durationValue;
        clickThroughUrl = in.readString();
        in.readTypedList(impressionTrackers, MNGTracker.CREATOR);
        in.readTypedList(errorTrackers, MNGTracker.CREATOR);
        in.readTypedList(wrapperCreatives, VastCreative.CREATOR);
        portraitCompanion = in.readParcelable(MNGCompanionAdConfiguration.class.getClassLoader());
        landscapeCompanion = in.readParcelable(MNGCompanionAdConfiguration.class.getClassLoader());
        currentPosition = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(creative, flags);
        dest.writeParcelable(mediaFile, flags);
        dest.writeInt(duration == null ? -1 : duration);
        dest.writeString(clickThroughUrl);
        dest.writeTypedList(impressionTrackers);
        dest.writeTypedList(errorTrackers);
        dest.writeTypedList(wrapperCreatives);
        dest.writeParcelable(portraitCompanion, flags);
        dest.writeParcelable(landscapeCompanion, flags);
        dest.writeInt(currentPosition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MNGVastConfiguration> CREATOR = new Creator<MNGVastConfiguration>() {
        @Override
        public MNGVastConfiguration createFromParcel(Parcel in) {
            return new MNGVastConfiguration(in);
        }

        @Override
        public MNGVastConfiguration[] newArray(int size) {
            return new MNGVastConfiguration[size];
        }
    };
}
