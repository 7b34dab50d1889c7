package com.soltebex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGClickListener;
import com.soltebex.listener.SolteBexSDKFactoryListener;
import com.soltebex.sdk.MNGAd;
import com.soltebex.sdk.banner.BannerAdView;
import com.soltebex.sdk.container.InfeedAdView;
import com.soltebex.sdk.interstitial.InterstitialAd;
import com.soltebex.sdk.listener.MNGAdListener;
import com.soltebex.sdk.listener.MNGInfeedListener;
import com.soltebex.sdk.listener.MNGInterstitialAdListener;
import com.soltebex.sdk.util.MNGAdSize;
import com.soltebex.sdk.viewability.OmidSessionManager;
import com.soltebex.tasks.EventUploadThread;
import com.soltebex.tasks.MAdvertiseDispatcherFetcher;
import com.soltebex.tasks.TrackingSaveThread;
import com.soltebex.tracking.TrackingHandler;
import com.soltebex.util.ConfigStore;
import com.soltebex.util.HttpResponse;
import com.soltebex.util.Logger;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.TrackingPayload;
import com.soltebex.util.TrackingSender;
import com.soltebex.util.tracking.TrackingEventData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeoutException;

/**
 * The app's way into the SDK. {@link #initialize} fetches the dispatcher configuration once per
 * start and, with it, starts the third-party tracking, the beacons and viewability; until then
 * {@link #isInitialized()} is false. An instance then loads banners, interstitials and infeed ads
 * for one placement, one at a time ({@link #isBusy()}), and reports them to its listeners on the
 * main thread. Each load, click and failure is stored as an event for upload.
 */
public class SolteBexFactory {

    private static final String TAG = SolteBexFactory.class.getSimpleName();
    /**
     * How long a stored dispatcher configuration counts as fresh; sent as its "Expires" time.
     */
    private static final long CONFIG_LIFETIME_MILLIS = 24L * 60 * 60 * 1000;

    private static volatile boolean initialized;
    private static SolteBexSDKFactoryListener factoryListener;
    private static final TrackingSender trackingSender = new TrackingSender();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String placementId;
    private int timeOutSeconds;
    private boolean busy;
    private MNGAd currentAd;
    private MNGBannerListener bannerListener;
    private MNGClickListener clickListener;
    private MNGInterstitialAdListener interstitialListener;
    private MNGInfeedListener infeedListener;

    /**
     * Starts the SDK for the app id: the dispatcher configuration is fetched in the background,
     * stored, and the parts that read it are started. The factory listener hears the outcome.
     */
    public static void initialize(Context context, final String appId) {
        final Context application = context.getApplicationContext();
        final ConfigStore store = new ConfigStore(application);
        final String previous = store.getDispatcher();
        new MAdvertiseDispatcherFetcher(application, appId, expires(store)).fetch(
                new MAdvertiseDispatcherFetcher.MAdvertiseDispatcherFetcherListener() {
                    @Override
                    public void onDispatcherFetchSucceeded(HttpResponse httpResponse, String appId) {
                        String dispatcher = httpResponse.getBody();
                        store.setDispatcher(dispatcher);
                        TrackingHandler.getInstance().init();
                        TrackingHandler.getInstance().trackFromDispatcher(application);
                        MAdvertiseBeaconAdapter.initBeacons(application);
                        new TrackingSaveThread(trackingSender, new TrackingEventData(application, appId), application).start();
                        final boolean reset = previous != null && !previous.equals(dispatcher);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                OmidSessionManager.getInstance().initialize(application);
                                initialized = true;
                                Logger.debug(TAG, "SDK initialized");
                                if (factoryListener != null) {
                                    if (reset) {
                                        factoryListener.onSolteBexSDKFactoryDidResetConfig();
                                    }
                                    factoryListener.onSolteBexSDKFactoryDidFinishInitializing();
                                }
                            }
                        });
                    }

                    @Override
                    public void onDispatcherFetchFailed(final Exception e) {
                        Logger.error(TAG, "SDK initialization failed: " + e);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (factoryListener != null) {
                                    factoryListener.onSolteBexSDKFactoryDidFailInitialization(e);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * "0" without a stored configuration, else the HTTP date at which it goes stale.
     */
    private static String expires(ConfigStore store) {
        long fetched = store.getDispatcherTime();
        if (fetched == 0L) {
            return "0";
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(fetched + CONFIG_LIFETIME_MILLIS));
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setSolteBexSDKFactoryListener(SolteBexSDKFactoryListener listener) {
        factoryListener = listener;
    }

    public SolteBexFactory(Context context) {
        this.context = context;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Seconds a banner may take to load before it is given up as failed; 0, the default, waits as
     * long as the request takes.
     */
    public void setTimeOut(int seconds) {
        this.timeOutSeconds = seconds;
    }

    public void setBannerListener(MNGBannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public void setClickListener(MNGClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setInterstitialListener(MNGInterstitialAdListener interstitialListener) {
        this.interstitialListener = interstitialListener;
    }

    public void setInfeedListener(MNGInfeedListener infeedListener) {
        this.infeedListener = infeedListener;
    }

    /**
     * True from a load until its ad has loaded or failed.
     */
    public boolean isBusy() {
        return busy;
    }

    /**
     * Loads a banner of the frame's size in dp. The banner view reaches the banner listener with
     * bannerDidLoad, to be added to the layout; it shows its ad, counts its impression once it is
     * seen and loads a new ad when the reply asks for a refresh.
     */
    public void loadBanner(final MNGFrame frame) {
        final BannerAdView banner = new BannerAdView(context, placementId, new MNGAdSize(frame.getWidth(), frame.getHeight()));
        start(banner);
        banner.setAdListener(new MNGAdListener() {
            @Override
            public void onAdLoaded(MNGAd ad) {
                if (!finish(banner)) {
                    return;
                }
                sendEvent("bannerDidLoad");
                if (bannerListener != null) {
                    int height = banner.getPreferredHeight();
                    bannerListener.bannerDidLoad(banner, height);
                    if (height != 0 && height != frame.getHeight()) {
                        bannerListener.bannerResize(new MNGFrame(frame.getWidth(), height));
                    }
                }
            }

            @Override
            public void onAdClicked(MNGAd ad) {
                onClick("bannerClick");
            }

            @Override
            public void onError(MNGAd ad, Exception exception) {
                if (finish(banner)) {
                    bannerFailed(exception);
                }
            }
        });
        if (timeOutSeconds > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (finish(banner)) {
                        banner.destroy();
                        bannerFailed(new TimeoutException("No banner within " + timeOutSeconds + " s"));
                    }
                }
            }, timeOutSeconds * 1000L);
        }
        banner.loadAd();
    }

    private void bannerFailed(Exception exception) {
        sendEvent("bannerDidFail");
        if (bannerListener != null) {
            bannerListener.bannerDidFail(exception);
        }
    }

    /**
     * Loads a full-screen ad and shows it as soon as it has loaded.
     */
    public void loadInterstitial() {
        final InterstitialAd interstitial = new InterstitialAd(context, placementId);
        start(interstitial);
        interstitial.setAdListener(new MNGInterstitialAdListener() {
            @Override
            public void onAdLoaded(MNGAd ad) {
                if (!finish(interstitial)) {
                    return;
                }
                sendEvent("interstitialDidLoad");
                if (interstitialListener != null) {
                    interstitialListener.onAdLoaded(ad);
                }
                interstitial.showAd();
            }

            @Override
            public void onAdClicked(MNGAd ad) {
                onClick("interstitialClick");
                if (interstitialListener != null) {
                    interstitialListener.onAdClicked(ad);
                }
            }

            @Override
            public void onError(MNGAd ad, Exception exception) {
                if (!finish(interstitial)) {
                    return;
                }
                sendEvent("interstitialDidFail");
                if (interstitialListener != null) {
                    interstitialListener.onError(ad, exception);
                }
            }

            @Override
            public void onInterstitialDisplayed(MNGAd ad) {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialDisplayed(ad);
                }
            }

            @Override
            public void onInterstitialDismissed(MNGAd ad) {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialDismissed(ad);
                }
            }
        });
        interstitial.loadAd();
    }

    /**
     * Loads an infeed ad of the frame's size in dp; the infeed listener gets the ad, a View, to
     * add to the feed.
     */
    public void loadInfeed(MNGFrame frame) {
        final InfeedAdView infeed = new InfeedAdView(context, placementId, frame.getWidth(), frame.getHeight());
        start(infeed);
        infeed.setInfeedListener(new MNGInfeedListener() {
            @Override
            public void onInfeedLoaded(MNGAd ad) {
                if (!finish(infeed)) {
                    return;
                }
                sendEvent("infeedDidLoad");
                if (infeedListener != null) {
                    infeedListener.onInfeedLoaded(ad);
                }
            }

            @Override
            public void onInfeedClicked(MNGAd ad) {
                onClick("infeedClick");
                if (infeedListener != null) {
                    infeedListener.onInfeedClicked(ad);
                }
            }

            @Override
            public void onInfeedFailed(MNGAd ad, Exception exception) {
                if (!finish(infeed)) {
                    return;
                }
                sendEvent("infeedDidFail");
                if (infeedListener != null) {
                    infeedListener.onInfeedFailed(ad, exception);
                }
            }

            @Override
            public void onInfeedError(MNGAd ad, Exception exception) {
                finish(infeed);
                if (infeedListener != null) {
                    infeedListener.onInfeedError(ad, exception);
                }
            }
        });
        infeed.loadAd();
    }

    /**
     * A new load replaces the ad still loading, which is destroyed.
     */
    private void start(MNGAd ad) {
        if (busy && currentAd != null) {
            currentAd.destroy();
        }
        currentAd = ad;
        busy = true;
    }

    /**
     * Ends the load of the ad; false when that load has already ended or was replaced.
     */
    private boolean finish(MNGAd ad) {
        if (!busy || currentAd != ad) {
            return false;
        }
        busy = false;
        return true;
    }

    private void onClick(String event) {
        sendEvent(event);
        if (clickListener != null) {
            clickListener.onAdClicked();
        }
    }

    private void sendEvent(String event) {
        Context application = context.getApplicationContext();
        new EventUploadThread(trackingSender, new TrackingPayload(event, placementId), application).start();
    }
}
