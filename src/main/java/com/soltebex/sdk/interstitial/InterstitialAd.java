package com.soltebex.sdk.interstitial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.soltebex.sdk.MNGAd;
import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGRequestAdTask;
import com.soltebex.sdk.MNGRequestBuilder;
import com.soltebex.sdk.listener.MNGInterstitialAdListener;
import com.soltebex.sdk.util.AdEvent;
import com.soltebex.sdk.util.AdTargeting;
import com.soltebex.sdk.util.DeviceInfo;
import com.soltebex.sdk.util.DeviceUtils;
import com.soltebex.sdk.util.ImpressionTracker;
import com.soltebex.sdk.util.SdkLogger;

import java.sql.Timestamp;

/**
 * <p>The required class for creating a fullscreen interstitial ad.</p>
 * <pre>
 * {@code
 *
 * // Declare the ad.
 * InterstitialAd ad = new InterstitialAd(getApplicationContext(), "your-placement-id");
 *
 * // Set ad listener to fire callbacks.
 * ad.setAdListener(new MNGInterstitialAdListener(){
 *      &#064;Override
 *      public void onAdClicked(MNGAd ad) {
 *          // Do nothing
 *      }
 *
 *      &#064;Override
 *      public void onInterstitialDisplayed(MNGAd ad) {
 *          // Migrate your game
 *      }
 *
 *      &#064;Override
 *      public void onInterstitialDismissed(MNGAd ad) {
 *          // Back to your game
 *      }
 *
 *      &#064;Override
 *      public void onError(MNGAd ad, Exception exception) {
 *          // Back to your game
 *      }
 *
 *      &#064;Override
 *      public void onAdLoaded(MNGAd ad) {
 *          // Interstitial ad is ready to show.
 *      }
 * });
 *
 * // Start loading interstitial ad.
 * ad.loadAd();
 * }
 * </pre>
 *
 * @see {@link MNGInterstitialAdListener}
 */
public class InterstitialAd implements MNGAd {

    /** The context associated with this ad. */
    private Context context;

    /** The task requesting the ad. */
    private MNGRequestAdTask adRequestTask;

    /** The listener for getting ad lifecycle callbacks. */
    private MNGInterstitialAdListener interstitialListener;

    /** The ad response containing the content to show. */
    private MNGAdResponse adResponse;

    /** True if the ad is being displayed, False otherwise. */
    private boolean isDisplayed;

    private Handler handler;
    private String adUnitId;

    private String keywords;
    private String category;
    private String customParameter;
    private AdTargeting targeting;
    private Location location;

    private ImpressionTracker webView;

    /** The listener identifier used by the activity to talk to the current ad. */
    private String listenerId;

    private static final String TAG = "a";

    /**
     * Receives events from the interstitial activity on this instance's own action. CLOSED resets
     * state so that isAdLoaded() is false and loadAd() is accepted again.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AdEvent message = (AdEvent) intent.getExtras().getSerializable("message");

            switch (message){

                case ClOSED:
                    adResponse = null;
                    isDisplayed = false;
                    notifyDismissed();
                    break;
                case CLICKED:
                    notifyClicked();
                    break;
                default:
                    break;
            }


        }
    };

    /**
     * Class constructor specifying context and id.
     * @param context The context object.
     * @param adUnitId The adPlacementId of the Ad.
     */
    public InterstitialAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;

        // The timestamp makes the action distinct per instance. Two instances created in the same
        // millisecond share it and hear each other's events.
        listenerId = "com.soltebex.sdk.InterstitialAd-event-listener " + new Timestamp(System.currentTimeMillis());
        // Registered here and removed only in destroy(); until then LocalBroadcastManager holds
        // this receiver and, through it, this ad.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(broadcastReceiver, new IntentFilter(listenerId));

        // Posted listener callbacks run on the main thread whatever thread the request task
        // finishes on.
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Set the Ad listener to get callback for ad lifecycle events.
     * @param listener is an instance of  {@link MNGInterstitialAdListener}
     */
    public void setAdListener(MNGInterstitialAdListener listener) {
        interstitialListener = listener;
    }

    /**
     * Cleaning method for resources held by the interstitial ad.
     */
    @Override
    public void destroy() {
        if (null != adRequestTask) {
            adRequestTask.cancel();
        }
        // Caught so that destroy() still releases the tracker and clears the listener.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            SdkLogger.error(TAG, "IllegalArgumentException : " + e.toString());
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        interstitialListener = null;
        adResponse = null;
    }

    /**
     * Notify the listener that the ad has been displayed.
     */
    private void notifyDisplayed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != interstitialListener) {
                    interstitialListener.onInterstitialDisplayed(InterstitialAd.this);
                }
            }
        });
    }

    /**
     * Notify the listener that the ad has been clicked.
     */
    private void notifyClicked() {
        if (interstitialListener != null) {
            interstitialListener.onAdClicked(this);
        }
    }

    /**
     * Notify the listener that the ad has been dismissed.
     */
    private void notifyDismissed() {
        if (interstitialListener != null) {
            interstitialListener.onInterstitialDismissed(this);
        }
    }

    private MNGRequestAdTask.TaskListener createTaskListener() {
        return new MNGRequestAdTask.TaskListener() {
            @Override
            public void onTaskSucceed(MNGAdResponse response) {
                adResponse = response;
                notifyLoaded();
            }

            @Override
            public void onTaskFailed(final Exception exception) {
                notifyError(exception);
            }
        };
    }

    /**
     * Notify the listener that the ad has been shown and store the counter.
     */
    private void onAdShown() {
        // isDisplayed is set right after the activity starts, so loadAd() and showAd() are refused
        // until the CLOSED event.
        notifyDisplayed();
        isDisplayed = true;
        // adResponse is non-null here: showAd() returns early unless isAdLoaded().
        adResponse.fireImpressions();
        if (webView != null) {
            webView.destroy();
        }
        webView = new ImpressionTracker(context);
        webView.trackImpression(adResponse);
        // Stored on a background thread, so a request made right away may read counters without
        // this ad id.
        storeCounterAsync(adResponse.getAdId());
    }

    /**
     * Request an Ad from the server unless an Ad is currently being shown.
     */
    @Override
    public void loadAd() {
        // A load during display is refused; the current response stays until the CLOSED event.
        if (isDisplayed) {
            SdkLogger.error(TAG, "InterstitialAd cannot be loaded while being displayed. Make sure your " +
                    "adapter calls adapterListener.onInterstitialDismissed().");
            return;
        }

        // Cleared first, so isAdLoaded() is false until the new response arrives and stays false
        // if the request fails.
        adResponse = null;
        requestAd();
    }

    /**
     * Send a request for an MNG ad based on the current ad information.
     */
    private void requestAd() {
        if (null != adRequestTask) {
            adRequestTask.cancel();
        }
        adRequestTask = new MNGRequestAdTask(createRequestBuilder(), createTaskListener());
        adRequestTask.start();
    }

    private MNGRequestBuilder createRequestBuilder() {
        String source = new DeviceInfo(context).getInterstitialCounters();
        MNGRequestBuilder builder = new MNGRequestBuilder(context, adUnitId, source);
        if (location != null) {
            SdkLogger.debug(TAG, "location is longitude: " + location.getLongitude() +
                    ", latitude: " + location.getLatitude());

            builder.setLatitude(location.getLatitude());
            builder.setLongitude(location.getLongitude());

        }

        // Keywords
        if (null != keywords) {
            builder.setKeywords(keywords);
        }

        // Gender && Age
        if (null != targeting) {
            builder.setTargeting(targeting);
        }

        // Category
        if (null != category) {
            builder.setCategory(category);
        }

        // Custom Parameter
        if (null != customParameter) {
            builder.setCustomParameter(customParameter);
        }

        // Always asks for full-screen size with large and extra formats, unlike the infeed size
        // threshold.
        builder.setSize(DeviceUtils.getScreenWidth(context), DeviceUtils.getScreenHeight(context));
        builder.addLargeFormat();
        builder.setContext(context);
        builder.addExtraFormat();

        return builder;
    }

    /**
     * Notify the listener that the ad has been successfully been loaded.
     */
    private void notifyLoaded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != interstitialListener) {
                    interstitialListener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    /**
     * @return true if the ad is ready to be shown, false otherwise.
     */
    public boolean isAdLoaded() {
        return null != adResponse;
    }

    /**
     * Show the loaded Ad if a network is available and no ad is currently displayed.
     * Any call to #show when no ad is available will be ignored.
     */
    public void showAd() {
        // Ignored silently when no ad is loaded or one is showing; no listener callback.
        if (!isAdLoaded() || isDisplayed) {
            return;
        }

        // Without a network nothing is shown and no callback fires; the ad stays loaded for a
        // later showAd().
        if (DeviceUtils.isNetworkAvailable(context)) {
            Intent intent = new Intent(context, MNGInterstitialAdActivity.class);
            intent.putExtra("ad_extra", adResponse);
            // Lets the activity send its events back to this instance's receiver.
            intent.putExtra("ad_listener_id", listenerId);
            launchActivity(intent);
        } else {
            SdkLogger.debug(TAG, "No network available. Cannot show Ad.");
        }
    }

    /**
     * Notify the listener that there was an error fetching the Ad.
     */
    private void notifyError(final Exception exception) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != interstitialListener) {
                    interstitialListener.onError(InterstitialAd.this, exception);
                }
            }
        });
    }

    /**
     * Launch an activity for the given intent.
     */
    private void launchActivity(Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(intent);
            // Only reached when startActivity did not throw; otherwise the ad stays loaded, is not
            // marked displayed, and no callback fires.
            onAdShown();
        } catch (ActivityNotFoundException e) {
            SdkLogger.error(TAG, "unsureActivity wasn't declared in manifest " + e.toString());
        }
    }

    /**
     * Sets the custom parameters to pass through ad calls.
     *
     * @param customParameter the custom parameter
     */
    public void setCustomParameter(String customParameter) {
        this.customParameter = customParameter;
    }

    /**
     * Sets the keywords based on {@link java.lang.String}.
     *
     * @param keywords
     */
    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    /**
     * Sets the location based on {@link android.location.Location}.
     *
     * @param location
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Sets the targeting information based on {@link AdTargeting}.
     *
     * @param targeting
     */
    public void setTargeting(AdTargeting targeting) {
        this.targeting = targeting;
    }

    /**
     * bid is the ad id of the shown response.
     */
    private void storeCounterAsync(final int bid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceInfo counterPersistence = new DeviceInfo(context);
                counterPersistence.storeInterstitialCounter(bid);
            }
        }).start();
    }

}
