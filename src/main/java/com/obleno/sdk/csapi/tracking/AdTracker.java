/*
 * Sends tracking pings. Each AdTracker holds one normalized URL, and trackEvent fills macro
 * placeholders for report and custom-click events, decorates the URL through AdUrlUtils, then
 * sends a blocking HTTP request and logs the outcome. The request runs on the calling thread;
 * TrackingEventDispatcher hands it to the SDK's max-priority pool when called from the main
 * thread. fireUrl is a static fire-and-forget variant that skips the placeholder step and always
 * runs on that pool. Neither path reads the response body or retries.
 */
package com.obleno.sdk.csapi.tracking;

import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.csapi.player.volume.VolumeState;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.util.AdUrlUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

public class AdTracker {
    private static final String TAG = "d";
    /**
     * Stored already normalized; every trackEvent call starts from this value.
     */
    protected String url;
    protected String trackingId;

    /**
     * Set to 0 by the constructor and not updated anywhere in this class.
     */
    public int failureCount;
    /**
     * How many wrappers lie between the ad and this tracker.
     */
    public int level;

    /**
     * Rebuilt from url at the start of each trackEvent call with a valid URL, and read by the
     * anonymous logging maps below.
     */
    private String decoratedUrl;


    public AdTracker(String url, String trackingId) {
        this.failureCount = 0;

        this.url = AdUrlUtils.normalizeUrl(url);
        this.trackingId = trackingId;

        Logger.log(LoggingBehavior.INFORMATIONAL, TAG,
                "new tracker " + this + ": url=" + this.url + " id="
                        + this.trackingId);

    }

    public final String getUrl() {
        return url;
    }

    /**
     * Returns false only when url fails AdUrlUtils.isValidUrl. Once that check passes it returns
     * true even if the URL is malformed, the connection fails or the response is not 200, so the
     * result does not tell whether the ping arrived.
     */
    public final boolean trackEvent(AdTrackingEvent event) {
        Logger.log(LoggingBehavior.INFORMATIONAL, TAG, event.type
                + " executing track event:base url=" + url);
        if (AdUrlUtils.isValidUrl(url)) {
            decoratedUrl = url;
            HttpURLConnection urlConnection = null;
            // Reference comparison: this matches string constants such as the literal "AdReport",
            // but not a string with equal content that was built at runtime.
            if (event.type == "AdReport"
                    || event.type == "AdCustomClick") {
                AdStateInfo userState = event.stateInfo;
                StringBuilder buffer = new StringBuilder();
                buffer.append(url).append("::").append(userState);
                Logger.log(LoggingBehavior.INFORMATIONAL, TAG, buffer
                        .toString());

                // VolumeState.level scaled by 100, for example a level of 1 gives "100".
                int volume = VolumeState.level * 100;

                long ts = (new Date()).getTime();
                int displayTime = 0;

                // Without state, displayTime stays 0 and the deltatime, clickx and clicky macros
                // are left in the URL.
                if (userState != null) {
                    displayTime = userState.displayTime;
                }

                String decoratedStr = decoratedUrl;
                // Each pattern matches both bracket and brace forms, ignoring case, so "[VOLUME]"
                // and "{volume}" both become, for example, "100".
                decoratedStr = decoratedStr.replaceAll(
                        "(?i:\\[volume\\]|\\{volume\\})", String.valueOf(volume));
                decoratedStr = decoratedStr.replaceAll(
                        "(?i:\\[displayTime\\]|\\{displayTime\\})",
                        String.valueOf(displayTime));
                // On this path the paused macro is always filled with "true".
                decoratedStr = decoratedStr.replaceAll(
                        "(?i:\\[paused\\]|\\{paused\\})", "true");

                // Only values of 0 or more are substituted; for example, a deltaTime of 1500 turns
                // "{deltatime}" into "1500", while -1 leaves the macro in place.
                if (userState != null && userState.deltaTime > -1) {
                    decoratedStr = decoratedStr.replaceAll(
                            "(?i:\\[deltatime\\]|\\{deltatime\\})", ""
                                    + userState.deltaTime);
                }

                // A click at (12, 40) gives clickx=12 and clicky=40; a negative coordinate leaves
                // its macro unfilled.
                if (userState != null && userState.clickX >= 0) {
                    decoratedStr = decoratedStr.replaceAll(
                            "(?i:\\[clickx\\]|\\{clickx\\})", ""
                                    + userState.clickX);
                }

                if (userState != null && userState.clickY >= 0) {
                    decoratedStr = decoratedStr.replaceAll(
                            "(?i:\\[clicky\\]|\\{clicky\\})", ""
                                    + userState.clickY);
                }

                decoratedUrl = decoratedStr;
            }
            // Decoration runs for every event type and comes after the macro step, so AdUrlUtils
            // sees the already-filled URL.
            decoratedUrl = AdUrlUtils.decorateUrl(decoratedUrl);

            Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "decorated url="
                    + decoratedUrl);
            // This local shadows the url field for the rest of the method.
            URL url = null;
            try {
                url = new URL(decoratedUrl);
            } catch (MalformedURLException e) {

                // A malformed URL is logged with the decorated URL attached and leaves url null,
                // so no request is sent.
                HashMap<String, Object> dict = new HashMap<String, Object>() {
                    {
                        put("trackLoaderURL", decoratedUrl);
                    }
                };

                Logger.log(LoggingBehavior.ERRORS, TAG, "trackLoaderLoading",
                        Logger.Category.REPORTING_ADS, "MalformedURLException::"
                                + e.getMessage(), dict);
            } catch (Exception e) {
                Logger.log(LoggingBehavior.ERRORS, TAG, "Exception::"
                        + e.getMessage());

            }
            try {
                if (url != null) {
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // Only the read timeout is set; the connect timeout keeps the
                    // HttpURLConnection default.
                    urlConnection.setReadTimeout(30000);
                    urlConnection.setInstanceFollowRedirects(true);
                }
            } catch (IOException e) {
                Logger.log(LoggingBehavior.ERRORS, TAG,
                        "HttpURLConnection IOException::" + e.getMessage());
            } catch (Exception e) {
                Logger.log(LoggingBehavior.ERRORS, TAG,
                        "HttpURLConnection Exception::" + e.getMessage());
            }

            if (urlConnection != null) {
                int responseCode = 0;

                String errorString = "";

                // Start time for the durations reported in the finished and failed log entries.
                final long startTime = System.currentTimeMillis();

                Logger.log(LoggingBehavior.NETWORK_REQUESTS, TAG,
                        "trackLoaderLoading",
                        Logger.Category.REPORTING_ADS,
                        "OblenoTrackLoader -> load URL",
                        new HashMap<String, Object>() {
                            {
                                put("trackLoaderURL", decoratedUrl);
                            }
                        });

                try {
                    // Sends the request and blocks until the status line arrives or an exception
                    // is thrown.
                    responseCode = urlConnection.getResponseCode();
                    Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "Response:"
                            + responseCode + " on:" + decoratedUrl);

                    // Any status other than exactly 200, such as 204, is reported as a failure.
                    if (responseCode != 200) {
                        errorString = "response code= " + responseCode;
                    } else {
                        Logger.log(LoggingBehavior.NETWORK_REQUESTS, TAG,
                                "trackLoaderFinished",
                                Logger.Category.REPORTING_ADS,
                                "connectionDidFinishLoading",
                                new HashMap<String, Object>() {
                                    {
                                        put("trackLoaderURL", decoratedUrl);
                                        put("duration", System.currentTimeMillis() - startTime);
                                    }
                                });
                    }

                } catch (IOException e) {
                    errorString = "IOException::response code= " + responseCode
                            + " url: " + decoratedUrl + " error message: "
                            + e.getMessage();
                    Logger.log(LoggingBehavior.ERRORS, TAG, errorString);
                } catch (Exception e) {
                    errorString = "Exception urlConnection.getResponseCode() ::response code= "
                            + responseCode
                            + " error message: "
                            + e.getMessage();
                    Logger.log(LoggingBehavior.ERRORS, TAG, errorString);
                } finally {
                    // responseCode stays 0 when getResponseCode threw, so exceptions also end up
                    // here and log trackLoaderFailed with errorCode 0.
                    if (responseCode != 200) {
                        final int responseCodeFinal = responseCode;
                        final String errorStringFinal = errorString;
                        Logger.log(LoggingBehavior.ERRORS, TAG,
                                "trackLoaderFailed",
                                Logger.Category.REPORTING_ADS, errorStringFinal,
                                new HashMap<String, Object>() {
                                    {
                                        put("trackLoaderURL", decoratedUrl);
                                        put("duration", System.currentTimeMillis() - startTime);
                                        put("errorCode", responseCodeFinal);
                                    }
                                });

                    }
                    // Runs on every path once a connection object exists.
                    urlConnection.disconnect();
                }
            }

            return true;
        } else {
            // Taken for any URL that isValidUrl rejects, not only an empty one.
            Logger.log(LoggingBehavior.ERRORS, TAG, "trackLoaderLoading",
                    Logger.Category.REPORTING_ADS,
                    "MalformedURLException:: empty url for event: " + event.type);
            return false;
        }
    }

    /**
     * Queues the request on the max-priority pool and returns at once; an exception from execute
     * is caught and logged. Only isValidUrl and decorateUrl are applied: no macros are filled and
     * no reporting-category entries are logged.
     */
    public static void fireUrl(final String url) {
        try {
            OblenoSDK.OBLENO_MAX_PRIORITY_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public final void run() {
                    String calledUrl = url;
                    Logger.log(LoggingBehavior.INFORMATIONAL, TAG, " executing track event:base url=" + url);
                    if (AdUrlUtils.isValidUrl(calledUrl)) {
                        String decoratedUrl = AdUrlUtils.decorateUrl(calledUrl);
                        Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "decorated url=" + decoratedUrl);
                        HttpURLConnection urlConnection = null;
                        // Shadows the url parameter inside this task.
                        URL url = null;
                        try {
                            url = new URL(decoratedUrl);
                        } catch (Exception e) {
                            Logger.log(LoggingBehavior.ERRORS, TAG, e.getClass().getSimpleName() + "::" + e.getMessage());
                        }
                        try {
                            if (url != null) {
                                urlConnection = (HttpURLConnection) url.openConnection();
                                urlConnection.setReadTimeout(30000);
                                urlConnection.setInstanceFollowRedirects(true);
                            }
                        } catch (IOException e) {
                            Logger.log(LoggingBehavior.ERRORS, TAG, "HttpURLConnection IOException::" + e.getMessage());
                        } catch (Exception e) {
                            Logger.log(LoggingBehavior.ERRORS, TAG, "HttpURLConnection Exception::" + e.getMessage());
                        }

                        if (urlConnection != null) {
                            int responseCode = 0;
                            try {
                                try {
                                    responseCode = urlConnection.getResponseCode();
                                    Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "Response:" + responseCode + " on:" + decoratedUrl);

                                } catch (IOException e) {
                                    Logger.log(LoggingBehavior.ERRORS, TAG, "IOException::response code=" + responseCode + " url:" + decoratedUrl + " error message:" + e.getMessage());
                                } catch (Exception e) {
                                    Logger.log(LoggingBehavior.ERRORS, TAG, "Exception urlConnection.getResponseCode() ::response code=" + responseCode + " error message:" + e.getMessage());
                                }
                            } finally {
                                // Disconnects whether or not reading the response code succeeded.
                                urlConnection.disconnect();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, TAG, "execute exception:" + e.toString());
        }
    }
}
