/*
 * Robolectric tests of the SDK's factory against the server set up by AdServerTest, covering
 * initialization with its tracking upload, banner load with impression and click, no fill, the
 * interstitial shown in its own activity, close-button redraw after a failed image, and infeed
 * load with targeting. Most tests call initializeSdk, register an ad body for a placement with
 * serveAd, load through a SolteBexFactory and then wait on listener results or recorded requests.
 * Uploads are not expected to be sent directly: the SDK must start MNGAnalyticsService, and
 * runStartedService runs that service by hand, after which the upload request reaches the server.
 */
package com.soltebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.soltebex.sdk.MNGAd;
import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGWebView;
import com.soltebex.sdk.container.InfeedAdView;
import com.soltebex.sdk.interstitial.InterstitialAdContainer;
import com.soltebex.sdk.interstitial.MNGInterstitialAdActivity;
import com.soltebex.sdk.listener.MNGInfeedListener;
import com.soltebex.sdk.listener.MNGInterstitialAdListener;
import com.soltebex.sdk.util.DeviceInfo;
import com.soltebex.sdk.view.MNGCloseButton;
import com.soltebex.service.MNGAnalyticsService;
import com.soltebex.util.ConfigStore;
import com.soltebex.util.MNGAdSize;
import com.soltebex.util.MNGFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SolteBexFactoryTest extends AdServerTest {

    /**
     * Interstitial listener callbacks in arrival order, so a test can check that one came and
     * another never did.
     */
    private final List<String> events = new ArrayList<>();

    private String imageAd(String type, int adId) {
        // Content links to /landing and shows /banner.png; the impression URL carries
        // soltebex:adid and soltebex:publisherid placeholders, so imageAd("banner", 42) should
        // lead to the request /imp?ad=42&pub=pub.
        return "{\"type\":\"" + type + "\",\"format\":\"image\",\"adid\":" + adId + ",\"publisherid\":\"pub\","
                + "\"content\":\"<a href='" + url("/landing") + "'><img src='" + url("/banner.png") + "'/></a>\","
                + "\"clicktype\":\"external\",\"impurl\":[\"" + url("/imp") + "?ad=soltebex:adid&pub=soltebex:publisherid\"],"
                + "\"adspaceHeight\":50}";
    }

    /**
     * Runs the analytics service for a start the SDK asked for.
     */
    private void runStartedService() {
        // Robolectric records started services without running them; this takes the oldest
        // recorded start and fails when there is none.
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull("no upload started", service);
        assertEquals(MNGAnalyticsService.class.getName(), service.getComponent().getClassName());
        // Delivers the recorded intent to a freshly created service, which is expected to make the
        // upload request.
        Robolectric.buildService(MNGAnalyticsService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void initializeFetchesTheDispatcherAndUploadsTheAppTracking() throws Exception {
        initializeSdk();

        RecordedRequest fetch = find("/v2.13/" + APP_ID);
        // The configuration fetch must send Expires set to 0 and an android-id header.
        assertEquals("0", fetch.getHeader("Expires"));
        assertNotNull(fetch.getHeader("android-id"));
        assertTrue(SolteBexFactory.isInitialized());
        // A new ConfigStore reads what the SDK saved, so the stored dispatcher text must still
        // hold the data entry.
        ConfigStore store = new ConfigStore(app);
        assertTrue(store.getDispatcher().contains("retency-data"));
        // The beacon entry in the default configuration is expected to mark beacons for
        // initialization.
        assertTrue(MAdvertiseBeaconAdapter.isNeedToInitBeacon());

        // Tracking for the app start is stored first and an upload service is started afterwards;
        // peeking keeps the start recorded for runStartedService.
        waitFor(() -> store.getStoredTrackingData().contains(APP_ID));
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        runStartedService();
        RecordedRequest upload = awaitRequest("/v2.13/event/tracking");
        assertEquals("POST", upload.getMethod());
        // The upload must count one start, and the store is expected to be empty once it has gone
        // out.
        assertTrue(upload.getBody().readUtf8().contains("\"starts\":1"));
        waitFor(() -> store.getStoredTrackingData().isEmpty());
    }

    @Test
    public void aBeaconWithoutParamsStillLetsTheSdkStart() {
        // Replaces the default configuration before initialization reads it, with a beacon whose
        // params object is empty.
        serve("/v2.13/" + APP_ID, "{\"beacons\":[{\"door\":{\"priority\":1,\"adapter\":\"b4s\",\"params\":{}}}]}");
        initializeSdk();
        assertTrue(SolteBexFactory.isInitialized());
    }

    @Test
    public void bannerLoadsShowsCountsItsImpressionAndOpensItsClick() throws Exception {
        initializeSdk();
        serveAd("news", imageAd("banner", 42));
        SolteBexFactory factory = bannerFactory("news");
        FrameLayout row = new FrameLayout(activity);
        activity.setContentView(row);

        factory.loadBanner(MNGAdSize.MNG_DYNAMIC_BANNER);
        // Still busy right after the call returns, so loading goes on after loadBanner; busy again
        // false once the listener holds the banner.
        assertTrue(factory.isBusy());
        waitFor(() -> banner != null);
        assertFalse(factory.isBusy());
        RecordedRequest request = find("/v2.13/adrequest-adn/news");
        // MNG_DYNAMIC_BANNER is expected to go out as a 320 by 50 request.
        assertEquals("320", request.getRequestUrl().queryParameter("width"));
        assertEquals("50", request.getRequestUrl().queryParameter("height"));

        // The banner is attached before the clock is advanced, since the impression is only
        // expected for a view in the layout.
        row.addView(banner);
        MNGWebView webView = findAll(banner, MNGWebView.class).get(0);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(url("/banner.png")));

        // seen twice, 500 ms apart
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The placeholders in the impression URL come back replaced by the ad id and publisher id
        // from the reply.
        RecordedRequest impression = awaitRequest("/imp");
        assertEquals("/imp?ad=42&pub=pub", impression.getPath());

        long now = SystemClock.uptimeMillis();
        // A down and an up touch 50 ms apart come before the navigation; returning true means the
        // web view does not load the landing page itself.
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url("/landing")));
        // The landing page is expected to open from the activity as an ACTION_VIEW intent, and the
        // click listener to run once.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url("/landing"), opened.getDataString());
        waitFor(() -> clicks == 1);

        ConfigStore store = new ConfigStore(app);
        // Both events must be stored before an upload is started, and the uploaded JSON names the
        // event with its placement.
        waitFor(() -> store.getStoredEvents().contains("bannerDidLoad") && store.getStoredEvents().contains("bannerClick"));
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        runStartedService();
        String uploaded = awaitRequest("/v2.13/event/events").getBody().readUtf8();
        assertTrue(uploaded.contains("\"event\":\"bannerDidLoad\",\"placementId\":\"news\""));
        assertTrue(uploaded.contains("bannerClick"));
    }

    @Test
    public void noFillReachesTheBannerListenerAsAFailure() {
        initializeSdk();
        // An error body of nofill must reach the listener as an exception with the message No
        // fill, with no banner and the factory no longer busy.
        serveAd("empty", "{\"error\":\"nofill\"}");
        SolteBexFactory factory = bannerFactory("empty");

        factory.loadBanner(MNGAdSize.MNG_BANNER);
        waitFor(() -> bannerFailure != null);

        assertEquals("No fill", bannerFailure.getMessage());
        assertNull(banner);
        assertFalse(factory.isBusy());
    }

    @Test
    public void interstitialLoadsAndShowsInItsActivityUntilClosed() {
        initializeSdk();
        serveAd("fullscreen", imageAd("interstitial", 9));
        SolteBexFactory factory = new SolteBexFactory(activity);
        factory.setPlacementId("fullscreen");
        factory.setInterstitialListener(new MNGInterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(MNGAd ad) {
                events.add("displayed");
            }

            @Override
            public void onInterstitialDismissed(MNGAd ad) {
                events.add("dismissed");
            }

            @Override
            public void onAdLoaded(MNGAd ad) {
                events.add("loaded");
            }

            @Override
            public void onAdClicked(MNGAd ad) {
            }

            @Override
            public void onError(MNGAd ad, Exception exception) {
                events.add("error");
            }
        });

        factory.loadInterstitial();
        // Display is reported before the test builds the interstitial activity below, and the
        // impression carries ad id 9.
        waitFor(() -> events.contains("displayed"));
        assertEquals("/imp?ad=9&pub=pub", awaitRequest("/imp").getPath());

        // the ad goes to the activity as a parcel, as it would between processes
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MNGInterstitialAdActivity.class.getName(), started.getComponent().getClassName());
        // Writing the intent to a Parcel and reading it back means the ad response extra must
        // survive parceling, not just pass as a live object.
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        // Without this class loader the ad response in the extras could not be unparceled.
        delivered.setExtrasClassLoader(MNGAdResponse.class.getClassLoader());
        MNGInterstitialAdActivity shown = Robolectric.buildActivity(MNGInterstitialAdActivity.class, delivered).setup().get();

        // Searched from the decor view, since the activity builds its own content.
        InterstitialAdContainer container = findAll(shown.getWindow().getDecorView(), InterstitialAdContainer.class).get(0);
        WebView webView = findAll(container, WebView.class).get(0);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(url("/banner.png")));
        // Finishing the activity must report dismissed, and no error may have been reported at any
        // point.
        shown.finish();
        waitFor(() -> events.contains("dismissed"));
        assertFalse(events.contains("error"));
    }

    @Test
    public void aCloseButtonWhoseImageFailsIsDrawnAgain() throws Exception {
        // A socket on a free port that accepts and then closes the connection without a reply
        // makes the close image download fail.
        ServerSocket closeImage = new ServerSocket(0);
        MNGCloseButton button = new MNGCloseButton(activity, "http://localhost:" + closeImage.getLocalPort() + "/close.png");
        activity.setContentView(button);
        shadowOf(Looper.getMainLooper()).idle();
        // The flag is reset after the first layout pass, so only a redraw after the failure can
        // set it again.
        shadowOf(button).clearWasInvalidated();

        // accept blocks until the button's download connects; the connection is then closed with
        // nothing sent.
        closeImage.accept().close();
        closeImage.close();
        waitFor(() -> shadowOf(button).wasInvalidated());
    }

    @Test
    public void infeedLoadsIntoTheFeedAndCountsItsAd() {
        initializeSdk();
        serveAd("feed", imageAd("native", 7));
        SolteBexFactory factory = new SolteBexFactory(activity);
        factory.setPlacementId("feed");
        final MNGAd[] loaded = new MNGAd[1];
        factory.setInfeedListener(new MNGInfeedListener() {
            @Override
            public void onInfeedLoaded(MNGAd ad) {
                loaded[0] = ad;
            }

            @Override
            public void onInfeedClicked(MNGAd ad) {
            }

            @Override
            public void onInfeedFailed(MNGAd ad, Exception exception) {
            }

            @Override
            public void onInfeedError(MNGAd ad, Exception exception) {
            }
        });

        factory.loadInfeed(new MNGFrame(300, 250));
        waitFor(() -> loaded[0] != null);
        // A 300 by 250 infeed request is expected to carry infeed=1.
        assertEquals("1", find("/v2.13/adrequest-adn/feed").getRequestUrl().queryParameter("infeed"));

        FrameLayout feed = new FrameLayout(activity);
        activity.setContentView(feed);
        // The loaded ad is itself the InfeedAdView to place in the feed.
        feed.addView((InfeedAdView) loaded[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("/imp?ad=7&pub=pub", awaitRequest("/imp").getPath());
        // After the impression, the device info's infeed counters hold the ad id 7.
        assertEquals("7", new DeviceInfo(app).getInfeedCounters());

        // loaded again with the caller's targeting, which goes out under its own names
        InfeedAdView infeed = (InfeedAdView) loaded[0];
        infeed.setAge("33");
        infeed.setZip("75001");
        infeed.setKeyWords("radio");
        // Cleared so that awaitRequest finds the reload and not the first request for the
        // placement.
        requests.clear();
        infeed.loadAd();
        // The targeting values are expected in the query in the order age, zip, keywords.
        assertTrue(awaitRequest("/v2.13/adrequest-adn/feed").getPath().contains("&age=33&zip=75001&keywords=radio"));
    }
}
