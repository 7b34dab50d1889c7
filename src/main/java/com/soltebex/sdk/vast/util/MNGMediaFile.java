package com.soltebex.sdk.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One &lt;MediaFile&gt; of a linear creative: a video the SDK plays, or the script of a VPAID ad.
 */
public class MNGMediaFile implements Parcelable {

    private final String url;
    private final String type;
    private final int width;
    private final int height;
    private final String apiFramework;

    public MNGMediaFile(String url, String type, int width, int height, String apiFramework) {
        this.url = url;
        this.type = type;
        this.width = width;
        this.height = height;
        this.apiFramework = apiFramework;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isVpaid() {
        return "VPAID".equalsIgnoreCase(apiFramework) || "application/javascript".equalsIgnoreCase(type);
    }

    /**
     * A video the platform player can play from its URL.
     */
    public boolean isPlayable() {
        return !isVpaid() && type != null
                && ("video/mp4".equalsIgnoreCase(type) || "video/3gpp".equalsIgnoreCase(type) || "video/webm".equalsIgnoreCase(type));
    }

    protected MNGMediaFile(Parcel in) {
        url = in.readString();
        type = in.readString();
        width = in.readInt();
        height = in.readInt();
        apiFramework = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(type);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(apiFramework);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MNGMediaFile> CREATOR = new Creator<MNGMediaFile>() {
        @Override
        public MNGMediaFile createFromParcel(Parcel in) {
            return new MNGMediaFile(in);
        }

        @Override
        public MNGMediaFile[] newArray(int size) {
            return new MNGMediaFile[size];
        }
    };
}
