/*
 * Builds and hosts the single view that renders one infeed ad response, and turns that view's
 * callbacks into the three infeed listener events: loaded, clicked and error. The constructor does
 * all of the building through setupAdView, which picks an MRAID, native video, static, VPAID or
 * VAST view from flags on the response. The VAST and VPAID views report loaded as soon as they are
 * added; the other views report through their own listeners. removeSelf clears the listener first,
 * so any callback raised while views are released reaches no one, then releases the view that was
 * built and detaches the container from its parent.
 */
package com.soltebex.sdk.container;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltebex.sdk.MNGAd;
import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGAdView;
import com.soltebex.sdk.MNGBaseAdContainer;
import com.soltebex.sdk.VideoAdView;
import com.soltebex.sdk.listener.MNGAdListener;
import com.soltebex.sdk.listener.MNGInfeedListener;
import com.soltebex.sdk.mraid.MNGMraidView;
import com.soltebex.sdk.umoove.MAdvertiseFaceDetection;
import com.soltebex.sdk.util.AdType;
import com.soltebex.sdk.util.DisplayMode;
import com.soltebex.sdk.util.SdkLogger;
import com.soltebex.sdk.vast.MNGVastView;
import com.soltebex.sdk.vpaid.VpaidAdView;

/**
 * This class displays the infeed ad content.
 */
public class InfeedAdContainer extends MNGBaseAdContainer {

    private static final String TAG = InfeedAdContainer.class.getSimpleName();

    /**
     * Kept here because setupAdView and every branch read it; it must be assigned before
     * setupAdView runs.
     */
    private MNGAdResponse adResponse3;
    private MNGInfeedListener infeedListener;
    /**
     * After setup at most one of these five view fields is non-null, the one set by the branch
     * setupAdView took; removeSelf releases whichever is set.
     */
    private MNGVastView vastView;
    private VideoAdView videoView;
    private MNGAdView adView;
    private MNGMraidView mraidView;
    private VpaidAdView vpaidView;

    /**
     * Class constructor specifying context adResponse and listeners.
     */
    public InfeedAdContainer(Context context, MNGAdResponse adResponse, MNGInfeedListener adListener, ImpressionListener impressionListener) {
        super(context, adResponse, impressionListener);

        this.adResponse3 = adResponse;
        this.infeedListener = adListener;

        // Views are built inside the constructor, so infeedListener is assigned first; otherwise
        // early callbacks would be dropped by the null checks in the notify methods.
        setupAdView();
    }

    /**
     * Creates the view matching the ad type and adds it to the container.
     */
    private void setupAdView() {
        setBackgroundColor(adResponse3.getBackground());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Raw content always takes the VAST/VPAID path. Otherwise MRAID is tested before format,
        // so a response flagged MRAID with format VIDEO still gets an MRAID view.
        if (!adResponse3.isRawContent()) {

            // RICH MEDIA MRAID
            if (adResponse3.isMraid()) {
                SdkLogger.debug(TAG, "AD TYPE: MRAID");
                mraidView = new MNGMraidView(getContext(), adResponse3, null, createMraidListener(), null, DisplayMode.INLINE);
                addView(mraidView, params);
            } else {
                // NATIVE non-RICH MEDIA
                if (adResponse3.getFormat() == AdType.VIDEO) {
                    SdkLogger.debug(TAG, "AD TYPE: VIDEO");
                    videoView = new VideoAdView(getContext(), adResponse3, fireImpression());
                    addView(videoView, params);
                } else {
                    SdkLogger.debug(TAG, "AD TYPE: STATIC");
                    adView = new MNGAdView(getContext(), adResponse3, null, fireImpression());
                    addView(adView, params);
                }
            }

        } else {
            // VAST VPAID
            if (adResponse3.getVastConfiguration().getMediaFile().isVpaid()){
                SdkLogger.debug(TAG, "AD TYPE: VPAID");
                // The listener from cancelScheduledImpressionCheck forwards the VPAID click, error
                // and load events.
                vpaidView = new VpaidAdView(getContext(), adResponse3, null, cancelScheduledImpressionCheck(), null, null);
                addView(vpaidView, params);
            } else {
                SdkLogger.debug(TAG, "AD TYPE: VAST");
                vastView = new MNGVastView(getContext(), adResponse3, createVastListener());
                addView(vastView, params);
            }
            // Loaded is reported right after the VAST or VPAID view is added. VPAID's own
            // onAdLoaded also calls notifyLoaded, so that path can report loaded more than once.
            notifyLoaded();
        }
        // Runs for every ad type, after its view is attached.
        checkImpression();
        MAdvertiseFaceDetection.getInstance().subscribe(this, adResponse3);
    }

    /**
     * Listener for VPAID ads that forwards their events to the infeed listener.
     */
    private MNGAdListener cancelScheduledImpressionCheck() {
        return new MNGAdListener() {
            @Override
            public void onAdClicked(MNGAd ad) {
                notifyClicked();
            }

            @Override
            public void onError(MNGAd ad, Exception exception) {
                // The exception becomes its toString text, and notifyError wraps that text in a
                // new Exception, so the listener gets the text but not the original exception
                // object.
                notifyError(exception.toString());
            }

            @Override
            public void onAdLoaded(MNGAd ad) {
                notifyLoaded();
            }
        };
    }

    /**
     * Shared by the native video and static views; each call returns a fresh listener instance.
     */
    private MNGAdView.AdListener fireImpression() {
        return new MNGAdView.AdListener() {
            @Override
            public void onAdClicked() {
                notifyClicked();
            }

            @Override
            public void onLoaded() {
                notifyLoaded();
            }

            @Override
            public void onFailedToLoad(String errorMessage) {
                notifyError(errorMessage);
            }

        };
    }

    /**
     * Implementation for the MNGMraidView.MraidListener for handling ad states.
     */
    private MNGMraidView.MraidListener createMraidListener() {
        return new MNGMraidView.MraidListener() {
            @Override
            public void onLoaded() {
                notifyLoaded();
            }

            @Override
            public void onFailedToLoad(String errorMessage) {
                notifyError(errorMessage);
            }

            @Override
            public void onExpand() {
                // Expand, open and resize are each reported as a click, so one MRAID interaction
                // may produce several click events; close is not forwarded.
                notifyClicked();
            }

            @Override
            public void onOpen() {
                notifyClicked();
            }

            @Override
            public void onResize() {
                notifyClicked();
            }

            @Override
            public void onClose() {
                //nothing
            }

        };

    }

    /**
     * Both the main click and the companion click map to a click event; completion is not
     * forwarded.
     */
    private MNGVastView.VastListener createVastListener() {
        return new MNGVastView.VastListener() {
            // Click event of the full screen ad.
            @Override
            public void onAdClicked() {
                notifyClicked();
            }

            @Override
            public void onAdCompleted() {
                //nothing
            }

            @Override
            public void onAdError(Exception error) {
                notifyError(error.toString());
            }

            @Override
            public void onAdCompanionClicked() {
                notifyClicked();
            }
        };
    }

    private void notifyClicked() {
        if (infeedListener != null) {
            SdkLogger.debug(TAG, "notify infeed ad clicked");
            // The ad argument is always null here; InfeedAdView's forwarding listener ignores it
            // and passes itself instead.
            infeedListener.onInfeedClicked(null);
        }
    }

    private void notifyLoaded() {
        if (infeedListener != null) {
            SdkLogger.debug(TAG, "notify infeed ad loaded");
            infeedListener.onInfeedLoaded(null);
        }
    }

    private void notifyError(String exception) {
        if (infeedListener != null) {
            SdkLogger.debug(TAG, "notify infeed ad error");
            // Only the message text survives, wrapped in a fresh Exception.
            infeedListener.onInfeedError(null, new Exception(exception));
        }
    }

    /**
     * Release any resources held by the container
     */
    @Override
    public void removeSelf() {
        // Cleared before any release, so events raised during teardown hit the null checks in the
        // notify methods and go nowhere.
        infeedListener = null;

        if (vastView != null) {
            vastView.release();
            vastView = null;
        }

        if (videoView != null) {
            videoView.release();
            videoView = null;
        }

        // These three fields are never set together by setupAdView, so the else-if chain releases
        // only the first non-null one.
        if (null != mraidView) {
            mraidView.release();
            mraidView = null;
        } else if (null != adView) {
            adView.destroyAd();
            adView = null;
        } else if (null != vpaidView) {
            vpaidView.close();
            vpaidView = null;
        }

        // The instanceof test is already false for a null parent, so the null check adds nothing
        // to the result.
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
