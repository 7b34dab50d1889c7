/*
 * Builds the full-screen view tree for one interstitial ad inside the interstitial activity, and
 * routes the callbacks of the ad view it creates to the app's ad listener. The constructor stores
 * the response and listeners, then initAdView picks exactly one ad view from the response flags.
 * Raw content gets a VPAID or VAST view, and other content gets an MRAID, video or static view,
 * each filling the container. An ad-choice badge is laid over it when the response has an image
 * URL. Load, click and failure events pass through the notify helpers, which always hand a null
 * view to the listener, and an MRAID close finishes the activity. destroy() clears the listener
 * first, then releases the created view and detaches the container.
 */
package com.soltebex.sdk.interstitial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGAdView;
import com.soltebex.sdk.VideoAdView;
import com.soltebex.sdk.listener.MNGAdListener;
import com.soltebex.sdk.mraid.MNGMraidView;
import com.soltebex.sdk.nativead.MNGAdChoiceView;
import com.soltebex.sdk.util.AdType;
import com.soltebex.sdk.util.DeviceUtils;
import com.soltebex.sdk.util.DisplayMode;
import com.soltebex.sdk.util.SdkLogger;
import com.soltebex.sdk.vast.MNGVastView;
import com.soltebex.sdk.viewability.MAdvertiseOMConfigurationListener;
import com.soltebex.sdk.vpaid.MNGVpaidCloseListener;
import com.soltebex.sdk.vpaid.VpaidAdView;

/**
 * A RelativeLayout lets the ad view fill the container while the ad-choice badge is placed over it
 * by its own layout params.
 */
@SuppressLint("SetJavaScriptEnabled")
public class InterstitialAdContainer extends RelativeLayout {

    private Context context;
    /**
     * Each ad-view field stays null unless initAdView chose that type, so at most one of vastView,
     * mraidView, adView, videoView and vpaidView is set; destroy() relies on this.
     */
    private MNGVastView vastView;
    private MNGMraidView mraidView;
    private MNGAdView adView;
    private VideoAdView videoView;

    private MNGAdResponse adResponse;
    /**
     * Set to null by destroy(), after which every notify helper does nothing.
     */
    private MNGAdListener adListener;
    private MNGVpaidCloseListener vpaidCloseListener;
    private VpaidAdView vpaidView;


    private MNGMraidView.UseCustomCloseListener customCloseListener;
    private final MAdvertiseOMConfigurationListener omConfigListener;

    /**
     * The context must be the interstitial activity because closeActivity casts getContext() back
     * to it. initAdView runs last so that the response and every listener are in place before any
     * ad view is built.
     */
    public InterstitialAdContainer(MNGInterstitialAdActivity context, MNGAdResponse adResponse, MNGAdListener adListener, MNGMraidView.UseCustomCloseListener _customCloseListener,
                                   final MAdvertiseOMConfigurationListener omConfigurationListener,
                                   MNGVpaidCloseListener vpaidCloseListener) {
        super(context);
        this.context = context;
        this.adListener = adListener;
        this.vpaidCloseListener = vpaidCloseListener;
        this.customCloseListener = _customCloseListener;
        this.omConfigListener = omConfigurationListener;
        this.adResponse = adResponse;
        initAdView();
    }

    private void notifyAdClicked() {
        if (adListener != null) {
            SdkLogger.debug("INTERSTITIAL_TAG", "notify interstitial ad clicked");
            adListener.onAdClicked(null);
        }
    }

    private void notifyAdLoaded() {
        if (adListener != null) {
            SdkLogger.debug("INTERSTITIAL_TAG", "notify interstitial load succeeded");
            adListener.onAdLoaded(null);
        }
    }

    private void addAdChoiceView() {
        // The badge is added only for a non-null, non-empty image URL; the click-through URL and
        // position are passed on unchecked.
        if (adResponse != null && adResponse.getAdChoiceImageUrl() != null && !adResponse.getAdChoiceImageUrl().isEmpty()) {
            MNGAdChoiceView adChoiceView = new MNGAdChoiceView(context, adResponse.getAdChoiceImageUrl(), adResponse.getAdChoiceUrl());
            // Added after the ad view, so it is drawn above it.
            addView(adChoiceView, DeviceUtils.createLayoutParams(adResponse.getAdChoicePosition()));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void initAdView() {
        // The response must be non-null here, since it is dereferenced without a check.
        setBackgroundColor(adResponse.getBackground());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // On the raw-content branch the VAST configuration and its media file are read without
        // null checks, so both must be present.
        if (!adResponse.isRawContent()) {
            // MRAID is tested before the format, so an MRAID response whose format is VIDEO still
            // gets the MRAID view.
            if (adResponse.isMraid()) {
                SdkLogger.debug("INTERSTITIAL_TAG", "AD TYPE: MRAID");
                addView(mraidView = new MNGMraidView(getContext(), adResponse, omConfigListener, createMraidListener(), customCloseListener, DisplayMode.INTERSTITIAL), params);
            } else if (adResponse.getFormat() == AdType.VIDEO) {
                SdkLogger.debug("INTERSTITIAL_TAG", "AD TYPE: VIDEO");
                // Video and static views share the same listener adapter, so their load, failure
                // and click events look identical to the app.
                addView(videoView = new VideoAdView(getContext(), adResponse, createAdListener()), params);
            } else {
                SdkLogger.debug("INTERSTITIAL_TAG", "AD TYPE: STATIC");
                addView(adView = new MNGAdView(getContext(), adResponse, omConfigListener, createAdListener()), params);
            }
        } else {
            if (adResponse.getVastConfiguration().getMediaFile().isVpaid()) {
                SdkLogger.debug("INTERSTITIAL_TAG", "AD TYPE: VPAID");
                // The VPAID view receives the app listener and close listener directly, so its
                // events bypass the notify helpers and the logging here.
                addView(vpaidView = new VpaidAdView(getContext(), adResponse, vpaidCloseListener, adListener, omConfigListener, customCloseListener), params);
            } else {
                SdkLogger.debug("INTERSTITIAL_TAG", "AD TYPE: VAST");
                addView(vastView = new MNGVastView(getContext(), adResponse, createVastListener()), params);
            }
        }
        addAdChoiceView();
    }

    private void closeActivity() {
        // The cast holds because the constructor accepts only an interstitial activity as context.
        MNGInterstitialAdActivity activity = (MNGInterstitialAdActivity) getContext();
        activity.finish();
    }

    private MNGVastView.VastListener createVastListener() {
        return new MNGVastView.VastListener() {

            @Override
            public void onAdCompleted() {
                // Completion is only logged; the activity stays open until closed elsewhere.
                SdkLogger.debug("INTERSTITIAL_TAG", "video completed");
            }

            @Override
            public void onAdError(Exception ex) {
                // The exception is reduced to its toString text and wrapped in a new Exception, so
                // the listener never sees the original type or stack trace.
                notifyAdFailed(ex.toString());
            }

            @Override
            public void onAdCompanionClicked() {
                // A click on the companion banner is reported as an ordinary ad click.
                notifyAdClicked();
            }

            @Override
            public void onAdClicked() {
                notifyAdClicked();

            }
        };
    }

    private MNGAdView.AdListener createAdListener() {
        return new MNGAdView.AdListener() {

            @Override
            public void onLoaded() {
                notifyAdLoaded();
            }

            @Override
            public void onFailedToLoad(String error) {
                notifyAdFailed(error);
            }

            @Override
            public void onAdClicked() {
                notifyAdClicked();
            }
        };
    }

    private MNGMraidView.MraidListener createMraidListener() {
        return new MNGMraidView.MraidListener() {

            @Override
            public void onFailedToLoad(String error) {
                notifyAdFailed(error);
            }

            @Override
            public void onLoaded() {
                notifyAdLoaded();
            }

            @Override
            public void onResize() {
                // Resize, expand and open are all reported as clicks, so the app cannot tell them
                // apart.
                notifyAdClicked();
            }

            @Override
            public void onExpand() {
                notifyAdClicked();
            }

            @Override
            public void onOpen() {
                notifyAdClicked();
            }

            @Override
            public void onClose() {
                // A close request from the creative finishes the whole activity, not just this
                // view.
                closeActivity();
            }

        };
    }

    private void notifyAdFailed(String error) {
        if (adListener != null) {
            SdkLogger.debug("INTERSTITIAL_TAG", "notify interstitial ad failed");
            // The error string becomes the message of a new Exception, and a null view is passed.
            adListener.onError(null, new Exception(error));
        }
    }

    /**
     * The else-if chain releases only the first non-null of the four views, which is enough
     * because initAdView sets at most one of them. videoView is checked on its own afterwards.
     */
    public void destroy() {
        SdkLogger.debug("INTERSTITIAL_TAG", "Destroy called.");
        // Clearing the listener first means callbacks fired during teardown no longer reach the
        // app.
        adListener = null;
        if (mraidView != null) {
            mraidView.release();
            mraidView = null;
        } else if (adView != null) {
            adView.destroyAd();
            adView = null;
        } else if (vastView != null) {
            vastView.release();
            vastView = null;
        }else if (vpaidView != null) {
            vpaidView.close();
            vpaidView = null;
        }

        if (videoView != null) {
            videoView.release();
            videoView = null;
        }

        // Removes the container from whatever ViewGroup holds it, so the parent no longer keeps it
        // in its view tree.
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
