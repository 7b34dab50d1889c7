/*
 * Requests an infeed ad for a placement and shows it inside an InfeedAdContainer. loadAd cancels
 * any running request and starts a new one, built from the base class targeting fields and the
 * view size. On success the response is stored and a container is swapped in through the handler;
 * on failure onInfeedFailed is posted. The container's events and impressions come back through
 * listeners made here, and each public callback is posted through handler. destroy tears down the
 * container, the request and the tracker, then clears the listener and the response.
 */
package com.soltebex.sdk.container;

import android.content.Context;
import android.view.ViewGroup;

import com.soltebex.sdk.BaseAdView;
import com.soltebex.sdk.MNGAd;
import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGBaseAdContainer;
import com.soltebex.sdk.MNGRequestAdTask;
import com.soltebex.sdk.MNGRequestBuilder;
import com.soltebex.sdk.listener.MNGInfeedListener;
import com.soltebex.sdk.util.DeviceInfo;
import com.soltebex.sdk.util.DeviceUtils;
import com.soltebex.sdk.util.ImpressionTracker;
import com.soltebex.sdk.util.SdkLogger;

/**
 * This class displays an MNG infeed ad.
 */

public class InfeedAdView extends BaseAdView implements MNGAd {

    private static final String TAG = InfeedAdView.class.getSimpleName();

    /**
     * The latest successful response, read by showAd, getPreferredHeight and the impression
     * listener; destroy sets it to null.
     */
    private MNGAdResponse adResponse;

    /**
     * Kept apart from getContext() and passed to builder.setContext and to each ImpressionTracker.
     */
    private Context context;

    /**
     * Replaced on every impression; the previous one is destroyed first, and destroy() releases the latest one.
     */
    private ImpressionTracker webView;

    /**
     * Holds at most one container at a time: showAd removes the previous one before adding its
     * replacement.
     */
    private InfeedAdContainer infeedContainer;

    private MNGInfeedListener infeedListener;

    /**
     * Class constructor specifying context and placementId.
     */
    public InfeedAdView(Context context, String placementId, int width, int height) {
        super(context, placementId, width, height);
        this.context = context;
    }

    /**
     * Return a request for an infeed ad.
     */
    private MNGRequestBuilder getInfeedRequest() {


        // The counters include ad ids stored by the impression listener through
        // storeInfeedCounter, so each shown ad affects the next request.
        String source = new DeviceInfo(getContext()).getInfeedCounters();
        MNGRequestBuilder builder = new MNGRequestBuilder(getContext(), placementId, source);
        if (location != null) {
            SdkLogger.debug(TAG, "location is longitude: " + location.getLongitude() +
                    ", latitude: " + location.getLatitude());
            builder.setLatitude(location.getLatitude());
            builder.setLongitude(location.getLongitude());
        }

        if (gender != null) {
            builder.setTargeting(gender);
        }

        if (age != null) {
            builder.setAge(age);
        }
        if (zip != null) {
            builder.setZip(zip);
        }
        if (keyWords != null) {
            builder.setKeywords(keyWords);
        }

        // width and height are the constructor values and are sent unchanged; they are also used
        // for the format test below.
        builder.setSize(width, height);
        builder.setInfeedRequest();
        builder.setContext(context);

        // Only offer the larger formats when the view is big enough
        if (width > DeviceUtils.pxToDp(267f,getContext())
                && height > DeviceUtils.pxToDp(150f,getContext())) {
            // Both limits are strict: a width exactly equal to the converted 267 value gets
            // neither extra format.
            builder.addLargeFormat();
            builder.addExtraFormat();
        }

        return builder;
    }

    /**
     * Destroys the ad view content like video, mraid, vast.
     * Call it when this instance is no longer needed.
     */
    @Override
    public void destroy() {

        if (infeedContainer != null) {
            // The container is removed first, so its views are released while this view is still
            // attached.
            infeedContainer.removeSelf();
            infeedContainer = null;
        }

        if (requestTask != null) {
            requestTask.cancel();
        }
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        infeedListener = null;
        // With the response null, a showAd or impression runnable that is still pending returns
        // without doing anything, and getPreferredHeight returns 0.
        adResponse = null;
    }

    /**
     * Return the infeed ad listener.
     */
    public MNGInfeedListener getInfeedListener() {
        return infeedListener;
    }

    /**
     * Return the preferred height the Ad thinks it needs
     */
    public int getPreferredHeight() {
        if (adResponse != null) {
            return adResponse.getPreferredHeight();
        }
        // Returned before any ad has loaded and after destroy.
        return 0;
    }

    /**
     * Load an infeed ad with the object parameters.
     */
    @Override
    public void loadAd() {
        // There is no guard here; a load during display still cancels the running request and
        // replaces the container once the new response arrives.
        requestAd();
    }

    /**
     * Set the infeed ad listener.
     */
    public void setInfeedListener(MNGInfeedListener listener) {
        this.infeedListener = listener;
    }

    private MNGRequestAdTask.TaskListener createTaskListener() {
        return new MNGRequestAdTask.TaskListener() {
            @Override
            public void onTaskSucceed(MNGAdResponse response) {
                // The field is set on the task's callback thread. The posted runnable reads it
                // only when it runs, so a newer response or a destroy in between changes what is
                // shown.
                adResponse = response;
                showAd();
            }

            @Override
            public void onTaskFailed(final Exception exception) {
                notifyInfeedFailed(exception);
            }
        };
    }

    /**
     * Called to show the Ad.
     */
    private void showAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adResponse != null) {
                    //If a previous ad was already being shown, make sure to properly release its resources
                    if (infeedContainer != null) {
                        // removeSelf also detaches the old container from this view, so the
                        // children do not pile up.
                        infeedContainer.removeSelf();
                    }
                    infeedContainer = new InfeedAdContainer(getContext(), adResponse, createInfeedListener(), createImpressionListener());
                    addView(infeedContainer);
                }
            }
        });
    }

    /**
     * Turns the container's null-ad events into posted callbacks that carry this view as the ad.
     */
    private MNGInfeedListener createInfeedListener() {
        return new MNGInfeedListener() {
            @Override
            public void onInfeedError(MNGAd ad, Exception exception) {
                notifyInfeedError(exception);
            }

            @Override
            public void onInfeedClicked(MNGAd ad) {
                notifyInfeedClicked();
            }

            @Override
            public void onInfeedFailed(MNGAd ad, Exception exception) {
                notifyInfeedFailed(exception);
            }

            @Override
            public void onInfeedLoaded(MNGAd ad) {
                notifyInfeedLoaded();
            }
        };
    }

    private void notifyInfeedLoaded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (infeedListener != null) {
                    infeedListener.onInfeedLoaded(InfeedAdView.this);
                }
            }
        });
    }

    private void notifyInfeedClicked() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != infeedListener) {
                    infeedListener.onInfeedClicked(InfeedAdView.this);
                }
            }
        });
    }

    /**
     * Track event.
     */
    private MNGBaseAdContainer.ImpressionListener createImpressionListener() {
        return new MNGBaseAdContainer.ImpressionListener() {
            @Override
            public void onImpression() {
                SdkLogger.debug(TAG, "onImpression");
                // fireImpressions and the counter store below run on the calling thread; only the
                // tracker work is posted.
                adResponse.fireImpressions();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked because destroy may clear the response before the runnable
                        // runs.
                        if (adResponse == null) {
                            return;
                        }
                        if (webView != null) {
                            // The previous tracker is destroyed so that only the newest one stays
                            // alive.
                            webView.destroy();
                        }
                        webView = new ImpressionTracker(context);
                        webView.trackImpression(adResponse);
                    }
                });
                DeviceInfo counterPersistence = new DeviceInfo(getContext());
                // The stored ad id is read back by getInfeedCounters when the next request is
                // built.
                counterPersistence.storeInfeedCounter(adResponse.getAdId());
            }
        };
    }

    private void requestAd() {
        // Cancelling first keeps only one request in flight; a response that arrives late from the
        // old task is meant to be dropped by this cancel.
        if (null != requestTask) {
            requestTask.cancel();
        }
        requestTask = new MNGRequestAdTask(getInfeedRequest(), createTaskListener());
        requestTask.start();
    }

    /**
     * Used for request failures and for container onInfeedFailed events; errors from the displayed
     * ad go through notifyInfeedError.
     */
    private void notifyInfeedFailed(final Exception exception) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (infeedListener != null) {
                    infeedListener.onInfeedFailed(InfeedAdView.this, exception);
                }
            }
        });
    }

    private void notifyInfeedError(final Exception exception) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (infeedListener != null) {
                    infeedListener.onInfeedError(InfeedAdView.this, exception);
                }
            }
        });
    }
}
