/*
 * Builds the one inner view that renders a banner response and turns its events into MNGAdListener
 * calls for the owning banner view. The constructor stores the listener, the suppressCallbacks
 * flag and the response. It then picks VPAID, VAST, MRAID, video or static rendering from the
 * response. Loaded and error events are dropped when suppressCallbacks is set, while clicks are
 * always forwarded, each with null as the ad. removeSelf clears the listener and releases the
 * inner view that was created.
 */
package com.soltebex.sdk.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.RelativeLayout;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGAdView;
import com.soltebex.sdk.MNGBaseAdContainer;
import com.soltebex.sdk.VideoAdView;
import com.soltebex.sdk.listener.MNGAdListener;
import com.soltebex.sdk.mraid.MNGMraidView;
import com.soltebex.sdk.umoove.MAdvertiseFaceDetection;
import com.soltebex.sdk.util.AdType;
import com.soltebex.sdk.util.DisplayMode;
import com.soltebex.sdk.util.SdkLogger;
import com.soltebex.sdk.vast.MNGVastView;
import com.soltebex.sdk.vpaid.VpaidAdView;

/**
 * This view is a container for banner ad view.
 */
@SuppressLint("SetJavaScriptEnabled") public class BannerContainer extends MNGBaseAdContainer {

    private static final String logTag = BannerContainer.class.getSimpleName();
    private MNGMraidView mraidView;

    private MNGAdView staticAdView;

    private MNGVastView vastView;
    private VideoAdView videoView;
    private VpaidAdView vpaidView;
    /**
     * Set for timer refreshes; it blocks loaded and error events but not clicks.
     */
    private boolean suppressCallbacks;
    private MNGAdListener adListener;
    private MNGAdResponse adResponse2;

    public BannerContainer(final Context context,
                    final MNGAdResponse adResponse,
                    final MNGAdListener _adInterstitialListener,
                    final boolean suppressCallbacks,
                    final ImpressionListener impressionListener) {
        super(context, adResponse, impressionListener);
        this.suppressCallbacks = suppressCallbacks;
        adListener=_adInterstitialListener;
        adResponse2 = adResponse;
       // Runs after the fields are set, because setupAdView and the listeners it creates read
       // them.
       setupAdView();

    }
    private void setupAdView(){
        setBackgroundColor(adResponse2 .getBackground());

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Raw content is handled as a VAST response, and its media file decides between VPAID and
        // plain VAST playback.
        if (adResponse2.isRawContent()) {
            if (adResponse2.getVastConfiguration().getMediaFile().isVpaid()) {
                SdkLogger.debug(logTag, "AD TYPE: VPAID");
                vpaidView = new VpaidAdView(getContext(), adResponse2,null, adListener,null,null);
                addView(vpaidView, lp);
            } else {
                SdkLogger.debug(logTag, "AD TYPE: VAST");
                vastView = new MNGVastView(getContext(), adResponse2, createVastListener());
                addView(vastView, lp);
            }
            // For raw content the load is reported as soon as the view is added, not when the
            // player finishes loading. The other branches report through their view's listener
            // instead.
            notifyAdLoaded();

        } else {
            // MRAID is checked before the video format, so an MRAID response with VIDEO format is
            // shown as MRAID.
            if (adResponse2.isMraid()) {
                SdkLogger.debug(logTag, "AD TYPE: MRAID");
                mraidView = new MNGMraidView(getContext(), adResponse2,null, fireImpression(),null,DisplayMode.INLINE);
                addView(mraidView, lp);
            }
            else if (adResponse2 .getFormat() == AdType.VIDEO) {
                SdkLogger.debug(logTag, "AD TYPE: VIDEO");
                videoView = new VideoAdView(getContext(), adResponse2, cancelScheduledImpressionCheck());
                addView(videoView, lp);
            }
            else {
                SdkLogger.debug(logTag, "AD TYPE: STATIC");
                staticAdView = new MNGAdView(getContext(), adResponse2,null, cancelScheduledImpressionCheck());
                addView(staticAdView, lp);
            }
        }

        addAdChoiceView();
        MAdvertiseFaceDetection.getInstance().subscribe(this,adResponse2);
    }

    /**
     * Returns the listener shared by video and static views. It forwards their click, failure and
     * load events unchanged.
     */
    private  MNGAdView.AdListener cancelScheduledImpressionCheck() {
        return new MNGAdView.AdListener() {
            @Override public void onAdClicked() {
                notifyAdClicked();
            }

            @Override public void onFailedToLoad(final String errorMsg) {
                notifyLoadFailed(errorMsg);
            }

            @Override public void onLoaded() {
                notifyAdLoaded();
            }
        };
    }

    /**
     * Listener for the MRAID view: expand, open and resize each count as a click, and close is
     * ignored.
     */
    private MNGMraidView.MraidListener fireImpression() {
        return new MNGMraidView.MraidListener() {
            @Override public void onClose() {
            }

            @Override public void onExpand() {
                notifyAdClicked();
            }

            @Override public void onFailedToLoad(final String errorMsg) {
                notifyLoadFailed(errorMsg);
            }

            @Override public void onLoaded() {
                notifyAdLoaded();
            }

            @Override public void onOpen() {
                notifyAdClicked();
            }

            @Override public void onResize() {
                notifyAdClicked();
            }
        };
    }

    /**
     * Not gated by suppressCallbacks, so clicks on refreshed banners still reach the app.
     */
    private void notifyAdClicked() {
        if (adListener != null) {
            SdkLogger.debug(logTag, "notify banner ad clicked");
            adListener.onAdClicked(null);
        }
    }

    private void notifyAdLoaded() {
        if (adListener != null && !suppressCallbacks) {
            SdkLogger.debug(logTag, "notify banner load succeeded");
            adListener.onAdLoaded(null);
        }
    }
    /**
     * Only VAST errors are forwarded; clicks, companion clicks and completion are not reported.
     */
    private MNGVastView.VastListener createVastListener(){
        return new MNGVastView.VastListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdCompleted() {
            }

            @Override
            public void onAdError(Exception exception) {
                notifyLoadFailed(exception.getMessage());
            }

            @Override
            public void onAdCompanionClicked() {
            }
        };
    }
    private void notifyLoadFailed(final String errorMsg) {
        if (adListener != null && !suppressCallbacks) {
            SdkLogger.debug(logTag, "notify banner ad Failed");
            adListener.onError(null, new Exception(errorMsg));
        }
    }

    @Override public void removeSelf() {
        // Cleared first so that no event from an inner view being released reaches the banner
        // view.
        adListener = null;
        // setupAdView creates exactly one inner view, so the else-if chain still releases it;
        // video and VAST are checked separately.
        if (mraidView != null) {
            mraidView.release();
            mraidView = null;
        }
        else if (staticAdView != null) {
            staticAdView.destroyAd();
            staticAdView = null;
        }
        else if (vpaidView != null) {
            vpaidView.close();
            vpaidView = null;
        }
        if(videoView != null){
            videoView.release();
            videoView = null;
        }
        if (vastView != null) {
            vastView.release();
            vastView = null;
        }
        super.removeSelf();

    }
}
