package com.soltebex.sdk.viewability;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.iab.omid.library.madvertise.Omid;
import com.iab.omid.library.madvertise.ScriptInjector;
import com.iab.omid.library.madvertise.adsession.Partner;
import com.soltebex.sdk.util.DeviceUtils;
import com.soltebex.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide registry of OmidSession objects, one per target view. Every public call only logs
 * and returns until initialize has set initialized. Each call goes to the first registered session
 * whose target is the given view or one of its descendants.
 */
public class OmidSessionManager {

    private static final String LOG_TAG = "MAdvertiseOMTAG";

    /**
     * Created on the first getInstance call. The constructor is private, so this is the only
     * instance.
     */
    private static OmidSessionManager instance;
    /**
     * registerSession and injectHtmlScript refuse a second entry for a matching view. stopSession
     * is the only place entries are removed.
     */
    private List<OmidSession> sessions = new ArrayList<OmidSession>();
    private boolean initialized;
    private Partner partner;

    private OmidSessionManager() {

    }

    public static OmidSessionManager getInstance() {
        if(instance == null){
            instance = new OmidSessionManager();
        }
        return instance;
    }

    /**
     * Starts an ad session. It should be called once the session for the view has been created.
     *
     * @param view targeted view.
     */
    public void startSession(@NonNull View view) {
        Logger.debug(LOG_TAG, "Start session called.");
        // Every signal method below has the same shape: return early when not initialized, act on
        // the first matching session, log and swallow IllegalStateException, then return without
        // looking at later sessions.
        if (isNotInitialized()) return;
        for (OmidSession session : sessions) {
            if (hasSessionFor(session, view)) {
                try {
                    session.start();
                    Logger.debug(LOG_TAG, "Session start completed.");
                } catch (IllegalStateException e) {
                    Logger.error(LOG_TAG, "Unable to start session: " + e);
                }
                // Returns even when the call threw, so a later session matching the same view is
                // never tried.
                return;
            }
        }
        // Reached when no session matches, including when the list is empty.
        Logger.error(LOG_TAG, "The target selected is not ready to start a session.");
    }

    /**
     * Signals an impression event from you WebView/NativeAd to the viewability SDK.
     *
     * @param view targeted view to signal impressions for.
     */
    public void signalImpression(@NonNull View view) {
        Logger.debug(LOG_TAG, "Signal impression called.");
        if (isNotInitialized()) return;
        for (OmidSession session : sessions) {
            if (hasSessionFor(session, view)) {
                try {
                    session.signalImpression();
                    Logger.debug(LOG_TAG, "Signaling impression completed.");
                } catch (IllegalStateException e) {
                    Logger.error(LOG_TAG, "Unable to signal impression: " + e);
                }
                return;
            }
        }
        Logger.error(LOG_TAG, "The target selected did not create a session to signal impressions.");
    }

    /**
     * signals the first quartile event of the Video.
     * It should be called once the video has been played for 25% of it's duration.
     *
     * @param view targeted view to signal video first quartile for.
     */
    public void signalFirstQuartile(@NonNull View view) {
        Logger.debug(LOG_TAG, "Signal Video first quartile called.");
        if (isNotInitialized()) return;
        for (OmidSession session : sessions) {
            if (hasSessionFor(session, view)) {
                try {
                    session.signalFirstQuartile();
                    Logger.debug(LOG_TAG, "Signaling first quartile completed.");
                } catch (IllegalStateException e) {
                    Logger.error(LOG_TAG, "Unable to signal first quartile : " + e);
                }
                return;
            }
        }
        Logger.error(LOG_TAG, "The target selected did not create a session to signal video events.");
    }

    /**
     * signals the Video mid point.
     * It should be called once the video has been played for 50% of it's duration.
     *
     * @param view targeted view to signal video mid point for.
     */
    public void signalMidpoint(@NonNull View view) {
        Logger.debug(LOG_TAG, "Signal Video Mid point called.");
        if (isNotInitialized()) return;
        for (OmidSession session : sessions) {
            if (hasSessionFor(session, view)) {
                try {
                    session.signalMidpoint();
                    Logger.debug(LOG_TAG, "Signaling Video Mid point completed.");
                } catch (IllegalStateException e) {
                    Logger.error(LOG_TAG, "Unable to signal Video Mid point : " + e);
                }
                return;
            }
        }
        Logger.error(LOG_TAG, "The target selected did not create a session to signal video events.");
    }

    /**
     * signals when the video is 75% is it is completed.
     *
     * @param view targeted view to signal video is 75% completed for.
     */
    public void signalThirdQuartile(@NonNull View view) {
        Logger.debug(LOG_TAG, "Signal Video third quartile called.");
        if (isNotInitialized()) return;
        for (OmidSession session : sessions) {
            if (hasSessionFor(session, view)) {
                try {
                    session.signalThirdQuartile();
                    Logger.debug(LOG_TAG, "Signaling Video third quartile completed.");
                } catch (IllegalStateException e) {
                    Logger.error(LOG_TAG, "Unable to signal Video third quartile : " + e);
                }
                return;
            }
        }
        Logger.error(LOG_TAG, "The target selected did not create a session to signal video events.");
    }

    /**
     * signals when the video is completely finished.
     *
     * @param view targeted view to signal video is complete for.
     */
    public void signalComplete(@NonNull View view) {
        Logger.debug(LOG_TAG, "Signal Video complete called.");
        if (isNotInitialized()) return;
        for (OmidSession session : sessions) {
            if (hasSessionFor(session, view)) {
                try {
                    session.signalComplete();
                    Logger.debug(LOG_TAG, "Signaling Video complete completed.");
                } catch (IllegalStateException e) {
                    Logger.error(LOG_TAG, "Unable to signal Video complete : " + e);
                }
                return;
            }
        }
        Logger.error(LOG_TAG, "The target selected did not create a session to signal video events.");
    }

    /**
     * signals when the video is paused.
     *
     * @param view video view to signal pause for.
     */
    public void signalPause(@NonNull View view) {
        Logger.debug(LOG_TAG, "Signal Video pause called.");
        if (isNotInitialized()) return;
        for (OmidSession session : sessions) {
            if (hasSessionFor(session, view)) {
                try {
                    session.signalPause();
                    Logger.debug(LOG_TAG, "Signaling Video pause completed.");
                } catch (IllegalStateException e) {
                    Logger.error(LOG_TAG, "Unable to signal Video pause : " + e);
                }
                return;
            }
        }
        Logger.error(LOG_TAG, "The target selected did not create a session to signal video events.");
    }

    /**
     * signals when the video resumes after being paused.
     *
     * @param view video view to signal resume for.
     */
    public void signalResume(@NonNull View view) {
        Logger.debug(LOG_TAG, "Signal Video resume called.");
        if (isNotInitialized()) return;
        for (OmidSession session : sessions) {
            if (hasSessionFor(session, view)) {
                try {
                    session.signalResume();
                    Logger.debug(LOG_TAG, "Signaling Video resume completed.");
                } catch (IllegalStateException e) {
                    Logger.error(LOG_TAG, "Unable to signal Video resume : " + e);
                }
                return;
            }
        }
        Logger.error(LOG_TAG, "The target selected did not create a session to signal video events.");
    }

    /**
     * signals the start of the video buffering.
     *
     * @param view targeted view to signal buffering beginning for.
     */
    public void signalBufferStart(@NonNull View view) {
        Logger.debug(LOG_TAG, "Signal Video buffer start called.");
        if (isNotInitialized()) return;
        for (OmidSession session : sessions) {
            if (hasSessionFor(session, view)) {
                try {
                    session.signalBufferStart();
                    Logger.debug(LOG_TAG, "Signaling Video buffer start completed.");
                } catch (IllegalStateException e) {
                    Logger.error(LOG_TAG, "Unable to signal Video buffer start : " + e);
                }
                return;
            }
        }
        Logger.error(LOG_TAG, "The target selected did not create a session to signal video events.");
    }

    /**
     * signals the end of the video buffering.
     *
     * @param view targeted view to signal buffering ending for.
     */
    public void signalBufferEnd(@NonNull View view) {
        Logger.debug(LOG_TAG, "Signal Video buffer end called.");
        if (isNotInitialized()) return;
        for (OmidSession session : sessions) {
            if (hasSessionFor(session, view)) {
                try {
                    session.signalBufferEnd();
                    Logger.debug(LOG_TAG, "Signaling Video buffer end completed.");
                } catch (IllegalStateException e) {
                    Logger.error(LOG_TAG, "Unable to signal Video buffer end : " + e);
                }
                return;
            }
        }
        Logger.error(LOG_TAG, "The target selected did not create a session to signal video events.");
    }

    /**
     * stops ad session and cleans targeted view session data.
     *
     * @param view targeted view to stop ad session for.
     */
    public void stopSession(@NonNull View view) {
        Logger.debug(LOG_TAG, "Stop session called.");
        if (isNotInitialized()) return;
        boolean hasBeenStopped = false;
        // Walks backwards so that remove(i) does not shift an unvisited entry into the current
        // index. Unlike the other methods, this removes every matching session, not only the
        // first.
        for (int i = sessions.size() - 1; i >= 0; i--) {
            if (hasSessionFor(sessions.get(i), view)) {
                // finish() nulls the session's view, so the entry has to leave the list right
                // away. A finished entry left behind would fail inside isTargetView on the next
                // lookup.
                sessions.get(i).finish();
                sessions.remove(i);
                hasBeenStopped = true;
                Logger.debug(LOG_TAG, "Stopping session completed, sessions ready or running: " + sessions.size());
            }
        }
        // A view without a session only logs, so calling stop twice for one view has no further
        // effect.
        if (!hasBeenStopped) {
            Logger.error(LOG_TAG, "The target selected did not create a session to stop it.");
        }
    }

    /**
     * SDK initialization, it should be called before creating a session.
     *
     * @param context activity or application context.
     */
    public void initialize(@NonNull Context context) {
        //Check if iabomidlibrary dependency exist before initializing the sdk
        Logger.debug(LOG_TAG, "Initializing OM SDK");
        // Checked before any Omid reference, so an app built without the OM library gets a plain
        // return instead of a linkage error on the first Omid call.
        if (!DeviceUtils.isClassAvailable("com.iab.omid.library.madvertise.Omid")) {
            Logger.debug(LOG_TAG, "OM sdk is not included in project.");
            return;
        }
        try {
            // An already active SDK returns here without touching initialized or partner. This
            // manager then stays uninitialized, and every later call only logs.
            if (Omid.isActive()) {
                Logger.error(LOG_TAG, "Skipping initialization, OM SDK is active.");
                return;
            }
            //Encountered a compatibility issue
            if (!Omid.isCompatibleWithOmidApiVersion(Omid.getVersion())) {
                Logger.error(LOG_TAG, "Skipping initialization, OM SDK is not compatible with api version.");
                return;
            }
            // initialized mirrors the activation result. The partner is still created below, but
            // when the result is false every other method keeps returning early.
            initialized = Omid.activateWithOmidApiVersion(Omid.getVersion(), context);
            try {
                partner = Partner.createPartner("Madvertise", "1.2.2");
            } catch (IllegalArgumentException e) {
                // Reset so that initialized is never true while partner is null. registerSession
                // and injectHtmlScript pass partner straight into new sessions.
                initialized = false;
                Logger.debug(LOG_TAG, "Skipping initialization, unable to create partner: " + e);
                return;
            }
        } catch (IllegalArgumentException e) {
            Logger.debug(LOG_TAG, "Error initializing OM sdk: " + e);
        }
        Logger.debug(LOG_TAG, "OM Sdk initialization succeeded.");
    }

    /**
     * Logs an error on every call made before a successful initialize.
     */
    private boolean isNotInitialized() {
        if (!initialized) {
            Logger.error(LOG_TAG, "OM SDK has not been properly initialized, make sure your OM SDK is included in your project.");
            return true;
        }
        return false;
    }

    /**
     * Registers a session, it should be called once you create or reuse a view for WebView/NativeAd render and before startSession.
     *
     * @param view                 targeted view.
     * @param isVideo              boolean
     * @param sessionId            string
     * @param scriptUrl            string
     * @param vendorKey            string
     * @param verificationParams   string
     */

    public void registerSession(@NonNull View view, boolean isVideo, @NonNull String sessionId, @NonNull String scriptUrl, @NonNull String vendorKey, @NonNull String verificationParams) {
        // The constructor is private, so getInstance() here is this same object.
        if (getInstance().isNotInitialized()) return;
        Logger.info(LOG_TAG, "Initialization called");
        // TextUtils.isEmpty treats null and "" alike, so a null argument is rejected here despite
        // the NonNull annotations. All four strings are required.
        if (TextUtils.isEmpty(sessionId)) {
            Logger.error(LOG_TAG, "Unable to proceed, no script was provided");
            return;
        }
        if (TextUtils.isEmpty(scriptUrl)) {
            Logger.error(LOG_TAG, "Unable to proceed, no verification script was provided");
            return;
        }
        if (TextUtils.isEmpty(vendorKey)) {
            Logger.error(LOG_TAG, "Unable to proceed, no vendorKey was provided");
            return;
        }

        if (TextUtils.isEmpty(verificationParams)) {
            Logger.error(LOG_TAG, "Unable to proceed, no verification params were provided");
            return;
        }

        // A second registration for the same view, or for a container that holds an already
        // registered view, is ignored. The first session keeps its parameters.
        for (OmidSession session : sessions) {
            if (hasSessionFor(session, view)) {
                Logger.warning(LOG_TAG, "The target selected has already been initialized.");
                return;
            }
        }
        // This only builds the context and configuration. createSession must run before
        // startSession or any signal.
        sessions.add(new OmidSession(view, partner, isVideo, sessionId, scriptUrl, vendorKey, verificationParams));
        Logger.debug(LOG_TAG, "Initialization completed, sessions ready or running: " + sessions.size());
    }

    /**
     * injects html script tags into the html string;
     *
     * @param view accepts webview to initialize with the sdk
     * @param html the html string that will be injected with script tags
     * @param jsScript the javascript for omsdk to add to the html tags;
     * @param jsScriptUrl the script url loading omsdk script;
     * @return the whole html string with injected script tags
     */
    public String injectHtmlScript(@NonNull WebView view, @NonNull String html, String jsScript, String jsScriptUrl){
        // Every early exit returns the input unchanged, so the caller can always load the returned
        // string.
        if (isNotInitialized()) return html;
        Logger.info(LOG_TAG, "Initialization called");
        if (TextUtils.isEmpty(jsScript)) {
            Logger.error(LOG_TAG, "Unable to proceed, no script was provided");
            return html;
        }
        if (TextUtils.isEmpty(jsScriptUrl)) {
            Logger.error(LOG_TAG, "Unable to proceed, no verification script was provided");
            return html;
        }
        // For a view that is already registered, only the inline script is injected. The src tag
        // is not appended again and no session is added.
        for (OmidSession session : sessions) {
            if (hasSessionFor(session,view)) {
                Logger.warning(LOG_TAG, "The target selected has already been initialized.");
                return ScriptInjector.injectScriptContentIntoHtml(jsScript,html);
            }
        }
        // This constructor casts the view to WebView, which matches the WebView parameter of this
        // method.
        sessions.add(new OmidSession(view, partner));
        // The src tag goes in first, and the inline script is then injected into that result, so
        // both end up in the returned page.
        String newHtml = appendScriptTag(html,jsScriptUrl);
        String injectHtml = ScriptInjector.injectScriptContentIntoHtml(jsScript,newHtml);
        Logger.debug(LOG_TAG,"Initialization completed, sessions ready or running: "+sessions.size());
        return injectHtml;
    }

    /**
     * Inserts the tag just before the first "</body>", matched case-sensitively. Without one, the
     * tag goes at the very end. Example: "<b>x</b></body>" with url u becomes "<b>x</b><script
     * type=\"text/JavaScript\" src=\"u\"></script></body>".
     */
    private String appendScriptTag(String html, String jsScriptUrl) {
        String scriptToAppend = "<script type=\"text/JavaScript\" src=\""+jsScriptUrl+"\"></script>";
        if (html.contains("</body>")){
            int i = html.indexOf("</body>");
            StringBuilder builder = new StringBuilder(html);
            builder.insert(i,scriptToAppend);
            return builder.toString();
        }
        return html+scriptToAppend;
    }

    /**
     * Create an AdSession, it should be called once you register a session
     *
     * @param view                 targeted view.
     */
    public void createSession(@NonNull View view) {
        Logger.debug(LOG_TAG, "Create session called");
        // Must follow registerSession or injectHtmlScript and come before startSession. A second
        // call for the same view only logs inside OmidSession.
        if (isNotInitialized()) return;
        for (OmidSession session : sessions) {
            if (hasSessionFor(session, view)) {
                try {
                    session.createAdSession();
                } catch (IllegalStateException e) {
                    Logger.error(LOG_TAG, "Unable to create session: " + e);
                    // Returns here so the completion log below only follows a successful create.
                    return;
                }
                Logger.debug(LOG_TAG, "Create Session Completed, sessions created: " + sessions.size());
                return;
            }
        }
        Logger.error(LOG_TAG, "The target selected is not ready to create a session.");
    }

    /**
     * Adds overlay views as friendly obstructions form a list
     *
     * @param targetView targeted view.
     * @param overlays the list of views found on top of the targeted view.

     */
    public void addObstructions(@NonNull View targetView,View... overlays) {
        Logger.debug(LOG_TAG, "Add obstructions called.");
        if(isNotInitialized()) return;
        for (OmidSession session : sessions) {
            if (hasSessionFor(session, targetView)) {
                try {
                    // The session skips null entries in overlays. It throws before createSession
                    // and after finish.
                    session.addObstructions(overlays);
                    Logger.debug(LOG_TAG, "Adding obstructions completed.");
                } catch (IllegalStateException e) {
                    Logger.error(LOG_TAG, "Unable to add obstructions: " + e);
                }
                return ;
            }
        }
        Logger.error(LOG_TAG, "The target selected did not create a session to add obstructions.");
    }

    /**
     * signals when the video is loaded
     *
     * @param autoPlay boolean whether is autoplayed or not.
     * @param view video view to signal video loaded for.
     */
    public void signalVideoLoaded(@NonNull View view, boolean autoPlay) {
        Logger.debug(LOG_TAG, "Signal video loaded called, autoplay: " + autoPlay);
        if (isNotInitialized()) return;
        for (OmidSession session : sessions) {
            if (hasSessionFor(session, view)) {
                try {
                    session.signalVideoLoaded(autoPlay);
                    Logger.debug(LOG_TAG, "Signaling video loaded completed.");
                } catch (Exception e) {
                    Logger.error(LOG_TAG, "Unable to signal video loaded: " + e);
                }
                return;
            }
        }
        Logger.error(LOG_TAG, "The target selected did not create a session to signal video loaded.");
    }

    /**
     * signals when the video has started playing
     *
     * @param duration float video duration.
     * @param volume float [0-1], 0 is mute, 1 is at max volume.
     * @param view video view to signal video start for.
     */
    public void signalVideoStart(@NonNull View view, float duration, float volume) {
        Logger.debug(LOG_TAG, "Signal Video Start called.");
        if (isNotInitialized()) return;
        for (OmidSession session : sessions) {
            if (hasSessionFor(session, view)) {
                try {
                    // duration and volume are passed through unchanged.
                    session.signalVideoStart(duration, volume);
                    Logger.debug(LOG_TAG, "Signaling Video Start completed.");
                } catch (IllegalStateException e) {
                    Logger.error(LOG_TAG, "Unable to signal Video Start : " + e);
                }
                return;
            }
        }
        Logger.error(LOG_TAG, "The target selected did not create a session to signal video events.");
    }

    /**
     * signals when the video volume has changed
     *
     * @param volume float [0-1], 0 is mute, 1 is at max volume.
     * @param view video view to signal video volume for.
     */
    public void signalVolumeChange(@NonNull View view, float volume) {
        Logger.debug(LOG_TAG, "Signal Video volume change called.");
        if (isNotInitialized()) return;
        for (OmidSession session : sessions) {
            if (hasSessionFor(session, view)) {
                try {
                    session.signalVolumeChange(volume);
                    Logger.debug(LOG_TAG, "Signaling Video volume change completed.");
                } catch (IllegalStateException e) {
                    Logger.error(LOG_TAG, "Unable to signal Video volume change : " + e);
                }
                return;
            }
        }
        Logger.error(LOG_TAG, "The target selected did not create a session to signal video events.");
    }

    /**
     * Depth-first search. Returns true when the session's target is the view itself or any
     * descendant, so passing an ad container that holds the registered WebView matches that
     * WebView's session.
     */
    private boolean hasSessionFor(@NonNull OmidSession session, @NonNull View view) {
        if (session.isTargetView(view)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasSessionFor(session, ((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

}
