package com.soltebex.sdk.video;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a video ad plays, from the reply's "videosettings": sound ("auto" follows the ringer,
 * "muted", "on"), autoplay, and the blurred background behind the video. Without settings the
 * video starts by itself with sound as the ringer has it, on a plain background.
 */
public class MNGVideoSettings implements Parcelable {

    private static final String DEFAULT_AUDIO = "auto";
    private static final float DEFAULT_BLUR_RADIUS = 10f;
    private static final float DEFAULT_BACKGROUND_ALPHA = 0.6f;

    private String audio = DEFAULT_AUDIO;
    private int autoplay = 1;
    private String radius = "";
    private String opacity = "";
    private int blur;

    public MNGVideoSettings() {
    }

    /**
     * Anything but "muted" or "on" counts as "auto".
     */
    public void setAudio(String audio) {
        this.audio = "muted".equals(audio) || "on".equals(audio) ? audio : DEFAULT_AUDIO;
    }

    public void setAutoplay(int autoplay) {
        this.autoplay = autoplay;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public void setOpacity(String opacity) {
        this.opacity = opacity;
    }

    public void setBlur(int blur) {
        this.blur = blur;
    }

    public String getAudioMode() {
        return audio;
    }

    public boolean isAutoPlay() {
        return autoplay != 0;
    }

    public boolean isBlurEnabled() {
        return blur != 0;
    }

    /**
     * The radius in the range the blur accepts, above 0 and at most 25; anything else gives the
     * default.
     */
    public float getBlurRadius() {
        float value = parse(radius, DEFAULT_BLUR_RADIUS);
        return value > 0f && value <= 25f ? value : DEFAULT_BLUR_RADIUS;
    }

    /**
     * The alpha of the tint over the blurred background, from 0 to 1.
     */
    public float getBackgroundAlpha() {
        float value = parse(opacity, DEFAULT_BACKGROUND_ALPHA);
        return value >= 0f && value <= 1f ? value : DEFAULT_BACKGROUND_ALPHA;
    }

    private static float parse(String value, float fallback) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }

    protected MNGVideoSettings(Parcel in) {
        audio = in.readString();
        autoplay = in.readInt();
        radius = in.readString();
        opacity = in.readString();
        blur = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(audio);
        dest.writeInt(autoplay);
        dest.writeString(radius);
        dest.writeString(opacity);
        dest.writeInt(blur);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MNGVideoSettings> CREATOR = new Creator<MNGVideoSettings>() {
        @Override
        public MNGVideoSettings createFromParcel(Parcel in) {
            return new MNGVideoSettings(in);
        }

        @Override
        public MNGVideoSettings[] newArray(int size) {
            return new MNGVideoSettings[size];
        }
    };
}
