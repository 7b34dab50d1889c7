/*
 * Hosts a VPAID creative full-size inside a layout, with a small centered spinner shown until the
 * creative reports progress. It turns the creative's events into VAST tracking calls, click
 * handling and closing. The constructor builds a VpaidWebView and hands it the listener from
 * createVpaidListener, so every creative event arrives through that listener's callbacks. Loaded,
 * started and video-start callbacks remove the spinner, while stop, user close, error and video
 * completion all end in close. The VAST configuration read once from the ad response is shared by
 * every tracking callback.
 */
package com.soltebex.sdk.vpaid;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.listener.MNGAdListener;
import com.soltebex.sdk.mraid.MNGMraidView;
import com.soltebex.sdk.util.DeviceUtils;
import com.soltebex.sdk.util.SdkLogger;
import com.soltebex.sdk.vast.TrackingManager;
import com.soltebex.sdk.vast.util.MNGVastConfiguration;
import com.soltebex.sdk.viewability.MAdvertiseOMConfigurationListener;
import com.soltebex.sdk.viewability.OmidSessionManager;

public class VpaidAdView extends RelativeLayout {

    private static final String logTag = VpaidWebView.class.getSimpleName();

    /**
     * First child of the layout; the spinner is added after it, so the spinner is drawn above the
     * creative.
     */
    VpaidWebView webView;
    private MNGVpaidCloseListener closeListener;
    private MNGAdResponse adResponse;
    private MNGVastConfiguration vastConfiguration;
    private TrackingManager vastTracker;
    private MNGMraidView.UseCustomCloseListener customCloseListener;
    private MNGAdListener adListener;
    private ProgressBar progressBar;

    public VpaidAdView(Context context,
                       MNGAdResponse adResponse,
                       MNGVpaidCloseListener closeListener,
                       MNGAdListener adListener,
                       MAdvertiseOMConfigurationListener viewabilityListener,
                       MNGMraidView.UseCustomCloseListener customCloseListener) {
        super(context);
        this.adResponse = adResponse;
        // Read once here, so adResponse must be non-null with a VAST configuration whose media
        // file is set; the tracking callbacks below and VpaidWebView both dereference it.
        this.vastConfiguration = adResponse.getVastConfiguration();
        this.closeListener = closeListener;
        this.adListener = adListener;
        this.customCloseListener = customCloseListener;
        this.vastTracker = TrackingManager.getInstance();

        // VpaidWebView starts loading the creative in its own constructor, so the listener has to
        // be passed in here, before any event can be raised.
        webView = new VpaidWebView(context, adResponse,
                createVpaidListener(), viewabilityListener);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(webView);
        // Created after the web view is added so it sits on top; only the loaded, started and
        // video-start callbacks take it away.
        progressBar = createProgressBar();
    }

    private MNGVPAIDListener createVpaidListener() {
        return new MNGVPAIDListener() {
            @Override
            public void onAdLoaded() {
                SdkLogger.debug(logTag, "onAdLoaded");
                hideProgressBar();
            }

            @Override
            public void onAdStarted() {
                SdkLogger.debug(logTag, "onAdStarted");
                hideProgressBar();
            }

            @Override
            public void onAdStopped() {
                SdkLogger.debug(logTag, "stopped");
                close();
            }

            @Override
            public void onAdSkipped() {
                SdkLogger.debug(logTag, "onAdSkipped");
                // Skip tracking passes null where the other events pass the configuration's
                // tracking value; the media file URL goes with every event.
                vastTracker.sendTracking(vastConfiguration.getSkipTrackers(),
                        null,
                        null,
                        vastConfiguration.getMediaFile().getUrl());
            }

            @Override
            public void onAdClickThru(String url) {
                SdkLogger.debug(logTag, "onAdClickThru");
                if (url != null && !url.isEmpty()) {
                    vastTracker.sendTracking(vastConfiguration.getClickTrackers(),
                            null,
                            vastConfiguration.getTrackingValue(),
                            vastConfiguration.getMediaFile().getUrl());
                    // Opens the target in the way the ad response's click type selects, then
                    // reports the click to the ad listener with a null argument.
                    DeviceUtils.openUrl(url, adResponse.getClickType(), getContext());
                    adListener.onAdClicked(null);
                }
            }

            @Override
            public void onAdImpression() {
                SdkLogger.debug(logTag, "onAdImpression");
                vastTracker.sendTracking(vastConfiguration.getImpressionTrackers(),
                        null,
                        vastConfiguration.getTrackingValue(),
                        vastConfiguration.getMediaFile().getUrl());
            }

            @Override
            public void onAdPaused() {
                SdkLogger.debug(logTag, "onAdPaused");
                vastTracker.sendTracking(vastConfiguration.getPauseTrackers(),
                        null,
                        vastConfiguration.getTrackingValue(),
                        vastConfiguration.getMediaFile().getUrl());
            }

            @Override
            public void onAdResumed() {
                vastTracker.sendTracking(vastConfiguration.getResumeTrackers(),
                        null,
                        vastConfiguration.getTrackingValue(),
                        vastConfiguration.getMediaFile().getUrl());
                SdkLogger.debug(logTag, "onAdResumed");
            }

            @Override
            public void onAdUserClose() {
                SdkLogger.debug(logTag, "onAdUserClose");
                close();
            }

            @Override
            public void onAdError() {
                SdkLogger.debug(logTag, "onAdError");
                close();
            }

            @Override
            public void onAdVideoStart() {
                SdkLogger.debug(logTag, "onAdVideoStart");
                // When video playback begins, the custom-close listener, if one was given, is told
                // true; a null listener is skipped.
                if (customCloseListener != null) {
                    customCloseListener.useCustomCloseChanged(true);
                }
                // Whichever of loaded, started or video start arrives first takes the spinner off;
                // the later calls repeat the removal.
                hideProgressBar();
                vastTracker.sendTracking(vastConfiguration.getStartTrackers(),
                        null,
                        vastConfiguration.getTrackingValue(),
                        vastConfiguration.getMediaFile().getUrl());
            }

            @Override
            public void onAdVideoFirstQuartile() {
                SdkLogger.debug(logTag, "onAdVideoFirstQuartile");
                vastTracker.sendTracking(vastConfiguration.getFirstQuartileTrackers(),
                        null,
                        vastConfiguration.getTrackingValue(),
                        vastConfiguration.getMediaFile().getUrl());
            }

            @Override
            public void onAdVideoMidPoint() {
                SdkLogger.debug(logTag, "onAdVideoMidPoint");
                vastTracker.sendTracking(vastConfiguration.getMidpointTrackers(),
                        null,
                        vastConfiguration.getTrackingValue(),
                        vastConfiguration.getMediaFile().getUrl());
            }

            @Override
            public void onAdVideoThirdQuartile() {
                SdkLogger.debug(logTag, "onAdVideoThirdQuartile");
                vastTracker.sendTracking(vastConfiguration.getThirdQuartileTrackers(),
                        null,
                        vastConfiguration.getTrackingValue(),
                        vastConfiguration.getMediaFile().getUrl());
            }

            @Override
            public void onAdVideoComplete() {
                SdkLogger.debug(logTag, "onAdVideoComplete");
                vastTracker.sendTracking(vastConfiguration.getCompleteTrackers(),
                        null,
                        vastConfiguration.getTrackingValue(),
                        vastConfiguration.getMediaFile().getUrl());
                // Completion trackers are sent before close, so they are issued even though the ad
                // is torn down right after.
                close();
            }
        };
    }

    /**
     * progressBar is never cleared, so removeView runs on every call; removing a view that is no
     * longer a child of the ViewGroup does nothing, so repeats have no effect.
     */
    private void hideProgressBar() {
        if (progressBar != null) {
            removeView(progressBar);
        }
    }

    private ProgressBar createProgressBar() {
        // Uses the platform's small progress style, sized to its content and centered in this
        // layout; it is attached here, so the caller only keeps the reference.
        ProgressBar progressBar = new ProgressBar(getContext(), null,
                android.R.attr.progressBarStyleSmall);
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(progressBar, progressBarParams);
        return progressBar;
    }

    /**
     * Stops the viewability session for this view before notifying, so the session is stopped even
     * when no close listener was given. It is reached from the stopped, user-close, error and
     * completion callbacks, and it is public for outside callers.
     */
    public void close(){
        OmidSessionManager.getInstance().stopSession(this);
        if(closeListener!=null){
            closeListener.onClose();
        }
    }
}
