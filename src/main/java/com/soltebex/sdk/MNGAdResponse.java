package com.soltebex.sdk;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.soltebex.sdk.appsfire.AFDefaults;
import com.soltebex.sdk.appsfire.AFLocalization;
import com.soltebex.sdk.appsfire.MNGAFUtils;
import com.soltebex.sdk.util.ClickType;
import com.soltebex.sdk.util.AdPosition;
import com.soltebex.sdk.util.AdPlacementType;
import com.soltebex.sdk.util.AdType;
import com.soltebex.sdk.util.DeviceUtils;
import com.soltebex.sdk.vast.util.MNGVastConfiguration;
import com.soltebex.sdk.video.MNGVideoSettings;
import com.soltebex.util.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

/**
 * This Ad response contains the advertisement itself and some additional parameters like background and duration.
 */
public class MNGAdResponse implements Parcelable {
    /**
     * Holds one parsed ad and passes between components as a Parcelable. writeToParcel and the
     * Parcel constructor must list the fields in the same order and with the same types. Otherwise
     * every later field is read from the wrong bytes.
     */
    private static final String logTag = MNGAdResponse.class.getSimpleName();

    private String contentUrl = "";
    private int background = 0;
    private AdType format;
    private ClickType clickType;
    private String urlClick;
    private int refresh;
    private String content = "";
    private int adId;
    private int autoclose;
    private AdPlacementType type;
    private String[] urlImpressions;
    private AdPosition closePosition = AdPosition.TOPRIGHT;
    private int closeAppearanceDelay;
    private int duration;
    private boolean mraid;
    private MNGRequestBuilder requestBuilder;
    private String title;
    private String description;
    private String category;
    private String price;
    private String cTAText;
    private String iconURL;
    private String[] screenshotURLs;
    private String[] videoURLs;
    private int downloads;
    private int ratingCount;
    private double averageUserRating;
    private String sessionId = "";
    private boolean rawContent = false;
    private MNGVastConfiguration vastConfiguration;
    private boolean isTracked = false;
    private String adChoiceImageUrl;
    private String adChoiceUrl;
    private AdPosition adChoicePosition = AdPosition.TOPRIGHT;
    private boolean isEnabled = false;
    private String faceDetectionUrl;
    private double faceDetectionPeriod;
    private String[] scriptImpressions;
    private MNGVideoSettings videoSettings;
    private String durationText;
    private int preferredHeight;
    private int preferredWidth;

    private String baseUrl;
    private String[] vastUrls;
    private String trackingUrl;
    private String privacyUrl;
    private String landingPageUrl;
    private String appStoreUrl;
    private String deepLinkUrl;
    private String viewabilityScript;// OMSDK injected verification scripts
    private String impressionUrl;

    /**
     * Instantiates a new mNG ad response.
     *
     * @param builder
     *            the builder
     */
    public MNGAdResponse(MNGRequestBuilder builder) {
        // Only the builder is set here. Every other field keeps its declared default until a
        // setter runs, so fields such as title stay null rather than "" until their setter is
        // called.
        requestBuilder = builder;

    }

    /**
     * Gets the downloads.
     *
     * @return the downloads
     */
    public int getDownloads() {
        return downloads;
    }

    /**
     * Gets the rating count.
     *
     * @return the rating count
     */
    public int getRatingCount() {
        return ratingCount;
    }

    /**
     * Gets the average user rating.
     *
     * @return the average user rating
     */
    public double getAverageUserRating() {
        return averageUserRating;
    }

    /**
     * Fire face detection.
     */
    public synchronized void fireFaceDetection() {
        // Fires the URL as currently stored, so after applyFaceDetectionPeriod the period is
        // already substituted.
        Logger.debug(logTag, "face detection was called " + faceDetectionUrl);
        DeviceUtils.callUrlInBackground(faceDetectionUrl);
    }

    /**
     * Fire impressions.
     */
    public synchronized void fireImpressions() {
        // Requires urlImpressions to be non-null. setUrlImpressions always stores an array, which
        // is empty for a null input.
        for (int i = 0; i < getUrlImpressions().length; i++) {
            String impression = getUrlImpressions()[i];
            Log.d(logTag, "Ad impression was called " + impression);
            DeviceUtils.callUrlInBackground(impression);
        }
        // Emptied after firing so a second call sends nothing, and each impression is counted only
        // once. The method is synchronized so two concurrent calls cannot both walk the same
        // array.
        this.urlImpressions = new String[0];
    }

    /**
     * Checks if ad response contains video urls.
     *
     * @return true, if has video urls
     *
     */
    public boolean hasVideoUrls() {
        // A null array and an empty array both count as having no video.
        return videoURLs != null && videoURLs.length != 0;
    }

    /**
     * Getter for the field {@code MNGRequestBuilder}.
     *
     * @return MNGRequestBuilder
     */
    public MNGRequestBuilder getRequestBuilder() {
        return requestBuilder;
    }

    /**
     * Getter for the field {@code sessionId}.
     *
     * @return sessionId
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Returns a flag indicating whether this response has raw HTML content.
     *
     * @return {@code true} if this response has raw HTML content, otherwise {@code false}
     */
    public boolean isRawContent() {
        return rawContent;
    }

    /**
     * Returns the vast configuration for this response.
     *
     * @return the vast configuration
     * @see MNGVastConfiguration
     */
    public MNGVastConfiguration getVastConfiguration() {
        return vastConfiguration;
    }

    /**
     * Returns the enabled flag.
     *
     * @return true, if enabled
     */
    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Gets the face detection url.
     *
     * @return the face detection url
     */
    public String getFaceDetectionUrl() {
        return faceDetectionUrl;
    }

    /**
     * Gets the ad choice image URL.
     *
     * @return the ad choice image URL
     */
    public String getAdChoiceImageUrl() {
        return adChoiceImageUrl;
    }

    /**
     * Gets the ad choice URL.
     *
     * @return the ad choice URL
     */
    public String getAdChoiceUrl() {
        return adChoiceUrl;
    }

    /**
     * Gets the face detection period.
     *
     * @return the face detection period
     */
    public double getFaceDetectionPeriod() {
        return faceDetectionPeriod;
    }

    /**
     * Returns the duration.
     *
     * @return the duration
     */
    public int getDurationValue() {
        // Parses the raw text with no unit scaling, unlike duration. "15" gives 15, while null, ""
        // or "15s" give 0.
        try {
            return Integer.parseInt(durationText);
        } catch (Exception e) {
            // falls through to 0 when the text is not a number
        }
        return 0;
    }

    public int getPreferredHeight() {
        return preferredHeight;
    }

    public int getPreferredWidth() {
        return preferredWidth;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String[] getVastUrls() {
        return vastUrls;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getLandingPageUrl() {
        return landingPageUrl;
    }

    public String getAppStoreUrl() {
        return appStoreUrl;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    /**
     * Sets the video settings.
     *
     * @param videoSettings
     *            the new video settings
     * @see MNGVideoSettings
     */
    public void setVideoSettings(MNGVideoSettings videoSettings) {
        this.videoSettings = videoSettings;
    }

    /**
     * @return the viewabilityScript
     */
    public String getViewabilityScript() {
        return viewabilityScript;
    }

    /**
     * @return the closePosition
     */
    public AdPosition getClosePosition() {
        return closePosition;
    }

    public AdPosition getAdChoicePosition() {
        return adChoicePosition;
    }

    /**
     * Gets the close appearance delay.
     *
     * @return the close appearance delay
     */
    public int getCloseAppearanceDelay() {
        return closeAppearanceDelay;
    }

    /**
     * Return the duration of this {@code MNGAdResponse}.
     *
     * @return the duration
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Gets the content url.
     *
     * @return the content url
     */
    public String getContentUrl() {
        return contentUrl;
    }

    /**
     * Gets the background.
     *
     * @return the background
     */
    public int getBackground() {
        return background;
    }

    /**
     * Returns the click type for this {@code MNGAdResponse}.
     *
     * @return the click type
     */
    public ClickType getClickType() {
        return clickType;
    }

    /**
     * Returns the refresh.
     *
     * @return the refresh
     */
    public int getRefresh() {
        return refresh;
    }

    /**
     * Returns the autoclose.
     *
     * @return the autoclose
     */
    public int getAutoclose() {
        return autoclose;
    }

    /**
     * Returns the content.
     *
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * Returns the Ad format.
     *
     * @return the format
     */
    public AdType getFormat() {
        return format;
    }

    /**
     * Returns the Ad id.
     *
     * @return the adId
     */
    public int getAdId() {
        return adId;
    }

    /**
     * Gets the script impressions.
     *
     * @return the script impressions
     */
    public String[] getScriptImpressions() {
        return scriptImpressions;
    }

    /**
     * Returns the url of every impression.
     *
     * @return the urlImpressions
     */
    public String[] getUrlImpressions() {
        return urlImpressions;
    }

    /**
     * @return the urlClick
     */
    public String getUrlClick() {
        return urlClick;
    }

    /**
     * Returns if this is an MRAID ad.
     *
     * @return the MRAID flag
     */
    public boolean isMraid() {
        return mraid;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the category
     */
    public String getCategory() {
        return category;
    }

    @Override
    public String toString() {
        return "MNGAdResponse [contentUrl=" + contentUrl + ", background=" + background + ", format=" + format
                + ", clicktype=" + clickType + ", urlClick=" + urlClick + ", refresh=" + refresh + ", content="
                + content + ", adId=" + adId + ", autoclose=" + autoclose + ", type=" + type + ", urlImpressions="
                + Arrays.toString(urlImpressions) + ", scriptImpressions=" + Arrays.toString(scriptImpressions)
                + ", closePosition=" + closePosition + ", closeAppearanceDelay=" + closeAppearanceDelay + ", duration="
                + duration + ", mraid=" + mraid + ", title=" + title + ", category= " + category + ", price= " + price
                + ", cTAText= " + cTAText + ", iconURL=" + iconURL + ", screenshotURLs= "
                + Arrays.toString(screenshotURLs) + ", ratingCount=" + ratingCount + ", averageUserRating="
                + averageUserRating + ", videoURLs= " + Arrays.toString(videoURLs) + "], vast urls= "
                + Arrays.toString(vastUrls) + ", adChoiceImageUrl= " + adChoiceImageUrl + ", adChoiceUrl= "
                + adChoiceUrl + ", adChoicePosition= " + adChoicePosition;
    }

    /**
     * @return the price
     */
    public String getPrice() {
        return price;
    }

    /**
     * @return the cTAText
     */
    public String getCtaText() {
        return cTAText;
    }

    /**
     * @return the iconURL
     */
    public String getIconUrl() {
        return iconURL;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentUrl);
        dest.writeInt(background);
        // A nullable enum is written as its ordinal, or -1 for null. The reader maps -1 back to
        // null. An ordinal is only valid while both sides use the same order of enum constants.
        dest.writeInt(format == null ? -1 : format.ordinal());
        dest.writeInt(clickType == null ? -1 : clickType.ordinal());
        dest.writeString(urlClick);
        dest.writeInt(refresh);
        dest.writeString(content);
        dest.writeInt(adId);
        dest.writeInt(autoclose);
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeStringArray(urlImpressions);
        dest.writeInt(closePosition == null ? -1 : closePosition.ordinal());
        dest.writeInt(closeAppearanceDelay);
        dest.writeInt(duration);
        // Booleans are written as one byte, 1 or 0. The reader treats any non-zero byte as true.
        dest.writeByte((byte) (mraid ? 1 : 0));
        dest.writeParcelable(requestBuilder, flags);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(category);
        dest.writeString(price);
        dest.writeString(cTAText);
        dest.writeString(iconURL);
        dest.writeStringArray(screenshotURLs);
        dest.writeStringArray(videoURLs);
        dest.writeInt(downloads);
        dest.writeInt(ratingCount);
        dest.writeDouble(averageUserRating);
        dest.writeString(sessionId);
        dest.writeByte((byte) (rawContent ? 1 : 0));
        dest.writeParcelable(vastConfiguration, flags);
        dest.writeString(adChoiceImageUrl);
        dest.writeString(adChoiceUrl);
        dest.writeByte((byte) (isTracked ? 1 : 0));
        dest.writeByte((byte) (isEnabled ? 1 : 0));
        dest.writeString(faceDetectionUrl);
        dest.writeDouble(faceDetectionPeriod);
        dest.writeStringArray(scriptImpressions);
        dest.writeInt(adChoicePosition != null ? adChoicePosition.ordinal() : -1);
        dest.writeParcelable(videoSettings, flags);
        dest.writeString(durationText);
        dest.writeInt(preferredHeight);
        dest.writeInt(preferredWidth);

        dest.writeString(baseUrl);
        dest.writeStringArray(vastUrls);
        dest.writeString(trackingUrl);
        dest.writeString(privacyUrl);
        dest.writeString(landingPageUrl);
        dest.writeString(appStoreUrl);
        dest.writeString(impressionUrl);
        dest.writeString(deepLinkUrl);
        dest.writeString(viewabilityScript);
    }

    /**
     * @return the screenshotURLs
     */
    public String[] getScreenshotUrls() {
        return screenshotURLs;
    }

    /**
     * @return the videoURLs
     */
    public String[] getVideoUrls() {
        return videoURLs;
    }

    /**
     * Checks if this contains vast urls.
     *
     * @return true, if has vast urls
     *
     */
    public boolean hasVastUrls() {
        return vastUrls != null && vastUrls.length != 0;
    }

    /**
     * Returns the video settings.
     *
     * @return the video settings
     * @see MNGVideoSettings
     */
    public MNGVideoSettings getVideoSettings() {
        return videoSettings;
    }

    public void setAdChoicePosition(AdPosition adChoicePosition) {
        this.adChoicePosition = adChoicePosition;
    }

    public void setRefresh(int refresh) {
        // Stored in milliseconds, so 30 becomes 30000. Zero and negative values are scaled as
        // well, with no guard.
        this.refresh = refresh * 1000;
    }

    public void setAutoclose(int autoclose) {
        this.autoclose = autoclose;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public void setCtaText(String ctaText) {
        if (ctaText == null) {
            // A null text falls back to the localization for the device language, for example
            // "fr". When there is no localization table or no entry for that language, the
            // built-in default is used.
            String language = Locale.getDefault().getLanguage();

            HashMap<String, AFLocalization> locale = MNGAFUtils.localizations;
            ctaText = locale != null && locale.get(language) != null ? locale.get(language).getCtaText()
                    : AFDefaults.DEFAULT_CTA_TEXT;
        }
        this.cTAText = ctaText;
    }

    public void setIconUrl(String iconURL) {
        // Null becomes "" so callers can use the value without a null check.
        this.iconURL = (iconURL == null) ? "" : iconURL;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setFaceDetectionUrl(String faceDetectionUrl) {
        this.faceDetectionUrl = faceDetectionUrl;
    }

    public void setAdChoiceImageUrl(String adChoiceImageUrl) {
        this.adChoiceImageUrl = adChoiceImageUrl;
    }

    public void setAdChoiceUrl(String adChoiceUrl) {
        this.adChoiceUrl = adChoiceUrl;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public void setBaseUrl(String url) {
        if (url != null) {
            if (url.contains("http")) {
                Logger.debug(logTag, "base url's protocol is available.");
                baseUrl = url;
            } else {
                Logger.debug(logTag, "base url without protocol, adding https: ");
                baseUrl = "https:" + url;
            }
        } else {
            // A null input clears any earlier base URL.
            baseUrl = null;
        }
    }

    public void setTrackingUrl(String url) {
        trackingUrl = url;
    }

    public void setPrivacyUrl(String url) {
        if (url == null) {
            // A null URL leaves the earlier value in place instead of clearing it.
            return;
        }
        privacyUrl = url;
    }

    public void setLandingPageUrl(String url) {
        landingPageUrl = url;
    }

    public void setAppStoreUrl(String url) {
        appStoreUrl = url;
    }

    public void setImpressionUrl(String url) {
        impressionUrl = url;
    }

    public void setDeepLinkUrl(String url) {
        deepLinkUrl = url;
    }

    public void setViewabilityScript(String viewabilityScript) {
        this.viewabilityScript = viewabilityScript;
    }

    /**
     * @param closePosition
     *            the closePosition to set
     */
    public void setClosePosition(AdPosition closePosition) {
        this.closePosition = closePosition;
    }

    public void setDuration(int duration) {
        // Converts seconds to milliseconds, so 5 becomes 5000. Zero or negative input is ignored
        // and the previous value is kept, which is 0 by default.
        if (duration > 0) {
            this.duration = duration * 1000;
        }
    }

    /**
     * @param urlClick
     *            the urlClick to set
     */
    public void setUrlClick(String urlClick, MNGRequestBuilder requestBuilder) {
        // Macros are filled from the current adId and sessionId, and the earlier urlClick is
        // passed in as well. setAdId and setSessionId must therefore run first.
        this.urlClick = DeviceUtils.replaceMacros(urlClick, adId, this.urlClick, requestBuilder, sessionId);
    }

    /**
     * @param category
     *            the category to set
     */
    public void setCategory(String category) {
        this.category = (category == null) ? "" : category;
    }

    /**
     * @param price
     *            the price to set
     */
    public void setPrice(String price) {
        this.price = (price == null) ? "" : price;
    }

    /**
     * @param ratingCount
     *            the ratingCount to set
     */
    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public void setPreferredHeight(int height) {
        Logger.debug(logTag, "setting preferred height: " + height);
        preferredHeight = height;
    }

    public void setPreferredWidth(int width) {
        Logger.debug(logTag, "setting preferred width: " + width);
        preferredWidth = width;
    }

    public void setCloseAppearanceDelay(int closeAppearanceDelay) {
        // Same rule as setDuration: 3 becomes 3000 milliseconds, and a value of 0 or less leaves
        // the delay unchanged.
        if (closeAppearanceDelay > 0) {
            this.closeAppearanceDelay = closeAppearanceDelay * 1000;
        }
    }

    /**
     * @param content
     *            the content to set
     */
    public void setContent(String content, MNGRequestBuilder requestBuilder) {
        // rawContent is read at call time, so setRawContent must run before this. Raw content is
        // stored untouched. Other content goes through macro replacement with the current adId,
        // urlClick and sessionId.
        if (rawContent) {
            this.content = content;
        } else {
            this.content = DeviceUtils.replaceMacros(content, adId, urlClick, requestBuilder, sessionId);
        }
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
        this.description = (description == null) ? "" : description;
    }

    /**
     * Sets the vast urls.
     *
     * @param vastURLs
     *            the new vast urls
     * 
     */
    public void setVastUrls(JSONArray vastURLs) {
        if (vastURLs != null) {
            // A null input yields an empty array, never null, so hasVastUrls can rely on the
            // length. Non-string entries are converted by optString, and missing ones become "".
            this.vastUrls = new String[vastURLs.length()];
            for (int i = 0; i < vastURLs.length(); i++) {
                this.vastUrls[i] = vastURLs.optString(i, "");
            }
        } else {
            this.vastUrls = new String[0];
        }
    }

    /**
     * @param contentUrl
     *            the contentUrl to set
     */
    public void setContentUrl(String contentUrl, MNGRequestBuilder requestBuilder) {
        // Uses the current adId, urlClick and sessionId, so those setters must run first.
        this.contentUrl = DeviceUtils.replaceMacros(contentUrl, adId, urlClick, requestBuilder, sessionId);
    }

    /**
     * @param videoURLs
     *            the videoURLs to set
     */
    public void setVideoUrls(JSONArray videoURLs) {
        if (videoURLs != null) {
            // A null input yields an empty array, never null, which hasVideoUrls relies on.
            this.videoURLs = new String[videoURLs.length()];
            for (int i = 0; i < videoURLs.length(); i++) {
                this.videoURLs[i] = videoURLs.optString(i, "");
            }
        } else {
            this.videoURLs = new String[0];
        }
    }

    /**
     * @param background
     *            the background to set
     */
    public void setBackground(String background) {
        // Null or blank input leaves the previous color in place. A missing '#' is added, so
        // "ff0000" is parsed as "#ff0000" and gives opaque red, 0xFFFF0000.
        if (background != null && !background.trim().isEmpty()) {
            if (!background.startsWith("#")) {
                background = "#" + background;
            }

            try {
                this.background = Color.parseColor(background);
            } catch (IllegalArgumentException ex) {
                Logger.error(logTag, "IllegalArgumentException parsin color " + ex.toString());
                // An unparseable color falls back to 0, which is fully transparent.
                this.background = 0;
            }
        }
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        this.title = (title == null) ? "" : title;
    }

    /**
     * @param downloads
     *            the downloads to set
     */
    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    /**
     * @param screenshotURLs
     *            the screenshotURLs to set
     */
    public void setScreenshotUrls(JSONArray screenshotURLs) {
        if (screenshotURLs != null) {
            // A null input yields an empty array rather than null.
            this.screenshotURLs = new String[screenshotURLs.length()];
            for (int i = 0; i < screenshotURLs.length(); i++) {
                this.screenshotURLs[i] = screenshotURLs.optString(i, "");
            }
        } else {
            this.screenshotURLs = new String[0];
        }
    }

    /**
     * @param isEnabled
     *            the enabled flag to set
     */
    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    /**
     * Sets the face detection period.
     *
     * @param faceDetectionPeriod
     *            the new face detection period
     */
    public void setFaceDetectionPeriod(double faceDetectionPeriod) {
        this.faceDetectionPeriod = faceDetectionPeriod;
    }

    /**
     * Sets the click type for this {@code MNGAdResponse}.
     *
     * @param clickType
     *            the new click type
     */
    public void setClickType(ClickType clickType) {
        this.clickType = clickType;
    }

    /**
     * Sets whether the content should be treated as raw HTML content.
     *
     * @param rawContent
     *            {@code} true to treat as raw HTML content; {@code false} otherwise
     */
    public void setRawContent(boolean rawContent) {
        this.rawContent = rawContent;
    }

    /**
     * Sets the type of this {@code MNGAdResponse}.
     *
     * @param type
     *            the new type
     */
    public void setType(AdPlacementType type) {
        this.type = type;
    }

    /**
     * Puts the period into the face detection url and fires it.
     *
     * @param period
     *            the period
     */
    public void applyFaceDetectionPeriod(double period) {
        // With no URL there is nothing to fire, so the period is dropped.
        if (faceDetectionUrl == null || faceDetectionUrl.isEmpty()) {
            return;
        }
        // The placeholder is replaced in the stored URL itself, and once replaced it is gone. A
        // later call with another period therefore fires the URL with the first period. For
        // example, a period of 2.5 turns the placeholder into "2.5".
        faceDetectionUrl = faceDetectionUrl.replace("soltebex:facedetectionperiod", String.valueOf(period));
        fireFaceDetection();
    }

    /**
     * @param format
     *            the format to set
     */
    public void setFormat(AdType format) {
        this.format = format;
    }

    /**
     * @param scriptImpressions
     *            the script impressions to set
     */
    public void setScriptImpressions(JSONArray scriptImpressions) {
        if (scriptImpressions == null) {
            this.scriptImpressions = new String[0];
        } else {
            // A null input yields an empty array rather than null.
            this.scriptImpressions = new String[scriptImpressions.length()];
            for (int i = 0; i < scriptImpressions.length(); i++) {
                this.scriptImpressions[i] = scriptImpressions.optString(i, "");
            }
        }
    }

    /**
     * @param urlImpressions
     *            the urlImpressions to set
     */
    public void setUrlImpressions(JSONArray urlImpressions, MNGRequestBuilder requestBuilder) {
        if (urlImpressions == null) {
            this.urlImpressions = new String[0];
        } else {
            this.urlImpressions = new String[urlImpressions.length()];
            for (int i = 0; i < urlImpressions.length(); i++) {
                // Each impression URL gets its macros filled from the current adId, urlClick and
                // sessionId. Those setters must run first for their values to appear.
                this.urlImpressions[i] = DeviceUtils.replaceMacros(urlImpressions.optString(i, ""), adId, urlClick,
                        requestBuilder, sessionId);
            }
        }
    }

    /**
     * @param mraid
     *            the MRAID flag to set
     */
    public void setMraid(boolean mraid) {
        this.mraid = mraid;
    }

    public void setAverageUserRating(double averageUserRating) {
        this.averageUserRating = averageUserRating;
    }

    public void setVastConfiguration(MNGVastConfiguration vastConfiguration) {
        this.vastConfiguration = vastConfiguration;
    }

    /**
     * Called by the CREATOR in order to instantiate a {@code MNGAdResponse}
     * from a {@code Parcel}.
     *
     * @param source the {@code Parcel} to read the data from.
     */
    public MNGAdResponse(Parcel source) {
        contentUrl = source.readString();
        background = source.readInt();

        int tmpField = source.readInt();
        // -1 marks a null written by writeToParcel. Any other value indexes the enum constants.
        format = tmpField == -1 ? null : AdType.values()[tmpField];

        int tmpClickType = source.readInt();
        clickType = tmpClickType == -1 ? null : ClickType.values()[tmpClickType];

        urlClick = source.readString();
        refresh = source.readInt();
        content = source.readString();
        adId = source.readInt();
        autoclose = source.readInt();

        int tmpType = source.readInt();
        type = tmpType == -1 ? null : AdPlacementType.values()[tmpType];

        urlImpressions = source.createStringArray();

        int tmpClosePosition = source.readInt();
        closePosition = tmpClosePosition == -1 ? null : AdPosition.values()[tmpClosePosition];

        closeAppearanceDelay = source.readInt();
        duration = source.readInt();
        mraid = source.readByte() != 0;
        requestBuilder = source.readParcelable(MNGRequestBuilder.class.getClassLoader());
        title = source.readString();
        description = source.readString();
        category = source.readString();
        price = source.readString();
        cTAText = source.readString();
        iconURL = source.readString();
        screenshotURLs = source.createStringArray();
        videoURLs = source.createStringArray();
        downloads = source.readInt();
        ratingCount = source.readInt();
        averageUserRating = source.readDouble();
        sessionId = source.readString();
        rawContent = source.readByte() != 0;
        vastConfiguration = source.readParcelable(MNGRequestBuilder.class.getClassLoader());
        adChoiceImageUrl = source.readString();
        adChoiceUrl = source.readString();
        isTracked = source.readByte() != 0;
        isEnabled = source.readByte() != 0;
        faceDetectionUrl = source.readString();
        faceDetectionPeriod = source.readDouble();
        scriptImpressions = source.createStringArray();

        int tmpAdChoice = source.readInt();
        this.adChoicePosition = (tmpAdChoice != -1 ? AdPosition.values()[tmpAdChoice] : null);

        videoSettings = source.readParcelable(MNGVideoSettings.class.getClassLoader());
        durationText = source.readString();
        preferredHeight = source.readInt();
        preferredWidth = source.readInt();

        baseUrl = source.readString();
        vastUrls = source.createStringArray();
        trackingUrl = source.readString();
        privacyUrl = source.readString();
        landingPageUrl = source.readString();
        appStoreUrl = source.readString();
        impressionUrl = source.readString();
        deepLinkUrl = source.readString();
        viewabilityScript = source.readString();
    }

    /**
     * Required by the Parcelable contract. Each parcel is rebuilt through the Parcel constructor.
     */
    public static final Creator<MNGAdResponse> CREATOR = new Creator<MNGAdResponse>() {

        @Override
        public MNGAdResponse createFromParcel(Parcel source) {
            return new MNGAdResponse(source);
        }

        @Override
        public MNGAdResponse[] newArray(int size) {
            return new MNGAdResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
