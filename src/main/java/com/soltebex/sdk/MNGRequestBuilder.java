/*
 * Collects the placement, targeting, size and format flags through setters, plus device values
 * read once in the constructor, then builds them into one query URL. The same fields move through
 * a Parcel in a fixed order, so a request can cross process or activity boundaries. The Context
 * does not move with it and must be set again with setContext.
 */
package com.soltebex.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

import com.soltebex.endpoints.Endpoints;
import com.soltebex.sdk.util.AdTargeting;
import com.soltebex.sdk.util.DeviceUtils;

import java.util.Locale;

/**
 * One ad request: the placement, the targeting and the device values, turned into the request URL
 * by {@link #getRequestUrl()}. The device values (locale, package, connection, carrier) are read
 * when the builder is made; they also fill the URL macros of the reply. The Context is not
 * parcelled.
 */
public class MNGRequestBuilder implements Parcelable {

    /**
     * Not final: the Parcel constructor leaves it null, and setContext puts a Context back after
     * unparcelling.
     */
    private Context context;
    private final String placementId;
    private final String deviceId;
    private double lat;
    private double lon;
    private AdTargeting gender;
    private String age;
    private String zip;
    private String keywords;
    private String category;
    private String customParameter;
    private int width;
    private int height;
    private boolean infeed;
    private boolean largeFormat;
    private boolean extraFormat;
    private boolean video;
    private boolean vast;
    private boolean umooveEnabled;
    private String locale;
    private String packageName;
    private String connectionType;
    private String carrier;

    /**
     * @param deviceId the device id, or for infeed and interstitial requests the ids of the last
     *                 ads shown (see {@link com.soltebex.sdk.util.DeviceInfo})
     */
    public MNGRequestBuilder(Context context, String placementId, String deviceId) {
        this.context = context;
        // Null ids become empty strings, so the URL and the Parcel never get a null for these two.
        this.placementId = placementId == null ? "" : placementId;
        this.deviceId = deviceId == null ? "" : deviceId;
        // Locale, package, connection and carrier are read here once. A builder kept for a while
        // still sends the values from when it was made.
        locale = Locale.getDefault().toString();
        packageName = context.getPackageName();
        connectionType = DeviceUtils.getConnectionType(context);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty when the device has no telephony service or reports no operator name.
        carrier = telephony != null && telephony.getNetworkOperatorName() != null ? telephony.getNetworkOperatorName() : "";
        // Face detection needs the front camera, so it is only offered when the app may use it.
        umooveEnabled = context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The ad server's address for this placement with every value set as a query parameter.
     */
    public String getRequestUrl() {
        // The placement id is URI-encoded before it goes into the address. Uri.Builder encodes
        // each query value itself.
        Uri.Builder url = Uri.parse(Endpoints.DispatcherUrls.adRequestAdnUrl(Uri.encode(placementId))).buildUpon()
                .appendQueryParameter("deviceid", deviceId)
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .appendQueryParameter("os", "android")
                .appendQueryParameter("osversion", Build.VERSION.RELEASE)
                .appendQueryParameter("locale", locale)
                .appendQueryParameter("package", packageName)
                .appendQueryParameter("connection", connectionType)
                .appendQueryParameter("carrier", carrier);
        // Location is sent only when at least one coordinate is non-zero. lat 0, lon 2.35 sends
        // both values, but a point exactly at 0,0 is treated as unset and left out.
        if (lat != 0 || lon != 0) {
            url.appendQueryParameter("lat", String.valueOf(lat)).appendQueryParameter("lon", String.valueOf(lon));
        }
        // An unset gender gives null, which appendIfSet skips.
        appendIfSet(url, "gender", gender == null ? null : gender.getCode());
        appendIfSet(url, "age", age);
        appendIfSet(url, "zip", zip);
        appendIfSet(url, "keywords", keywords);
        appendIfSet(url, "category", category);
        appendIfSet(url, "custom", customParameter);
        // Each flag is sent as "1" only when it is true. A false flag is left out of the URL, not
        // sent as "0".
        appendIfTrue(url, "infeed", infeed);
        appendIfTrue(url, "large", largeFormat);
        appendIfTrue(url, "extra", extraFormat);
        appendIfTrue(url, "video", video);
        appendIfTrue(url, "vast", vast);
        appendIfTrue(url, "umoove", umooveEnabled);
        return url.build().toString();
    }

    /**
     * Null and empty values are both left out, so the URL never holds a parameter with an empty
     * value.
     */
    private static void appendIfSet(Uri.Builder url, String name, String value) {
        if (value != null && !value.isEmpty()) {
            url.appendQueryParameter(name, value);
        }
    }

    private static void appendIfTrue(Uri.Builder url, String name, boolean value) {
        if (value) {
            url.appendQueryParameter(name, "1");
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setLatitude(double lat) {
        this.lat = lat;
    }

    public void setLongitude(double lon) {
        this.lon = lon;
    }

    public void setGender(AdTargeting gender) {
        this.gender = gender;
    }

    /**
     * Stores into the gender field, the same as setGender. A later call to either one overwrites
     * the other.
     */
    public void setTargeting(AdTargeting targeting) {
        setGender(targeting);
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCustomParameter(String customParameter) {
        this.customParameter = customParameter;
    }

    /**
     * The ad space in dp.
     */
    public void setSize(int width, int height) {
        // Stored as given, with no check. Until this is called, both are sent as 0.
        this.width = width;
        this.height = height;
    }

    public void setInfeedRequest() {
        infeed = true;
    }

    public void addLargeFormat() {
        largeFormat = true;
    }

    public void addExtraFormat() {
        extraFormat = true;
    }

    public void enableVideo() {
        video = true;
    }

    public void enableVast() {
        vast = true;
    }

    public boolean isUmooveEnabled() {
        return umooveEnabled;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public AdTargeting getGender() {
        return gender;
    }

    public String getAge() {
        return age;
    }

    public String getZip() {
        return zip;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLocale() {
        return locale;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public String getCarrier() {
        return carrier;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any change to one side must be
     * made to the other, or every later value is read into the wrong field. Context stays null
     * here.
     */
    protected MNGRequestBuilder(Parcel in) {
        placementId = in.readString();
        deviceId = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        // -1 marks no gender. Any other value is an index into AdTargeting.values(), so both sides
        // need the same constant order.
        int genderOrdinal = in.readInt();
        gender = genderOrdinal == -1 ? null : AdTargeting.values()[genderOrdinal];
        age = in.readString();
        zip = in.readString();
        keywords = in.readString();
        category = in.readString();
        customParameter = in.readString();
        width = in.readInt();
        height = in.readInt();
        // The length must match the six-element array written in writeToParcel. The indices below
        // follow that array's order.
        boolean[] flags = new boolean[6];
        in.readBooleanArray(flags);
        infeed = flags[0];
        largeFormat = flags[1];
        extraFormat = flags[2];
        video = flags[3];
        vast = flags[4];
        umooveEnabled = flags[5];
        // The device values come from the parcel and are not read again, so the rebuilt request
        // matches the sender's.
        locale = in.readString();
        packageName = in.readString();
        connectionType = in.readString();
        carrier = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(placementId);
        dest.writeString(deviceId);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        // An ordinal is written in place of the enum object; null is encoded as -1.
        dest.writeInt(gender == null ? -1 : gender.ordinal());
        dest.writeString(age);
        dest.writeString(zip);
        dest.writeString(keywords);
        dest.writeString(category);
        dest.writeString(customParameter);
        dest.writeInt(width);
        dest.writeInt(height);
        // Flag order here sets the indices 0 to 5 used when reading.
        dest.writeBooleanArray(new boolean[]{infeed, largeFormat, extraFormat, video, vast, umooveEnabled});
        dest.writeString(locale);
        dest.writeString(packageName);
        dest.writeString(connectionType);
        dest.writeString(carrier);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flag is needed.
        return 0;
    }

    /**
     * Used by Android to rebuild builders, one at a time or as arrays, from a Parcel.
     */
    public static final Creator<MNGRequestBuilder> CREATOR = new Creator<MNGRequestBuilder>() {
        @Override
        public MNGRequestBuilder createFromParcel(Parcel in) {
            return new MNGRequestBuilder(in);
        }

        @Override
        public MNGRequestBuilder[] newArray(int size) {
            return new MNGRequestBuilder[size];
        }
    };
}
