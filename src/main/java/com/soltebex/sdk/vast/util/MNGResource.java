package com.soltebex.sdk.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The content of a companion: a static resource (an image URL), an HTML snippet or an iframe URL.
 */
public class MNGResource implements Parcelable {

    public enum Type {
        STATIC_RESOURCE,
        HTML_RESOURCE,
        IFRAME_RESOURCE
    }

    public enum CreativeType {
        IMAGE,
        OTHER
    }

    private final Type type;
    private final CreativeType creativeType;
    private final String url;

    public MNGResource(Type type, CreativeType creativeType, String url) {
        this.type = type;
        this.creativeType = creativeType;
        this.url = url;
    }

    public Type getType() {
        return type;
    }

    public CreativeType getCreativeType() {
        return creativeType;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAvailable() {
        return type != null && url != null && !url.isEmpty();
    }

    protected MNGResource(Parcel in) {
        int typeOrdinal = in.readInt();
        type = typeOrdinal == -1 ? null : Type.values()[typeOrdinal];
        creativeType = CreativeType.values()[in.readInt()];
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeInt(creativeType.ordinal());
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MNGResource> CREATOR = new Creator<MNGResource>() {
        @Override
        public MNGResource createFromParcel(Parcel in) {
            return new MNGResource(in);
        }

        @Override
        public MNGResource[] newArray(int size) {
            return new MNGResource[size];
        }
    };
}
