/*
 * Robolectric tests of VAST video, MRAID and VPAID creatives loaded as banners through the
 * factory, served by AdServerTest's server. Each test registers its creative with serve or
 * serveVastAd; loadBanner then initializes the SDK, loads the placement and attaches the banner to
 * a fresh row. The WebView shadow named in the Config records every URL and script the SDK hands
 * to a web view in a static list that is cleared before each test, and sent searches it by
 * substring. Tests drive the pages by calling the web view clients directly with page-finished
 * events and custom-scheme URLs, then check recorded scripts, started intents and tracker
 * requests.
 */
package com.soltebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.soltebex.sdk.MNGVideoPlayerActivity;
import com.soltebex.sdk.mraid.MNGMraidView;
import com.soltebex.sdk.mraid.MraidWebView;
import com.soltebex.sdk.vast.MNGVastWebView;
import com.soltebex.sdk.view.MNGCloseableContainer;
import com.soltebex.sdk.vpaid.VpaidWebView;
import com.soltebex.util.MNGAdSize;
import com.soltebex.util.MNGFrame;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * VAST video, MRAID and VPAID banners from the ad server, shown through the factory. Web views run
 * no script here: page loads and the creatives' calls are played to their clients, and the
 * scripts the SDK sends to the pages are recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = VideoAndRichMediaTest.ScriptRecordingWebView.class)
public class VideoAndRichMediaTest extends AdServerTest {

    /**
     * Replaces the standard WebView shadow for the tests in this class; each override records the
     * argument and then calls the base shadow, so getLastLoadDataWithBaseURL and the other
     * recorded state still work.
     */
    @Implements(WebView.class)
    public static class ScriptRecordingWebView extends ShadowWebView {
        /**
         * Static so that sent can read it without a shadow instance; copy-on-write so it can be
         * read while scripts are added.
         */
        static final List<String> scripts = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // javascript: URLs given to loadUrl are recorded as sent scripts too.
            scripts.add(url);
            super.loadUrl(url);
        }

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    @Before
    public void clearScripts() {
        // The list is static and outlives each test, so every test starts with it empty.
        ScriptRecordingWebView.scripts.clear();
    }

    private String vast(String adBody) {
        // A VAST 3.0 document holding a single Ad with the given body.
        return "<VAST version=\"3.0\"><Ad id=\"1\">" + adBody + "</Ad></VAST>";
    }

    private String tracking(String event, String path) {
        // The tracker URL is a path on the test server, so firing it shows up among the recorded
        // requests.
        return "<Tracking event=\"" + event + "\"><![CDATA[" + url(path) + "]]></Tracking>";
    }

    private void serveVastAd(String placementId, String vast) throws Exception {
        // The VAST XML is the content of a banner reply of format vast, with muted audio and
        // autoplay set to 1.
        serveAd(placementId, new JSONObject().put("type", "banner").put("format", "vast").put("content", vast)
                .put("videosettings", new JSONObject().put("audio", "muted").put("autoplay", 1)).toString());
    }

    /**
     * Loads the placement's banner through the factory into the activity, as the app's rows do.
     */
    private void loadBanner(String placementId, MNGFrame frame) {
        initializeSdk();
        SolteBexFactory factory = bannerFactory(placementId);
        factory.loadBanner(frame);
        // Waits for either outcome so a no-fill test can go on to check bannerFailure; only a
        // loaded banner is attached and the looper idled, letting its attach and layout work run.
        waitFor(() -> banner != null || bannerFailure != null);
        if (banner != null) {
            FrameLayout row = new FrameLayout(activity);
            activity.setContentView(row);
            row.addView(banner);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private boolean sent(String script) {
        // Substring match over everything recorded so far, in any order.
        for (String sentScript : ScriptRecordingWebView.scripts) {
            if (sentScript.contains(script)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void vastWrapperIsFollowedAndItsVideoPlaysWithTrackersAndEndCard() throws Exception {
        // Inline ad with a ten-second linear creative carrying quartile, complete and 5-second
        // progress trackers, one MP4 file, and a companion image with its own creativeView
        // tracker.
        serve("/vast/inline.xml", vast("<InLine>"
                + "<Impression><![CDATA[" + url("/track/impression") + "]]></Impression>"
                + "<Error><![CDATA[" + url("/track/error") + "]]></Error><Creatives>"
                + "<Creative><Linear><Duration>00:00:10</Duration><TrackingEvents>"
                + tracking("start", "/track/start") + tracking("firstQuartile", "/track/firstQuartile")
                + tracking("midpoint", "/track/midpoint") + tracking("thirdQuartile", "/track/thirdQuartile")
                + tracking("complete", "/track/complete")
                + "<Tracking event=\"progress\" offset=\"00:00:05\"><![CDATA[" + url("/track/progress5") + "]]></Tracking>"
                + "</TrackingEvents><MediaFiles>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"320\" height=\"240\"><![CDATA["
                + url("/media/clip.mp4") + "]]></MediaFile></MediaFiles></Linear></Creative>"
                + "<Creative><CompanionAds><Companion width=\"300\" height=\"250\">"
                + "<StaticResource creativeType=\"image/png\"><![CDATA[" + url("/companion.png") + "]]></StaticResource>"
                + "<TrackingEvents>" + tracking("creativeView", "/track/creativeView") + "</TrackingEvents>"
                + "</Companion></CompanionAds></Creative></Creatives></InLine>"));
        // The wrapper points at the inline document and adds its own impression and firstQuartile
        // trackers, which must fire alongside the inline ones.
        serveVastAd("video", vast("<Wrapper><VASTAdTagURI><![CDATA[" + url("/vast/inline.xml") + "]]></VASTAdTagURI>"
                + "<Impression><![CDATA[" + url("/track/wrapper-impression") + "]]></Impression><Creatives>"
                + "<Creative><Linear><TrackingEvents>" + tracking("firstQuartile", "/track/wrapper-firstQuartile")
                + "</TrackingEvents></Linear></Creative></Creatives></Wrapper>"));
        // Gives the clip a 10000 ms duration and no preparation delay in Robolectric's media
        // player, so playback advances with the looper clock.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url("/media/clip.mp4")), new ShadowMediaPlayer.MediaInfo(10000, 0));

        loadBanner("video", new MNGFrame(300, 250));
        // A VAST placement request is expected to carry vast=1.
        assertEquals("1", find("/v2.13/adrequest-adn/video").getRequestUrl().queryParameter("vast"));
        MNGVastWebView endCard = findAll(banner, MNGVastWebView.class).get(0);
        // The end card's page is reported finished, yet it must stay hidden while the video has
        // not ended.
        shadowOf(endCard).getWebViewClient().onPageFinished(endCard, null);
        assertEquals(View.GONE, endCard.getVisibility());

        // Eleven one-second steps pass the ten-second duration, so every quartile, the progress
        // offset and complete are reached.
        for (int second = 0; second < 11; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Each tracker from both documents must be requested; their order is not checked.
        for (String tracker : new String[]{"/track/wrapper-impression", "/track/impression", "/track/start",
                "/track/firstQuartile", "/track/wrapper-firstQuartile", "/track/midpoint", "/track/progress5",
                "/track/thirdQuartile", "/track/complete", "/track/creativeView"}) {
            awaitRequest(tracker);
        }
        // After completion the end card shows, and no error tracker was called.
        assertEquals(View.VISIBLE, endCard.getVisibility());
        assertNull(find("/track/error"));
    }

    @Test
    public void wrapperWithoutAdsFiresItsErrorTrackerWithNoAdsCode() throws Exception {
        // A VAST document with no Ad at all behind the wrapper.
        serve("/vast/empty.xml", "<VAST version=\"3.0\"/>");
        // The wrapper's error URL carries the [ERRORCODE] macro, which the test expects to come
        // back as 303 for this no-ads case.
        serveVastAd("novideo", vast("<Wrapper><VASTAdTagURI><![CDATA[" + url("/vast/empty.xml") + "]]></VASTAdTagURI>"
                + "<Error><![CDATA[" + url("/track/wrapper-error") + "?code=[ERRORCODE]]]></Error></Wrapper>"));

        loadBanner("novideo", new MNGFrame(300, 250));

        // The empty result reaches the banner listener as a No fill failure.
        assertEquals("No fill", bannerFailure.getMessage());
        assertEquals("/track/wrapper-error?code=303", awaitRequest("/track/wrapper-error").getPath());
    }

    @Test
    public void mraidCommandsReachNativeAndTheStateGoesBackToThePage() throws Exception {
        // An HTML reply flagged mraid; the page loaded into the web view must contain the injected
        // bridge.
        serveAd("rich", new JSONObject().put("type", "banner").put("format", "html").put("mraid", true)
                .put("content", "<html><head></head><body>rich</body></html>").toString());
        // Body for the storePicture download later in the test.
        serve("/picture.png", "png");
        loadBanner("rich", MNGAdSize.MNG_BANNER);
        MNGMraidView mraidView = findAll(banner, MNGMraidView.class).get(0);
        MraidWebView web = findAll(mraidView, MraidWebView.class).get(0);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("window.mraidbridge"));
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Page finished must send placement type inline, state default and the ready event.
        client.onPageFinished(web, null);
        assertTrue(sent("mraidbridge.setPlacementType(\"inline\")"));
        assertTrue(sent("mraidbridge.setState(\"default\")"));
        assertTrue(sent("mraidbridge.notifyReadyEvent()"));

        // a command that needs the user's tap is refused without one
        assertTrue(client.shouldOverrideUrlLoading(web, "mraid://open?url=" + url("/landing")));
        assertTrue(sent("notifyErrorEvent(\"open\""));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // onUserClick records a tap, after which the same open command starts an activity for the
        // landing URL.
        web.onUserClick();
        client.shouldOverrideUrlLoading(web, "mraid://open?url=" + url("/landing"));
        assertEquals(url("/landing"), shadowOf(activity).getNextStartedActivity().getDataString());

        // With these orientation properties set, the expand that follows must lock the activity to
        // portrait, and close must restore unspecified.
        client.shouldOverrideUrlLoading(web, "mraid://setOrientationProperties?allowOrientationChange=false&forceOrientation=none");
        web.onUserClick();
        client.shouldOverrideUrlLoading(web, "mraid://expand");
        assertTrue(sent("mraidbridge.setState(\"expanded\")"));
        // Expanding moves the web view into a closeable container; closing must put it back into
        // the MRAID view.
        assertTrue(web.getParent() instanceof MNGCloseableContainer);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Cleared so that the default state found next comes from this close and not from the page
        // load.
        ScriptRecordingWebView.scripts.clear();
        client.shouldOverrideUrlLoading(web, "mraid://close");
        assertTrue(sent("mraidbridge.setState(\"default\")"));
        assertEquals(mraidView, web.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        web.onUserClick();
        // Resize to 300 by 100 with a custom close position; close from resized returns the web
        // view to its MRAID view.
        client.shouldOverrideUrlLoading(web, "mraid://resize?width=300&height=100&offsetX=0&offsetY=0"
                + "&customClosePosition=top-left&allowOffscreen=true");
        assertTrue(sent("mraidbridge.setState(\"resized\")"));
        client.shouldOverrideUrlLoading(web, "mraid://close");
        assertEquals(mraidView, web.getParent());

        Intent insert = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event");
        // Registering a resolver for the insert intent lets the SDK find an app to receive the
        // calendar event.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(insert, new ResolveInfo());
        web.onUserClick();
        // The description is expected to become the title, and weekly on days 1 and 3 to become
        // the rule FREQ=WEEKLY;BYDAY=MO,WE;.
        client.shouldOverrideUrlLoading(web, "mraid://createCalendarEvent?description=Live%20show"
                + "&start=2026-12-24T20%3A00%3A00%2B0100&frequency=weekly&daysInWeek=1%2C3");
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Live show", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("FREQ=WEEKLY;BYDAY=MO,WE;", event.getStringExtra(CalendarContract.Events.RRULE));

        web.onUserClick();
        // playVideo must start the SDK's video player activity with the URL in the video_url
        // extra.
        client.shouldOverrideUrlLoading(web, "mraid://playVideo?url=" + url("/media/clip.mp4"));
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(MNGVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(url("/media/clip.mp4"), video.getStringExtra("video_url"));

        // Storage permission and mounted external storage let storePicture ask for confirmation;
        // accepting the dialog downloads the picture from the server.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        web.onUserClick();
        client.shouldOverrideUrlLoading(web, "mraid://storePicture?url=" + url("/picture.png"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitRequest("/picture.png");

        // Close from the default state hides the view, makes the MRAID view invisible and reports
        // the close as complete to the page.
        client.shouldOverrideUrlLoading(web, "mraid://close");
        assertTrue(sent("mraidbridge.setState(\"hidden\")"));
        assertEquals(View.INVISIBLE, mraidView.getVisibility());
        assertTrue(sent("window.mraidbridge.nativeCallComplete(\"close\")"));
        // The tapped commands above must have reached the factory's click listener at least five
        // times.
        assertTrue(clicks >= 5);
    }

    @Test
    public void vpaidCreativeStartsOnlyAfterItHasLoaded() throws Exception {
        // Inline ad whose only media file is a JavaScript VPAID creative, with impression and
        // complete trackers.
        serveVastAd("vpaid", vast("<InLine><Impression><![CDATA[" + url("/track/vpaid-impression") + "]]></Impression>"
                + "<Creatives><Creative><Linear><Duration>00:00:15</Duration><TrackingEvents>"
                + tracking("complete", "/track/vpaid-complete") + "</TrackingEvents><MediaFiles>"
                + "<MediaFile type=\"application/javascript\" apiFramework=\"VPAID\" width=\"300\" height=\"250\"><![CDATA["
                + url("/vpaid.js") + "]]></MediaFile></MediaFiles></Linear></Creative></Creatives></InLine>"));

        loadBanner("vpaid", new MNGFrame(300, 250));
        VpaidWebView web = findAll(banner, VpaidWebView.class).get(0);
        // The page is loaded with a script tag pointing at the creative's URL.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("src=\"" + url("/vpaid.js") + "\""));

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, null);
        assertTrue(sent("subscribe(function(){var f=document.createElement('iframe');f.style.display='none';f.src='vpaid://AdLoaded';document.body.appendChild(f);},'AdLoaded')"));
        assertTrue(sent("window.getVPAIDAd().initAd()"));
        assertFalse(sent("window.getVPAIDAd().startAd()"));

        // Playing that navigation back to the client, which consumes it, must trigger startAd.
        assertTrue(client.shouldOverrideUrlLoading(web, "vpaid://AdLoaded"));
        assertTrue(sent("window.getVPAIDAd().startAd()"));
        // The impression and video-complete events must fire the matching VAST trackers.
        client.shouldOverrideUrlLoading(web, "vpaid://AdImpression");
        client.shouldOverrideUrlLoading(web, "vpaid://AdVideoComplete");
        awaitRequest("/track/vpaid-impression");
        awaitRequest("/track/vpaid-complete");
    }
}
