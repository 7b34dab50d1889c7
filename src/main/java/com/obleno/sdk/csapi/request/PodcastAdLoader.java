/*
 * Builds ad-server request URLs from request parameters, fetches and parses the answers into
 * VastAdResponse objects, and keeps the play-time bookkeeping that schedules the quartile tracking
 * tasks. A request goes from requestAd to a daemon thread started on the main looper's thread, and
 * the AdTask's execute calls fetchAds or performRequest. performRequest builds a fresh
 * AdInfoRequest whose listener fills adResponses, which is returned once request returns. Fetching
 * and parsing lock the shared TAG string, so only one runs at a time. pendingTasks and
 * sessionStarted are static, the session id lives in SharedPreferences, and pause and resume
 * reschedule pendingTasks on mainHandler.
 */
package com.obleno.sdk.csapi.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.obleno.sdk.AdData;
import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.OblenoSDKError;
import com.obleno.sdk.OblenoSDKServer;
import com.obleno.sdk.SdkConfig;
import com.obleno.sdk.core.AdEventDispatcher;
import com.obleno.sdk.csapi.AdQueryComponent;
import com.obleno.sdk.csapi.AdRequestParameters;
import com.obleno.sdk.csapi.AdRequestParameters.OblenoProtocolType;
import com.obleno.sdk.csapi.AdRequestParameters.OblenoProtocolVersion;
import com.obleno.sdk.csapi.AdResponse;
import com.obleno.sdk.csapi.AdsLoader;
import com.obleno.sdk.csapi.DFPAdRequestParameters;
import com.obleno.sdk.csapi.PrebuiltAdRequestParameters;
import com.obleno.sdk.csapi.ProxySettings;
import com.obleno.sdk.csapi.VastAdResponse;
import com.obleno.sdk.csapi.adinfo.AdInfoListener;
import com.obleno.sdk.csapi.adinfo.request.AdInfoRequest;
import com.obleno.sdk.csapi.adinfo.cache.store.AdInfoCache;
import com.obleno.sdk.csapi.callback.MainThreadCallback;
import com.obleno.sdk.csapi.handlers.AdMultiRequestHandlerInterface;
import com.obleno.sdk.csapi.handlers.AdRequestHandlerInterface;
import com.obleno.sdk.csapi.tracking.AdStateInfo;
import com.obleno.sdk.csapi.tracking.AdTrackingEvent;
import com.obleno.sdk.csapi.tracking.TrackingData;
import com.obleno.sdk.csapi.tracking.TrackingEventDispatcher;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.util.AdUrlUtils;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class PodcastAdLoader implements AdsLoader
{
    /**
     * Used both as the log tag and as the lock in performRequest and parseStream; being a string
     * literal it is interned, so every loader instance locks the same object.
     */
    final static String TAG             = "b";
    /**
     * Static, so shared by all loaders. Each entry pairs a tracking runnable with a delay in
     * played ad time; resume posts those still ahead of totalPlayedTime, and each tracking task
     * removes its own entry when it runs.
     */
    public static ArrayList<DelayedTask> pendingTasks = new ArrayList<>();
    /**
     * Static flag for whether an ad session has begun; the first fetch while it is false mints a
     * new session id. The constructor sets it back to false, so creating any loader starts a new
     * session for all of them.
     */
    private static boolean               sessionStarted = false;
    /**
     * Keys for the log maps built here and in ErrorParams and SuccessParams.
     */
    String durationKey = "duration";
    String adsReceivedKey = "adsReceived";
    String dataLengthKey = "dataLength";
    String requestUrlKey = "requestURL";
    String errorKey = "error";
    /**
     * Copied from the AdInfoRequest after each performRequest and, with requestUrl, read by the
     * finish logs, so they describe this loader's most recent request.
     */
    int dataLength;
    long adDuration;
    String requestUrl;
    /**
     * Play-time bookkeeping in milliseconds of ad time: resume stamps playStartTime, and pause
     * adds the wall-clock time since then, multiplied by playbackSpeed, to totalPlayedTime.
     */
    public long playStartTime;
    public long totalPlayedTime;

    private Thread loaderThread;
    /**
     * Written by the listener that initAdInfo installs and read back after adInfoRequest.request
     * or parse returns, so the result depends on the listener having run by then.
     */
    private ArrayList<AdResponse> adResponses;
    private AdInfoRequest adInfoRequest;
    private AdInfoCache   adInfoCache;
    private AdEventDispatcher  eventDispatcher;
    Context context;
    /**
     * Path of the obleno/podcastVast folder under the app's files directory, created by the
     * constructor.
     */
    public String storagePath;
    /**
     * Ratio of ad time to wall-clock time used by pause and resume; 1.0 means real time.
     */
    public float playbackSpeed = 1.0f;
    /**
     * Session id sent with the last URL that fetchAds built.
     */
    private String sessionId = "";

    /**
     * Besides ProxySettings, writes the JVM-wide http.proxyHost and http.proxyPort system
     * properties, which default proxy selection reads for plain-HTTP connections across the whole
     * process, not only this loader's.
     */
    @Override
    public void setProxy(String host, int port)
    {
        ProxySettings.host = host;
        ProxySettings.port = port;
        String portStr = Integer.toString(port);
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", portStr);
    }

    /**
     * Both plain overloads go through requestOnMainThread with exactly one handler set;
     * synchronized covers only the hand-off, since the network work runs on the new thread.
     */
    @Override
    synchronized public void requestAd(AdRequestParameters parameters, AdMultiRequestHandlerInterface handler)
    {
        requestOnMainThread(parameters, handler, null);
    }

    @Override
    synchronized public void requestAd(AdRequestParameters parameters, AdRequestHandlerInterface handler)
    {
        requestOnMainThread(parameters, null, handler);
    }

    /**
     * DFP requests skip fetchAds: the URL comes ready-made from getDecoratedURL and goes straight
     * to performRequest, and only a multi-response handler can receive the result.
     */
    @Override
    synchronized public void requestAd(final DFPAdRequestParameters parameters, final AdMultiRequestHandlerInterface multiResponseHandler)
    {
        // With DFP off the handler is told at once, on the calling thread, and no thread is
        // started.
        if (! SdkConfig.getInstance().dfpEnabled) {
            Logger.log(LoggingBehavior.ERRORS, TAG, "dfp-csi-didFailWithError", Logger.Category.FETCHING_ADS, "DFP not enabled");
            multiResponseHandler.onResponseError(new OblenoSDKError("Could not execute ad request because DFP support is not enabled"));
            return;
        }

        // Stored on the loader from the calling thread so the task's log maps read the same field;
        // performRequest later writes the same URL again.
        requestUrl = parameters.getDecoratedURL();

        final AdTask task = new AdTask() {
            private OblenoSDKError error          = null;
            ArrayList<AdResponse>   responses;

            @Override
            public void execute()
            {
                try
                {
                    // Any Throwable, Errors included, becomes an OblenoSDKError, so finish always
                    // has something to report.
                    responses = performRequest(requestUrl, AdData.DataType.CLIENT_SIDE, parameters.timeout);
                }
                catch (final Throwable e) {
                    Logger.log(LoggingBehavior.ERRORS, TAG, "Exception type: " + e.getClass().getSimpleName() + " with message: " + e.getMessage());
                    error = new OblenoSDKError(e.getClass().getSimpleName() + " e=" + e.toString());
                }
            }

            @Override
            public void finish()
            {
                // A null list with no error means the listener built no responses or onError
                // cleared them, so a generic error is created for the handler.
                if (error != null || responses == null) {
                    if (null == error) {
                        error = new OblenoSDKError("no response from the ad request: the request timed out or host unreachable, etc");
                    }
                    if(multiResponseHandler!=null) {
                        multiResponseHandler.onResponseError(error);
                    }
                    Logger.log(LoggingBehavior.NETWORK_REQUESTS, TAG, "finished-ad-req-error", Logger.Category.FETCHING_ADS, "Finished ad request: no ad could be selected", new HashMap<String, Object>() {
                        {
                            put(durationKey, adDuration);
                            put(errorKey, "no ad could be selected");
                            put(requestUrlKey, requestUrl);
                        }
                    });
                } else {
                    if(multiResponseHandler!=null) {
                        multiResponseHandler.onMultiResponseReady(responses);
                    }
                    Logger.log(LoggingBehavior.NETWORK_REQUESTS, TAG, "finished-ad-req", Logger.Category.FETCHING_ADS, "Finished ad request", new HashMap<String, Object>() {
                        {
                            put(durationKey, adDuration);
                            put(adsReceivedKey, responses.size());
                            put(dataLengthKey, dataLength);
                            put(requestUrlKey, requestUrl);
                        }
                    });
                }
            }
        };

        // startThread always runs on the main looper's thread: directly when already there,
        // otherwise through a posted Runnable, so the caller never waits for the request.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            startThread(task, "RequestWizz");
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run()
                {
                    startThread(task, "RequestWizz");
                }
            });
        }
    }

    /**
     * Resets the static sessionStarted flag, which affects every loader, and creates the
     * obleno/podcastVast folder under the app's files directory; a false return from mkdirs, as
     * when the folder already exists, is ignored.
     */
    public PodcastAdLoader(Context context, AdEventDispatcher eventDispatcher)
    {
        this.sessionStarted = false;
        this.context = context;
        this.eventDispatcher = eventDispatcher;
        File f = new File(context.getFilesDir(), "obleno/podcastVast");
        f.mkdirs();
        storagePath = f.getPath();
    }

    /**
     * Maps a tracking event name to the matching call on the response's own
     * TrackingEventDispatcher. The response must be a VastAdResponse or the cast throws
     * ClassCastException. Names match exactly and each reaches at most one branch; an unknown name
     * only produces the log line.
     */
    public static void trackEvent(AdResponse response, String eventName){
        Logger.log(LoggingBehavior.INFORMATIONAL,TAG,"TRACK EVENT eventName=" + eventName);
        TrackingEventDispatcher trackingEventDispatcher = ((VastAdResponse) response).trackingDispatcher;

        // An impression reports two things: a creative view first, then the impression itself.
        if (eventName.equals("AdImpression")){
            trackingEventDispatcher.trackCreativeView(new AdTrackingEvent("AdImpression"));
            trackingEventDispatcher.trackImpression(new AdTrackingEvent("AdImpression"));
        }
        // Click tracking goes through trackOnLoad with a fresh AdStateInfo; AdCustomClick is the
        // name that reaches trackClick.
        if (eventName.equals("AdClickTracking")){
            trackingEventDispatcher.trackOnLoad(new AdTrackingEvent("AdClickTracking", new AdStateInfo()));
        }
        if (eventName.equals("AdVideoStart")){
            trackingEventDispatcher.trackVideoStart(new AdTrackingEvent("AdVideoStart"));
        }
        if (eventName.equals("AdVideoFirstQuartile")){
            trackingEventDispatcher.trackFirstQuartile(new AdTrackingEvent("AdVideoFirstQuartile"));
        }
        if (eventName.equals("AdVideoMidpoint")){
            trackingEventDispatcher.trackMidPoint(new AdTrackingEvent("AdVideoMidpoint"));
        }
        if (eventName.equals("AdVideoThirdQuartile")){
            trackingEventDispatcher.trackThirdQuartile(new AdTrackingEvent("AdVideoThirdQuartile"));
        }
        if (eventName.equals("AdVideoComplete")){
            trackingEventDispatcher.trackVideoComplete(new AdTrackingEvent("AdVideoComplete"));
        }
        if (eventName.equals("AdReport")){
            trackingEventDispatcher.track5Seconds(new AdTrackingEvent("AdReport"));
        }
        if (eventName.equals("AdCustomClick")){
            trackingEventDispatcher.trackClick(new AdTrackingEvent("AdCustomClick"));
        }
    }

    /**
     * Path for the protocol: DAAST and the VAST 2.0 variants end with '?' so parameters follow
     * directly, while VAST 4.0 has none because fetchAds appends the zone part itself. Any other
     * combination returns null.
     */
    private static String protocolPath(OblenoProtocolType protocolType, OblenoProtocolVersion protocolVersion)
    {
        switch (protocolType) {
            case DAAST:  return "/daastIndex?";
            case VAST:
                switch (protocolVersion) {
                    case V40: return "/vast/4.0/request";
                    case V20: return "/www/delivery/swfIndex.php?";
                    case V20_COMPLIANT: return "/www/delivery/swfIndex.php?";
                    default:
                        break;
                }
                break;
        }
        return null;
    }

    final ArrayList<AdResponse> fetchAds(AdRequestParameters parameters) throws UnsupportedEncodingException
    {
        Logger.log(LoggingBehavior.INFORMATIONAL,TAG,"requestAd");

        String urlStr = null;
        AdData.DataType dataType;

        // A PrebuiltAdRequestParameters with a non-empty prebuiltUrl skips all the URL building
        // below and uses its own URL and data type.
        PrebuiltAdRequestParameters prebuiltParameters = (parameters instanceof PrebuiltAdRequestParameters) ? (PrebuiltAdRequestParameters) parameters : null;
        if (null == prebuiltParameters || null == prebuiltParameters.prebuiltUrl || prebuiltParameters.prebuiltUrl.isEmpty()) {    // not a prebuilt URL
            if (null == parameters.referrer
                    || -1 == parameters.referrer.indexOf("http://") && -1 == parameters.referrer.indexOf("https://")) {
                return null;
            }
            // At least one of query components, zoneId or zone_alias has to be present, or no
            // request is made.
            if (null == parameters.adQueryComponent || parameters.adQueryComponent.size() <= 0) {
                if (null == parameters.zoneId || "" == parameters.zoneId) {
                    if (null == parameters.zone_alias || "" == parameters.zone_alias) {
                        return null;
                    }
                }
            }

            OblenoSDKServer oblenoSDKServer = OblenoSDK.getOblenoServer();
            String server = oblenoSDKServer.server;
            // The server string must contain ".obleno.com", or no request is made.
            if (null == server || "" == server || -1 == server.indexOf(".obleno.com")) {
                return null;
            }

            String protocolString = oblenoSDKServer.getProtocolString();
            urlStr = protocolString + "://";

            OblenoProtocolType protocolType = parameters.oblenoProtocolType;


            String hostName = oblenoSDKServer.server;
            // VAST 4.0 is detected by comparing the protocolVersion string with the V40 enum's
            // toString; this flag switches the path layout and several parameter names below.
            boolean protocolVastV40 = protocolType == OblenoProtocolType.VAST && parameters.protocolVersion.equals(OblenoProtocolVersion.V40.toString());

            // When the query components yield a string it replaces zoneId on the caller's own
            // parameters object, so the zone logic below sends it.
            String adsQueryStringVal = AdQueryComponent.toString(parameters.adQueryComponent);
            if (null != adsQueryStringVal) {
                parameters.zoneId = adsQueryStringVal;
            }
            String str;
            if (protocolVastV40) {
                str = protocolPath(protocolType, OblenoProtocolVersion.fromString(parameters.protocolVersion));
                urlStr = urlStr + ( URLEncoder.encode(hostName, "UTF-8") + str );

                // protocolVastV40 case:
                if (null != parameters.zoneId && "" != parameters.zoneId) {
                    // numeric zone ids go into the path, anything else is sent as adEvents
                    boolean isAlphaNumericZoneId = true;
                    try{
                        // For example zoneId 42 gives .../vast/4.0/request/42?, while abc gives
                        // .../vast/4.0/request?adEvents=abc&. A number beyond int range, such as
                        // 99999999999, also fails parseInt and goes out as adEvents.
                        Integer.parseInt(parameters.zoneId);
                        isAlphaNumericZoneId = false;
                    }
                    catch(Throwable t){}

                    if (isAlphaNumericZoneId) {
                        str = "?adEvents=" + URLEncoder.encode(parameters.zoneId, "UTF-8") + "&";
                    } else {
                        str = "/" + URLEncoder.encode(parameters.zoneId, "UTF-8") + "?";
                    }
                    urlStr = urlStr + str;
                }
            } else {
                String oblenoSDKInternalVersion = OblenoSDK.getInternalVersion();
                // Pre-4.0 layout: encoded host, protocol path ending in '?', then request type,
                // protocol version and SDK internal version as the first parameters.
                urlStr = urlStr + ( URLEncoder.encode(hostName, "UTF-8") + protocolPath(protocolType, OblenoProtocolVersion.fromString(parameters.protocolVersion)) + "aw_0_1st.reqtype=" );

                String reqType;
                // protocolVastV40 is already false in this branch, so VAST always asks for
                // AdsSetup and DAAST for AdRequest; any other type leaves reqType null.
                if (protocolType == OblenoProtocolType.VAST && !protocolVastV40) {
                    reqType = "AdsSetup";
                } else {
                    reqType = (protocolType == OblenoProtocolType.DAAST ?
                            "AdRequest" :
                            null);
                }
                urlStr = urlStr + ( reqType + "&aw_0_1st.protocolversion=" + parameters.protocolVersion.toString() + "&componentVersion=SDK_" + URLEncoder.encode(oblenoSDKInternalVersion, "UTF-8") );

                // !protocolVastV40 case:
                str = null;
                // A zone id wins over an alias, which is sent only when no zone id is set; each
                // fragment starts and ends with '&'.
                if (null == parameters.zoneId || "" == parameters.zoneId) {

                    if (null != parameters.zone_alias && "" != parameters.zone_alias) {   // if no zoneId, we can use an alias.
                        str = "&aw_0_1st.zonealias=" + URLEncoder.encode(parameters.zone_alias, "UTF-8") + "&";
                    }
                } else {
                    str = "&aw_0_1st.zoneid=" + URLEncoder.encode(parameters.zoneId, "UTF-8") + "&";
                }
                if (null != str) {
                    urlStr = urlStr + ( str );
                }
            }

            if (!parameters.tagsArray.isEmpty()) {
                urlStr = urlStr + ( "tagsArray=" + URLEncoder.encode(parameters.tagsArray, "UTF-8") + "&" );
            }
            // The duration goes out unchanged in milliseconds, named maxduration for VAST 4.0 and
            // duration otherwise; zero leaves it out.
            if (parameters.durationInMilliseconds != 0) {
                String lead = protocolVastV40 ? "aw_0_1st.maxduration=" : "aw_0_1st.duration=";
                urlStr = urlStr + ( lead + URLEncoder.encode(String.valueOf(parameters.durationInMilliseconds), "UTF-8") + "&" );
            }
            if (protocolType == OblenoProtocolType.DAAST && parameters.protocolAnswer != null) {
                urlStr = urlStr + ( "&aw_0_1st.protocolanswer=" + URLEncoder.encode(parameters.protocolAnswer.toString(), "UTF-8") + "&" );
            }


            Context context = this.context;
            // Candidate session id: current millis followed by a random number from 0 to 999 with
            // no padding; it becomes the session id only on the first fetch of a session or when
            // no id is stored yet.
            String sessionIdStr = "" + System.currentTimeMillis() + new Random().nextInt(1000);
            // Mode 0 is Context.MODE_PRIVATE; the id and the time it was last written live in two
            // separate preference files.
            final SharedPreferences idTracking = context.getSharedPreferences("OblenoSessionId", 0);
            SharedPreferences timeStampSP = context.getSharedPreferences("OblenoTimeId", 0);
            Long mCurrentMillis = System.currentTimeMillis();
            // lastTime defaults to now when nothing is stored, and diff only goes to the log; no
            // decision below reads it.
            Long lastTime = timeStampSP.getLong("OblenoTimeId", mCurrentMillis);
            Long diff  = System.currentTimeMillis() - lastTime;
            Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "_sessionTime=" + lastTime);
            Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "diff="+ diff);
            if(!sessionStarted){
                Logger.log(LoggingBehavior.INFORMATIONAL, TAG,"_sessionId generate new value");
                SharedPreferences.Editor editor = idTracking.edit();
                editor.remove("OblenoSessionId");
                editor.putString("OblenoSessionId", sessionIdStr);
                editor.apply();
                SharedPreferences.Editor editor2 = timeStampSP.edit();
                editor2.remove("OblenoTimeId");
                mCurrentMillis = System.currentTimeMillis();
                editor2.putLong("OblenoTimeId", mCurrentMillis);
                editor2.apply();
                sessionStarted = true;
            }else{
                Logger.log(LoggingBehavior.INFORMATIONAL, TAG,"_sessionId read last value");
                // Later fetches reuse the stored id. The candidate is the default, so getting it
                // back means no id was stored, and only then is the candidate written as the new
                // id; either way the stored time is refreshed.
                String oldSessionIdStr = idTracking.getString("OblenoSessionId", sessionIdStr);
                if(!oldSessionIdStr.equals(sessionIdStr)){
                    sessionIdStr = oldSessionIdStr;
                    Logger.log(LoggingBehavior.INFORMATIONAL, TAG,"we use the last sessionId:"+sessionIdStr);
                    mCurrentMillis = System.currentTimeMillis();
                    Logger.log(LoggingBehavior.INFORMATIONAL, TAG,"we update the currentTimeMillis:"+mCurrentMillis);

                    SharedPreferences.Editor editor = timeStampSP.edit();
                    editor.remove("OblenoTimeId");
                    editor.putLong("OblenoTimeId", mCurrentMillis);
                    editor.apply();
                }else {
                    Logger.log(LoggingBehavior.INFORMATIONAL, TAG,"_sessionId write new value");
                    SharedPreferences.Editor editor = idTracking.edit();
                    editor.remove("OblenoSessionId");
                    editor.putString("OblenoSessionId", sessionIdStr);
                    editor.apply();
                    SharedPreferences.Editor editor2 = timeStampSP.edit();
                    editor2.remove("OblenoTimeId");
                    mCurrentMillis = System.currentTimeMillis();
                    editor2.putLong("OblenoTimeId", mCurrentMillis);
                    editor2.apply();
                }
            }
            sessionId = sessionIdStr;



            // Every URL built here carries the session id unencoded, since this code only ever
            // stores digit strings under that key.
            urlStr = urlStr + "aw_0_1st.sessionid=" + sessionIdStr + "&";

            // Companion zones take priority over companion zone aliases; the zone key is plural
            // only for VAST 4.0.
            if (! parameters.companionZones.isEmpty()) {
                String companionZonesStr = protocolVastV40 ? "aw_0_1st.companionzones" : "aw_0_1st.companionzone";
                urlStr = urlStr + ( companionZonesStr + "="+ URLEncoder.encode(parameters.companionZones, "UTF-8") + "&" );
            }else if(! parameters.companionZonesAlias.isEmpty()) {
                urlStr = urlStr + ( "aw_0_1st.companionzonesalias="+URLEncoder.encode(parameters.companionZonesAlias , "UTF-8") + "&" );
            }

            // Optional parameters, each added only when set: strings when non-empty, maxAds and
            // volume when above zero, written as plain numbers. The string fields are
            // dereferenced, so they must be non-null. additionalCustomParameters is added as
            // given, without encoding, so it must already be a valid query fragment.
            urlStr = urlStr + ( "aw_0_1st.referrer=" + URLEncoder.encode(parameters.referrer, "UTF-8") + "&"
                                + (parameters.additionalCustomParameters!=null && !parameters.additionalCustomParameters.isEmpty() ? (parameters.additionalCustomParameters + "&") : "")
                                + (parameters.maxAds > 0 ?              "aw_0_1st.maxads="+parameters.maxAds + "&" : "")
                                + (! parameters.profileId.isEmpty() ?   "aw_0_enc.profileId="+URLEncoder.encode(parameters.profileId , "UTF-8") + "&" : "")
                                + (parameters.volume > 0 ?              "aw_0_enc.volume="+parameters.volume + "&" : "")
                                + (!parameters.companionType.isEmpty() ? "aw_0_1st.companionType="+URLEncoder.encode(parameters.companionType , "UTF-8") + "&" : "")
                                + (!parameters.cat_exclude.isEmpty() ?   "aw_0_1st.bcat=" + URLEncoder.encode(parameters.cat_exclude, "UTF-8") + "&" : "")
                                + (!parameters.cat_include.isEmpty() ?   "aw_0_1st.icat=" + URLEncoder.encode(parameters.cat_include, "UTF-8") + "&" : "")
                                + (!parameters.userAgent.isEmpty() ?     "aw_0_1st.useragent=" + URLEncoder.encode(parameters.userAgent, "UTF-8") + "&" : "")
                                + (!parameters.pageurl.isEmpty() ?       "aw_0_1st.pageurl=" + URLEncoder.encode(parameters.pageurl, "UTF-8") + "&" : "")
                                + (!parameters.ip.isEmpty() ?            "aw_0_1st.ip=" + URLEncoder.encode(parameters.ip, "UTF-8") + "&" : "")
                                + (!parameters.region.isEmpty() ?        "aw_0_1st.region=" + URLEncoder.encode(parameters.region, "UTF-8") + "&" : "")
                                + (!parameters.city.isEmpty() ?          "aw_0_1st.city=" + URLEncoder.encode(parameters.city, "UTF-8") + "&" : "")
                                + (!parameters.postalCode.isEmpty() ?    "aw_0_1st.postalcode=" + URLEncoder.encode(parameters.postalCode, "UTF-8") + "&" : "")
                                + (!parameters.dma.isEmpty() ?           "aw_0_1st.dma=" + URLEncoder.encode(parameters.dma, "UTF-8") + "&" : "")
                                + (!parameters.areaCode.isEmpty() ?      "aw_0_1st.areaCode=" + URLEncoder.encode(parameters.areaCode, "UTF-8") + "&" : "")
                                + (!parameters.continent.isEmpty() ?     "aw_0_1st.continent=" + URLEncoder.encode(parameters.continent, "UTF-8") + "&" : "")
                                + (!parameters.subRegion.isEmpty() ?     "aw_0_1st.subregion=" + URLEncoder.encode(parameters.subRegion, "UTF-8") + "&" : "")
                                + (!parameters.country.isEmpty() ?       "aw_0_1st.country=" + URLEncoder.encode(parameters.country, "UTF-8") + "&" : "")
                                + (!parameters.age.isEmpty() ?           "aw_0_1st.age=" + URLEncoder.encode(parameters.age, "UTF-8") + "&" : "")
                                + (!parameters.gender.isEmpty() ?        "aw_0_1st.gender=" + URLEncoder.encode(parameters.gender, "UTF-8") + "&" : "")
                );


            // The cache buster is always the last parameter, so the URL does not end with '&' when
            // OblenoSDK.decorateURL gets the finished string.
            String cacheBuster = AdUrlUtils.cacheBuster();
            urlStr = urlStr + ("aw_0_1st.cb=" + cacheBuster);
            urlStr = OblenoSDK.decorateURL(urlStr);

            Logger.log(LoggingBehavior.INFORMATIONAL, TAG, OblenoSDK.getInternalVersion() + " ad Request requestUrl=" + urlStr);
            dataType = AdData.DataType.CLIENT_SIDE;
        }
        else                                                        // prebuilt URL
        {
            urlStr      = prebuiltParameters.prebuiltUrl;
            dataType    = prebuiltParameters.dataType;
        }

        return performRequest(urlStr, dataType, parameters.timeout);
    }

    private ArrayList<AdResponse> performRequest(String url, final AdData.DataType dataType, int timeout)
    {
        String LOGTAG = TAG;
        // requests are serialized on the shared tag string
        synchronized(LOGTAG) {
            Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "request ad url=" + url);

            // Cleared first so a request whose listener never fires returns null instead of the
            // previous request's list.
            adResponses = null;
            // Each call gets a new AdInfoRequest, cache and listener, so the listener reads
            // bundles only from this call's request and cache.
            initAdInfo(timeout);

            requestUrl = url;
            Logger.log(LoggingBehavior.NETWORK_REQUESTS, LOGTAG, "start-ad-req", Logger.Category.FETCHING_ADS, "Started ad request", new HashMap<String, Object>() {{put(requestUrlKey, requestUrl); put("type", dataType.toString());}});

            // What is returned below is whatever the listener stored by the time this call
            // returns; exceptions propagate to the task's execute, which turns them into an
            // OblenoSDKError.
            adInfoRequest.request(url, dataType);
            // Copied after the request so the finish logs report this request's data length and ad
            // duration.
            dataLength = adInfoRequest.dataLength;
            adDuration = adInfoRequest.adDuration;

            return adResponses;
        }
    }

    /**
     * Prepares a fresh request: a listener that turns each cached bundle into a VastAdResponse on
     * completion and clears the result on error, plus a new cache and AdInfoRequest wired to it.
     * The timeout and the request counter are static on AdInfoRequest, so they apply to all
     * requests.
     */
    private void initAdInfo(int timeout)
    {
        final AdInfoListener adInfoListener = new AdInfoListener()
        {
            @Override
            public void onComplete()
            {
                adResponses = null;

                if ( null==adInfoRequest.bundleCache
                        || null==adInfoRequest.bundleCache.getBundles(adInfoCache))
                    return;

                int length = adInfoRequest.bundleCache.getBundles(adInfoCache).size();

                // A list is created only for one or more bundles, so this listener never hands
                // back an empty list.
                if (length > 0)
                {
                    adResponses = new ArrayList<AdResponse>();

                    for (int i = 0; i < length; i++)
                    {
                        VastAdResponse response = new VastAdResponse();
                        Logger.log(LoggingBehavior.ERRORS, TAG, "adResponseCompleted() length: " + length);
                        // The first media file becomes the default mediaFile; with none, mediaFile
                        // is left unset.
                        response.mediaFiles = adInfoRequest.bundleCache.getBundles(adInfoCache).get(i).ad.mediaFiles;
                        if (null != response.mediaFiles && response.mediaFiles.size() > 0) {
                            response.mediaFile = response.mediaFiles.get(0);
                        }
                        response.duration = adInfoRequest.bundleCache.getBundles(adInfoCache).get(i).ad.duration;
                        response.clickThru = "";
                        // Only the first click-through is used, converted by AdUrlUtils; otherwise
                        // clickThru stays empty.
                        if(adInfoRequest.bundleCache.getBundles(adInfoCache).get(i).ad.clickThroughs.size() > 0){
                            response.clickThru = AdUrlUtils.getClickThrough(adInfoRequest.bundleCache.getBundles(adInfoCache).get(i).ad.clickThroughs.get(0));
                        }

                        response.context = adInfoRequest.bundleCache.getBundles(adInfoCache).get(i).context;
                        response.position = adInfoRequest.bundleCache.getBundles(adInfoCache).get(i).position;
                        response.companionAds = adInfoRequest.bundleCache.getBundles(adInfoCache).get(i).companionAds;

                        // The bundle's own TrackingData is filled in place with click, view,
                        // impression and skip details, then handed to a new
                        // TrackingEventDispatcher, the one trackEvent later calls.
                        TrackingData trackingData = adInfoRequest.bundleCache.getBundles(adInfoCache).get(i).trackingInfo;
                        trackingData.clickThrough = response.clickThru;
                        trackingData.clickTrackingUrl = adInfoRequest.bundleCache.getBundles(adInfoCache).get(i).ad.clickTrackingUrl;
                        trackingData.viewTrackingUrl = adInfoRequest.bundleCache.getBundles(adInfoCache).get(i).ad.viewTrackingUrl;
                        trackingData.skipOffset = adInfoRequest.bundleCache.getBundles(adInfoCache).get(i).skipOffset;
                        trackingData.impressionUrl =  adInfoRequest.bundleCache.getBundles(adInfoCache).get(i).impressionUrl;
                        trackingData.adUrl = adInfoRequest.bundleCache.getBundles(adInfoCache).get(i).ad.adUrl;
                        if (adInfoRequest.bundleCache.getBundles(adInfoCache).get(i).trackingEvents.size() > 0)
                        {
                            response.trackingEvents = adInfoRequest.bundleCache.getBundles(adInfoCache).get(i).trackingEvents;
                            trackingData.firstTrackingEvent = adInfoRequest.bundleCache.getBundles(adInfoCache).get(i).trackingEvents.get(0).getEvent();
                        }
                        response.adID = adInfoRequest.bundleCache.getBundles(adInfoCache).get(i).adId;
                        response.adSystem = adInfoRequest.bundleCache.getBundles(adInfoCache).get(i).adSystem;
                        response.adTitle = adInfoRequest.bundleCache.getBundles(adInfoCache).get(i).adTitle;
                        response.ad = adInfoRequest.bundleCache.getBundles(adInfoCache).get(i);
                        Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "The impression tracking url ="+trackingData.impressionUrl);
                        response.trackingDispatcher = new TrackingEventDispatcher(trackingData);
                        adResponses.add(response);
                    }
                }
            }

            @Override
            public void onError(String error)
            {
                adResponses = null;
            }
        };

        // The listener reads adInfoRequest and adInfoCache through the loader's fields when it
        // fires, so both are replaced here before request or parse is called.
        adInfoCache = new AdInfoCache();
        AdInfoRequest.requestCount  = 0;
        adInfoRequest = new AdInfoRequest();
        AdInfoRequest.timeout       = timeout;
        adInfoRequest.listener      = adInfoListener;
    }

    private void requestOnMainThread(AdRequestParameters parameters, AdMultiRequestHandlerInterface multiResponseHandler, AdRequestHandlerInterface responseHandler)
    {
        final AdTask task = new AdRequestTask(this, parameters, responseHandler, multiResponseHandler);
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            startThread(task, "RequestWizz"); // If Looper is already on main then simply start thread.
        }
        else // If looper is not on main then must get a handler on main and run it
        {
            new Handler(Looper.getMainLooper()).post( new Runnable() {
                @Override
                public void run() {
                    startThread(task, "RequestWizz");
                }
            });
        }
    }

    /**
     * Daemon, so the thread does not keep the process alive; loaderThread holds only the most
     * recent thread, replaced by each request.
     */
    private void startThread(AdTask task, String threadName)
    {
        loaderThread = new Thread( new MainThreadCallback(task) );
        loaderThread.setDaemon(true);
        loaderThread.setName(threadName);
        loaderThread.start();
    }

    /**
     * Same flow as performRequest but parses a stream the caller already has, with no URL, a zero
     * timeout and no log entry; the same lock keeps it from overlapping a fetch.
     */
    public final ArrayList<AdResponse> parseStream(InputStream inputStream, AdData.DataType dataType)
    {
        synchronized(TAG) {
            adResponses = null;
            initAdInfo(0);
            adInfoRequest.parse(inputStream, dataType);

            return adResponses;
        }
    }

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts true so the first resume is not skipped.
     */
    public volatile boolean paused = true;


    /**
     * Drops every callback posted on mainHandler, since a null token matches all of them, and adds
     * the ad time played since the last resume. Example: resumed at time t and paused at t + 4000
     * ms with playbackSpeed 1.5, it adds 6000 ms to totalPlayedTime.
     */
    public final void pause() {
        paused = true;
        synchronized(mainHandler) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        totalPlayedTime += (System.currentTimeMillis() - playStartTime) * playbackSpeed;
        Logger.log(LoggingBehavior.INFORMATIONAL,"OblenoCSAPI","xxxxxxxxxxxxxxxx <<<<<>>>>> AdTotalPlayedTime=" + totalPlayedTime);
    }

    /**
     * Forwards to the AdEventDispatcher given to the constructor; the tracking tasks call this
     * after sending their tracking.
     */
    public final void notifyAdEvent(OblenoAdEvent.AdEventType eventType)
    {
        eventDispatcher.onAdEventType(eventType);
    }

    /**
     * Posts every pending task at its remaining ad time converted to wall time. Example:
     * delayMillis 15000, totalPlayedTime 6000 and speed 1.5 give (15000 - 6000) / 1.5 = 6000 ms.
     * Tasks already behind the played time are not posted but stay in pendingTasks. A call while
     * already playing returns at once, so tasks are not posted twice.
     */
    public final void resume (){
        if (!paused) return;
        paused = false;
        playStartTime = System.currentTimeMillis();
        synchronized(mainHandler) {
            for (final DelayedTask delayedTask : pendingTasks) {
                long delay = delayedTask.delayMillis - totalPlayedTime;
                if (delay < 0) {
                    Logger.log(LoggingBehavior.INFORMATIONAL,"OblenoCSAPI","Delay cannot be negative!");
                    continue;
                }
                mainHandler.postDelayed(delayedTask.runnable,(long)(delay / playbackSpeed));
            }
        }
    }
}
