/*
 * Shows a banner ad in a view, loads it over the network and refreshes it on a timer while the
 * view is visible. loadAd or a refresh tick builds a request from the targeting fields and size
 * and runs it as a request task. On success the response is stored, and on the main thread a new
 * BannerContainer sized from that response replaces the old one. Events from the container go
 * through an internal listener and are posted to the main-thread handler before they reach the
 * public listener. Window visibility and screen-off or unlock broadcasts start and stop the one
 * pending refresh timer, and destroy tears all of this down.
 */
package com.soltebex.sdk.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soltebex.sdk.BaseAdView;
import com.soltebex.sdk.MNGAd;
import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGBaseAdContainer;
import com.soltebex.sdk.MNGRequestAdTask;
import com.soltebex.sdk.MNGRequestBuilder;
import com.soltebex.sdk.listener.MNGAdListener;
import com.soltebex.sdk.util.DeviceInfo;
import com.soltebex.sdk.util.DeviceUtils;
import com.soltebex.sdk.util.ImpressionTracker;
import com.soltebex.sdk.util.MNGAdSize;
import com.soltebex.sdk.util.SdkLogger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementation for the banner ad format.
 */
public class BannerAdView extends BaseAdView implements MNGAd {

    private static final String logTag = BannerContainer.class.getSimpleName();
    /**
     * Handler on the context's main looper. Listener callbacks, view building and impression
     * tracking are all posted through it, so they run on the UI thread whichever thread the
     * request task or timer uses.
     */
    private Handler handler2;
    /**
     * True only while the window is visible. Refresh is rescheduled after a request or a screen
     * unlock only while this is set.
     */
    private boolean inForeground;
    /**
     * At most one refresh is pending: resetRefresh and cancelRefresh cancel and null this timer
     * before any new one is created.
     */
    private Timer refreshTimer;
    /**
     * The single child view showing the current ad; it is replaced on each successful load and
     * removed by destroy.
     */
    private BannerContainer container;

    private MNGAdListener adListener;
    /**
     * Last successful response, read for sizes, refresh interval and impressions. destroy nulls it
     * so tasks that are already posted can skip their work.
     */
    private MNGAdResponse adResponse;
    private Context context;
    private MNGAdSize adSize2;
    private ImpressionTracker impressionTracker;
    /**
     * One-shot task that runs on the Timer's background thread. It requests with suppressCallbacks
     * set, so load and error events of refreshed ads are not reported to the app.
     */
    private class RefreshTask extends TimerTask {

        private final BannerAdView bannerAd;

        RefreshTask(final BannerAdView bannerAd) {
            this.bannerAd = bannerAd;
        }

        @Override
        public void run() {
            bannerAd.requestAd(true);
        }
    }

    /**
     * Constructor for a banner ad view which will be created and shown. The {@code MNGAdSize}
     * selects the size of the viewable banner ad area.
     *
     * @param context         The {@link android.app.Activity} Context getting used.
     * @param unitId          The placement id for an ad unit.
     * @param maxAdSize       The MNGAdSize for the ad.
     */
    public BannerAdView(final Context context,
                        final String unitId,
                        final MNGAdSize maxAdSize) {
        super(context, unitId, maxAdSize);
        this.context=context;
        adSize2=maxAdSize;
        handler2 = new Handler(context.getMainLooper());
    }

    private int getBannerHeight() {
        int height = adResponse.getPreferredHeight();
        // A preferred height of 0 means the response gave none, so the banner becomes MATCH_PARENT
        // and fills its parent; otherwise the dp value is converted to pixels.
        if (height == 0) {
            height = FrameLayout.LayoutParams.MATCH_PARENT;
        } else {
            height = (int) DeviceUtils.dpToPx(height, getContext());
        }
        SdkLogger.debug(logTag, "banner height: " + height);
        return height;
    }



    private MNGRequestBuilder getBannerRequest() {
        DeviceInfo deviceInfo = new DeviceInfo(getContext());
        // A new DeviceInfo supplies the device id each time, so every request is built from the
        // targeting values current at that moment.
        MNGRequestBuilder ad = new MNGRequestBuilder(getContext(), placementId, deviceInfo.getDeviceId());

        if (location != null) {
            SdkLogger.debug(logTag, "location is longitude: " + location.getLongitude() + ", latitude: " + location.getLatitude());
            ad.setLatitude(location.getLatitude());
            ad.setLongitude(location.getLongitude());
        }
        if (gender != null) {
            ad.setGender(gender);
        }
        if (age != null) {
            ad.setAge(age);
        }
        if (zip != null) {
            ad.setZip(zip);
        }
        if (adSize2 != null) {
            ad.setSize(adSize2.getWidth(), adSize2.getHeight());
        }
        if (keyWords != null) {
            ad.setKeywords(keyWords);
        }


        ad.setContext(context);

        // large enough banners may also receive video ads
        if(adSize2.getWidth() >= 267 && adSize2.getHeight() >= 150){
            ad.enableVideo();
            ad.enableVast();
        }

        return ad;
    }

    private int getBannerWidth() {
        int width = adResponse.getPreferredWidth();
        // Same rule as the height: 0 becomes MATCH_PARENT, and any other value is treated as dp
        // and converted to pixels.
        if (width == 0) {
            width = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        else {
            width = (int) DeviceUtils.dpToPx(width, getContext());
        }
        SdkLogger.debug(logTag, "banner width: " + width);
        return width;
    }

    /**
     * Call this method when you no longer need the MNGAd view. This method should be called when
     * the Activity is being destroyed. This method should be called inside
     * the {@link android.app.Activity#onDestroy()} method on the Activity containing a MNGAd View.
     */
    @Override
    public void destroy() {
        // Teardown order: the current ad view is released first, then the in-flight request is
        // cancelled and the refresh timer is stopped.
        if (container != null) {
            container.removeSelf();
            container = null;
        }
        if(requestTask != null){
            requestTask.cancel();
        }
        cancelRefresh();
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            parent.removeView(this);
        }
        if(impressionTracker != null){
            impressionTracker.destroy();
            impressionTracker = null;
        }
        // Runnables already posted to handler2 check these fields, so clearing them makes pending
        // callbacks and impression tasks return without acting.
        adListener  = null;
        adResponse = null;
    }

    /**
     * Gets the currently set ad listener.
     *
     * @return the currently set ad listener; may be {@code null}.
     */
    public MNGAdListener getAdListener() {
        return adListener;
    }

    /**
     * Gets the preferred height from the ad.
     *
     * @return the preferred height for this banner ad view.
     */
    public int getPreferredHeight() {
        return adResponse.getPreferredHeight();
    }

    /**
     * Makes a request to the server to load an ad. The ad view is created from the
     * "MNGAdResponse" on the UI Thread.
     */
    @Override public void loadAd() {
        // A manual load reports loaded and error events, unlike timer refreshes.
        requestAd(false);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A receiver is registered on each attach and removed on detach, so screen events are
        // followed only while the view is in a window.
        registerScreenReceiver();
    }

    @Override protected void onDetachedFromWindow() {
        unregisterScreenReceiver();
        super.onDetachedFromWindow();
    }

    @Override protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Becoming visible restarts the refresh countdown from the full interval; any other
        // visibility stops refresh until the window is visible again.
        if (visibility == View.VISIBLE) {
            inForeground = true;
            resetRefresh();
        } else {
            inForeground = false;
            cancelRefresh();
        }
    }

    /**
     * Sets the ad listener. The callbacks specified in the MNGAdListener
     * will get triggered when the corresponding events occur.
     *
     * @param adListener the ad listener to set.
     */
    public void setAdListener(final MNGAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Callers may be on any thread. The app's listener is called on the main thread and receives
     * this view, not the container, as the ad.
     */
    private void notifyAdLoaded() {
        handler2.post(new Runnable() {
            @Override public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded(BannerAdView.this);
                }
            }
        });
    }

    private void notifyAdClicked() {
        handler2.post(new Runnable() {
            @Override public void run() {
                if (adListener != null) {
                    adListener.onAdClicked(BannerAdView.this);
                }
            }
        });
    }

    private void scheduleRefresh() {
        // A refresh value of 0 or less, or no response at all, disables refresh. The value is
        // passed to Timer.schedule as a delay in milliseconds, so 30000 fires one request after 30
        // s. The next refresh is scheduled only when that request finishes.
        if (adResponse != null && adResponse.getRefresh() > 0) {
            int refreshInterval = adResponse.getRefresh();
            TimerTask timerTask = new RefreshTask(this);
            refreshTimer = new Timer();
            refreshTimer.schedule(timerTask, refreshInterval);
        }
    }

    /**
     * Bridges container events to this view. The container passes null as the ad, and the notify
     * methods post with this view in its place.
     */
    private MNGAdListener createAdListener() {
        return new MNGAdListener() {
            @Override public void onAdClicked(final MNGAd ad) {
                notifyAdClicked();
            }

            @Override  public void onAdLoaded(final MNGAd ad) {
                notifyAdLoaded();
            }

            @Override  public void onError(final MNGAd ad, final Exception e) {
                notifyError(e);
            }
        };
    }

    private void unregisterScreenReceiver() {
        try {
            // Throws when the receiver was never registered, for example on a detach without a
            // prior attach; the failure is only logged.
            getContext().unregisterReceiver(screenStateReceiver);
        }
        catch (Exception e) {
            SdkLogger.error(logTag, "Failed to unregister screen state broadcast receiver (never registered).");
        }
    }

    private void registerScreenReceiver() {
        // Each attach creates a new receiver and stores it in the shared field, so the matching
        // detach unregisters that same instance.
        screenStateReceiver = new BroadcastReceiver() {
            @Override public void onReceive(final Context context, final Intent intent) {
                // Screen off stops refresh. Unlock (USER_PRESENT, not SCREEN_ON) restarts it, but
                // only while the window is visible.
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    if (inForeground) {
                        SdkLogger.debug(logTag, "Screen sleep with ad in foreground, disable refresh");
                        cancelRefresh();
                    } else {
                        SdkLogger.debug(logTag, "Screen sleep but ad in background; refresh should already be disabled");
                    }
                } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    if (inForeground) {
                        resetRefresh();
                        SdkLogger.debug(logTag, "Screen wake / ad in foreground, reset refresh");
                    } else {
                        SdkLogger.debug(logTag, "Screen wake but ad in background; don't enable refresh");
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        getContext().registerReceiver(screenStateReceiver, filter);
    }

    /**
     * Cancels before scheduling so that at most one timer is pending; the new countdown starts
     * from the full interval.
     */
    private void resetRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        scheduleRefresh();
    }

    private void cancelRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Called by the container once the ad counts as shown. It fires the response's impressions at
     * once, starts an ImpressionTracker on the main thread and stores the ad id through
     * DeviceInfo.
     */
    private MNGBaseAdContainer.ImpressionListener createImpressionListener() {
        return new MNGBaseAdContainer.ImpressionListener() {
            @Override public void onImpression() {
                SdkLogger.debug(logTag, "onImpression");
                adResponse.fireImpressions();

                handler2.post(new Runnable() {
                    @Override public void run() {
                        // destroy may have run between posting and running; in that case no
                        // tracker is started.
                        if (adResponse == null) {
                            return;
                        }
                        // Only one tracker is kept: the previous ad's tracker is destroyed before
                        // a new one takes over.
                        if (impressionTracker != null) {
                            impressionTracker.destroy();
                        }
                        impressionTracker = new ImpressionTracker(context);
                        impressionTracker.trackImpression(adResponse);
                    }
                });

                new DeviceInfo(getContext()).storeAdId(adResponse.getAdId());

            }
        };
    }

    private void showAd(final boolean suppressCallbacks) {
        // Runs on the main thread because it changes the view tree. The old container is removed
        // before the new one is added, so only one ad is shown at a time.
        handler2.post(new Runnable() {
            @Override public void run() {
                if (adResponse != null) {
                    if (container != null) {
                        container.removeSelf();
                    }
                    container = new BannerContainer(getContext(), adResponse, createAdListener(), suppressCallbacks, createImpressionListener());
                    container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    // Must come after adResponse is set, because the banner's width and height are
                    // read from the new response.
                    updateLayoutSize();
                    addView(container);
                }
            }
        });
    }

    /**
     * Both outcomes reschedule refresh while the view is visible. A failed refresh is therefore
     * retried after the interval of the last successful response instead of ending the cycle.
     */
    private MNGRequestAdTask.TaskListener createTaskListener(final boolean suppressCallbacks) {
        return new MNGRequestAdTask.TaskListener() {
            @Override  public void onTaskFailed(final Exception e) {
                if (!suppressCallbacks) {
                    notifyError(e);
                }
                if (inForeground) {
                    resetRefresh();
                }
            }

            @Override public void onTaskSucceed(final MNGAdResponse adResponse) {
                // The parameter shadows the field, hence the qualified assignment.
                BannerAdView.this.adResponse = adResponse;
                showAd(suppressCallbacks);
                if (inForeground) {
                    resetRefresh();
                }
            }
        };
    }

    private void updateLayoutSize() {
        int width = getBannerWidth();
        int height = getBannerHeight();
        // Existing params are changed in place, which keeps whatever LayoutParams subclass the
        // parent supplied. A plain ViewGroup.LayoutParams is created only when there are none.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);

        } else {
            lp.width = width;
            lp.height = height;
        }
        setLayoutParams(lp);
    }

    private void requestAd(final boolean suppressCallbacks) {
        // Only one request task runs at a time: any previous one is cancelled before a new one is
        // built and started.
        if (requestTask != null) {
            requestTask.cancel();
        }
        this.requestTask = new MNGRequestAdTask(getBannerRequest(),
                createTaskListener(suppressCallbacks));
        this.requestTask.start();
    }

    private void notifyError(final Exception e) {
        handler2.post(new Runnable() {
            @Override public void run() {
                if (adListener != null) {
                    adListener.onError(BannerAdView.this, e);
                }
            }
        });
    }
}
