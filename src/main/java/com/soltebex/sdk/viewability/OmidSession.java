/*
 * Wraps one Open Measurement ad session for a single ad view and moves it through a small state
 * machine. A constructor builds the session context and configuration: an HTML context for a
 * WebView, or a native context with one verification script. createAdSession then builds the
 * AdSession, registers the view and creates the event objects. start begins measurement, and the
 * signal methods report the impression and video playback. The int state field enforces the order
 * (registered, started, impression signaled, or the error value set by finish), while video
 * signals check only that the ad is a video with created video events.
 */
package com.soltebex.sdk.viewability;

import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.madvertise.adsession.AdEvents;
import com.iab.omid.library.madvertise.adsession.AdSession;
import com.iab.omid.library.madvertise.adsession.AdSessionConfiguration;
import com.iab.omid.library.madvertise.adsession.AdSessionContext;
import com.iab.omid.library.madvertise.adsession.Owner;
import com.iab.omid.library.madvertise.adsession.Partner;
import com.iab.omid.library.madvertise.adsession.VerificationScriptResource;
import com.iab.omid.library.madvertise.adsession.video.Position;
import com.iab.omid.library.madvertise.adsession.video.VastProperties;
import com.iab.omid.library.madvertise.adsession.video.VideoEvents;
import com.soltebex.sdk.util.SdkLogger;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class OmidSession {

    private static final String LOG_TAG = "MAdvertiseOMTAG";

    //AdSession state
    private static final int AD_STATE_REGISTERED = 10;
    private static final int AD_STATE_STARTED = 20;
    private static final int AD_STATE_IMPRESSION_SIGNALED = 30;
    /**
     * Set by finish, and rejected by start and addObstructions. A new object holds 0, which
     * matches none of these constants until createAdSession stores the registered value.
     */
    private static final int AD_STATE_ERROR = -10;
    //partner
    private Partner partner;
    //Ad session
    private AdSession adSession;
    //ad session configuration
    private AdSessionConfiguration sessionConfiguration;
    //ad session context
    private AdSessionContext sessionContext;
    //verification script resources list.
    private List<VerificationScriptResource> verificationScripts = new ArrayList<VerificationScriptResource>();
    //ad events
    private AdEvents adEvents;
    //video events
    private VideoEvents videoEvents;
    //boolean to check if it's a video ad
    private boolean isVideo;
    //targeted ad view.
    private View adView;
    //session state.
    private int state;

    /**
     * adView must really be a WebView. createContexts casts it and catches only
     * IllegalArgumentException, so any other view makes this constructor throw ClassCastException.
     */
    OmidSession(@NonNull View adView, @NonNull Partner partner) {
        this.adView = adView;
        this.partner = partner;
        createContexts();
    }

    /**
     * A malformed URL or a rejected resource is only logged and the script is skipped. The native
     * context is then still built, just with an empty script list.
     */
    private void addVerificationScript(String resourceUrl, String vendorKey, String verificationParameters) {
        try {
            //URL of JavaScript resource used for verification
            URL url = new URL(resourceUrl);
            //Create the verification script resource wrapper
            VerificationScriptResource verificationScriptResource =
                    VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey, url, verificationParameters);
            //Add to a list of verification scripts
            verificationScripts.add(verificationScriptResource);
        } catch (Exception ex) {
            SdkLogger.error(LOG_TAG, "Error creating verification resources: " + ex);
        }
    }

    private void createContexts() {
        try {
            // If this throws, neither field is set, and createAdSession later refuses with a
            // missing context or configuration error.
            sessionContext = AdSessionContext.createHtmlAdSessionContext(partner, (WebView) adView, "");
            Owner owner = Owner.NATIVE;
            try {
                // Only impressions get an owner here; the video owner is null because this HTML
                // path never creates video events.
                sessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(owner, null, false);
            } catch (IllegalArgumentException e) {
                SdkLogger.error(LOG_TAG, "Error creating ad session: " + e);
            }
        } catch (IllegalArgumentException ex) {
            SdkLogger.error(LOG_TAG, "Error creating ad session context: " + ex);
        }
    }

    /**
     * Shared guard for every video signal. It checks the configuration only, not state, so these
     * signals are not tied to start or finish.
     */
    private void checkVideoEvents() throws IllegalStateException {
        if (!isVideo)
            throw new IllegalStateException("The ad configured is not a video, make sure you have the right configuration.");
        if (videoEvents == null)
            throw new IllegalStateException("No video events were created!");
    }

    /**
     * Requires a prior createAdSession. After finish, adSession is null, so a finished session
     * cannot be restarted and throws here instead.
     */
    void start() throws IllegalStateException {
        if (adSession == null) {
            throw new IllegalStateException("Unable to start session, no session was created.");
        }
        if (state == AD_STATE_ERROR) {
            throw new IllegalStateException("start session was called before creating the session.");
        }
        if (state == AD_STATE_STARTED || state == AD_STATE_IMPRESSION_SIGNALED) {
            throw new IllegalStateException("session already started.");
        }
        adSession.start();
        state = AD_STATE_STARTED;
    }

    /**
     * Unlike start, a missing AdSession returns silently. An impression is accepted once, and only
     * from the started state.
     */
    void signalImpression() throws IllegalStateException {
        if (adSession == null) {
            return;
        }
        if (state == AD_STATE_IMPRESSION_SIGNALED) {
            throw new IllegalStateException("an impression has already been signaled on this target.");
        }
        if (state != AD_STATE_STARTED) {
            throw new IllegalStateException("signaling impression on a session that either has not been started or has been stopped.");
        }
        if (adEvents == null) {
            throw new IllegalStateException("unable to signal impression, no ad event was created");
        }
        try {
            adEvents.impressionOccurred();
            // The state advances only after the library accepts the call. If it throws, the error
            // is logged, state stays started, and a later call may retry.
            state = AD_STATE_IMPRESSION_SIGNALED;
        } catch (IllegalArgumentException | IllegalStateException e) {
            SdkLogger.error(LOG_TAG, "error occurred while signaling an impression: " + e);
        }
    }

    void signalFirstQuartile() throws IllegalStateException {
        checkVideoEvents();
        videoEvents.firstQuartile();
    }

    void signalMidpoint() throws IllegalStateException {
        checkVideoEvents();
        videoEvents.midpoint();
    }

    void signalThirdQuartile() throws IllegalStateException {
        checkVideoEvents();
        videoEvents.thirdQuartile();
    }

    void signalComplete() throws IllegalStateException {
        checkVideoEvents();
        videoEvents.complete();
    }

    void signalPause() throws IllegalStateException {
        checkVideoEvents();
        videoEvents.pause();
    }

    void signalResume() throws IllegalStateException {
        checkVideoEvents();
        videoEvents.resume();
    }

    void signalBufferStart() throws IllegalStateException {
        checkVideoEvents();
        videoEvents.bufferStart();
    }

    void signalBufferEnd() throws IllegalStateException {
        checkVideoEvents();
        videoEvents.bufferFinish();
    }

    /**
     * Drops the library session and the view reference. state becomes the error value even when no
     * AdSession was ever created, so later start and addObstructions calls throw.
     */
    void finish() {
        if (adSession != null) {
            adSession.finish();
            adSession = null;
            sessionConfiguration = null;
            sessionContext = null;
            adView = null;
        }
        state = AD_STATE_ERROR;
    }

    /**
     * The first argument is the sessionId passed in by the native constructor. Video ads name the
     * native owner for both impressions and media events, while others leave the media owner null.
     * Any failure leaves the context or configuration null for createAdSession to report.
     */
    private void createNativeContext(String resourceUrl, boolean isVideo) {
        if (verificationScripts == null) {
            return;
        }
        try {
            sessionContext = AdSessionContext.createNativeAdSessionContext(partner, resourceUrl, verificationScripts, "");
            Owner owner = Owner.NATIVE;
            if (!isVideo) {
                sessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(owner, null, false);
            } else {
                sessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(owner, owner, false);
            }
        } catch (IllegalArgumentException ex) {
            SdkLogger.error(LOG_TAG, "Error creating ad session context: " + ex);
        } catch (IllegalStateException ex) {
            SdkLogger.error(LOG_TAG, "Error creating ad session context and video events: " + ex);
        }
    }

    // OmidSession for native ads
    OmidSession(@NonNull View adView, @NonNull Partner partner, boolean isVideo, @NonNull String sessionId, @NonNull String resourceUrl, @NonNull String vendorKey, @NonNull String verificationParameters) {
        // The native constructor must call addVerificationScript first, so the list already holds
        // the script when createNativeContext hands it to the native context.
        this.adView = adView;
        this.partner = partner;
        this.isVideo = isVideo;
        addVerificationScript(resourceUrl, vendorKey, verificationParameters);
        createNativeContext(sessionId, isVideo);
    }

    /**
     * Must follow a constructor that produced both the context and configuration. A second call is
     * logged and ignored, so the existing session and its state are kept.
     */
    void createAdSession() throws IllegalStateException {
        if (adSession != null) {
            SdkLogger.error(LOG_TAG, "ad session has already been created.");
            return;
        }
        if (adView == null) {
            throw new IllegalStateException("Unable to create ad session, the ad view is unavailable.");
        }
        if (sessionContext == null || sessionConfiguration == null) {
            throw new IllegalStateException("Unable to create ad session, session context or session configuration is unavailable");
        }
        //Ad Session
        adSession = AdSession.createAdSession(sessionConfiguration, sessionContext);
        // The view is registered before the event objects are created, so every event belongs to a
        // session already bound to this view.
        adSession.registerAdView(adView);
        adEvents = AdEvents.createAdEvents(adSession);
        // Video events exist only for video sessions, which is exactly what checkVideoEvents and
        // signalVideoLoaded test for.
        if (isVideo) {
            videoEvents = VideoEvents.createVideoEvents(adSession);
        }
        // Moving to registered is what lets start proceed; before this the state is 0.
        state = AD_STATE_REGISTERED;
    }

    void signalVideoLoaded(boolean autoplay) throws Exception {
        if (!isVideo)
            throw new IllegalStateException("Unable to signal video loaded, target is not a video.");

        if (videoEvents == null)
            throw new IllegalStateException("Unable to signal video loaded, video events has not been created.");
        // Every loaded event describes a non-skippable, standalone video; only autoplay varies
        // between calls.
        VastProperties vastProperties = VastProperties.createVastPropertiesForNonSkippableVideo(autoplay, Position.STANDALONE);
        videoEvents.loaded(vastProperties);
    }

    /**
     * Allowed in the registered, started or impression states but not after finish. Null entries
     * in overlays are skipped, so passing (a, null, b) adds only a and b.
     */
    void addObstructions(View... overlays) throws IllegalStateException {
        if (state == AD_STATE_ERROR || adSession == null)
            throw new IllegalStateException("adding obstruction for a session that has not been created");
        for (View overlay : overlays) {
            if (overlay != null) {
                adSession.addFriendlyObstruction(overlay);
            }
        }
    }

    void signalVideoStart(float duration, float volume) throws IllegalStateException {
        checkVideoEvents();
        videoEvents.start(duration, volume);
    }

    void signalVolumeChange(float volume) throws IllegalStateException {
        checkVideoEvents();
        videoEvents.volumeChange(volume);
    }

    /**
     * Plain equality with the stored view. OmidSessionManager.hasSessionFor calls this on the
     * given view and then recursively on each child, so passing a parent layout also finds the
     * session whose view sits inside it.
     */
    boolean isTargetView(View view) {
        return adView.equals(view);
    }
}
