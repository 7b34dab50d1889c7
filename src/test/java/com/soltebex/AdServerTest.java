/*
 * Runs the SDK against a local MockWebServer for Robolectric tests. Before each test, startServer
 * starts the server with a dispatcher that records every request and answers with the body
 * registered by serve for the request's encoded path, or with an empty 200 reply when none is
 * registered. It then points the SDK's dispatcher URL property at the server, registers a default
 * app configuration and builds an activity. Subclasses call initializeSdk first, then build
 * factories whose listeners fill the shared banner, bannerFailure and clicks fields, and wait on
 * them with waitFor, awaitRequest and find. stopServer undoes the static listener and the property
 * after each test.
 */
package com.soltebex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.SolteBexSDKFactoryListener;
import com.soltebex.util.MNGFrame;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The ad servers of the SDK on a MockWebServer: the dispatcher base points at it, each path
 * answers the body put for it (trackers answer empty), and every request is kept.
 */
public abstract class AdServerTest {

    /**
     * Last segment of the configuration path registered in startServer and the id passed to
     * SolteBexFactory.initialize, so the SDK's configuration fetch lands on that registered body.
     */
    protected static final String APP_ID = "test-app";

    protected MockWebServer server;
    /**
     * Appended on the server's dispatcher thread and read on the test thread, hence a
     * copy-on-write list; a test may clear it to wait for a later request on the same path.
     */
    protected final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /**
     * Keyed by encoded path without the query string.
     */
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    protected Application app;
    protected Activity activity;
    /**
     * Set by the listeners installed in bannerFactory; tests poll these through waitFor.
     */
    protected View banner;
    protected Exception bannerFailure;
    protected int clicks;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // The query is left out of the lookup, so an ad request carrying width and height
                // parameters still matches the path given to serveAd; unregistered paths such as
                // tracking pixels get an empty body.
                String body = bodies.get(request.getRequestUrl().encodedPath());
                return body == null ? new MockResponse() : new MockResponse().setBody(body);
            }
        });
        server.start();
        // The base ends in a slash and the configuration is registered at this base followed by
        // APP_ID, which is where the initialization test expects the fetch.
        System.setProperty("soltebex.dispatcher.url", url("/v2.13/"));
        // Default configuration with intervals of 1, one beacon entry and one data entry; a test
        // can replace it by serving the same path again before initializeSdk, since the map keeps
        // the last body put.
        serve("/v2.13/" + APP_ID, "{\"events_interval\":1,\"tracking_interval\":1,"
                + "\"beacons\":[{\"door\":{\"priority\":1,\"adapter\":\"b4s\",\"params\":{\"zone\":\"a\"}}}],"
                + "\"data\":[{\"retency-data\":{\"params\":{\"placementId\":\"p1\"}}}]}");
        app = RuntimeEnvironment.getApplication();
        // The set-up activity is the context for factories and holds the rows that loaded banners
        // are added to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() throws Exception {
        // the factory's listener is static: later tests start the SDK without this one's checks
        SolteBexFactory.setSolteBexSDKFactoryListener(null);
        // Clearing the property and stopping the server keeps this test's port out of the next
        // test.
        System.clearProperty("soltebex.dispatcher.url");
        server.shutdown();
    }

    protected String url(String path) {
        // Absolute URL on the running server, used for the SDK base and for links and trackers
        // written into ad bodies.
        return server.url(path).toString();
    }

    protected void serve(String path, String body) {
        // A later call for the same path replaces the earlier body.
        bodies.put(path, body);
    }

    /**
     * The ad reply for a placement.
     */
    protected void serveAd(String placementId, String json) {
        serve("/v2.13/adrequest-adn/" + placementId, json);
    }

    protected RecordedRequest awaitRequest(String pathPrefix) {
        // The list only grows while the wait runs, so the second lookup returns the earliest
        // matching request.
        waitFor(() -> find(pathPrefix) != null);
        return find(pathPrefix);
    }

    protected RecordedRequest find(String pathPrefix) {
        for (RecordedRequest request : requests) {
            // getPath includes the query string, so the prefix /imp matches /imp?ad=42&pub=pub;
            // the first match in arrival order wins.
            if (request.getPath().startsWith(pathPrefix)) {
                return request;
            }
        }
        // No such request yet; waiting callers keep polling until one arrives.
        return null;
    }

    /**
     * Runs the main looper until the condition holds; background threads go on meanwhile.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten seconds of wall-clock time; fail throws an AssertionError that ends the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs tasks posted to the main looper, such as listener callbacks handed back from
            // background work; without it conditions set by those callbacks would not become true.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the SDK as the app does and waits until it is initialized.
     */
    protected void initializeSdk() {
        // One-element array so the anonymous listener can set a flag that the waiting lambda
        // reads.
        final boolean[] finished = {false};
        // Installed before initialize so that neither callback can be missed; a failure callback
        // fails the test.
        SolteBexFactory.setSolteBexSDKFactoryListener(new SolteBexSDKFactoryListener() {
            @Override
            public void onSolteBexSDKFactoryDidFailInitialization(Exception e) {
                fail("initialization failed: " + e);
            }

            @Override
            public void onSolteBexSDKFactoryDidFinishInitializing() {
                finished[0] = true;
            }

            @Override
            public void onSolteBexSDKFactoryDidResetConfig() {
            }
        });
        SolteBexFactory.initialize(app, APP_ID);
        waitFor(() -> finished[0]);
    }

    /**
     * A factory for the placement's banners, as the app's rows make it; what it reports goes to
     * banner, bannerFailure and clicks.
     */
    protected SolteBexFactory bannerFactory(String placementId) {
        SolteBexFactory factory = new SolteBexFactory(activity);
        factory.setPlacementId(placementId);
        // Each click increments the counter, so tests can wait for an exact count.
        factory.setClickListener(() -> clicks++);
        factory.setBannerListener(new MNGBannerListener() {
            @Override
            public void bannerDidLoad(View view, int height) {
                // The view is only kept; the test attaches it to a layout of its own.
                banner = view;
            }

            @Override
            public void bannerDidFail(Exception e) {
                bannerFailure = e;
            }

            @Override
            public void bannerResize(MNGFrame frame) {
            }
        });
        return factory;
    }

    /**
     * The views of that type in the tree, depth first.
     */
    protected static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root is checked before its children, so a root of the wanted type comes first in the
        // list; for example, a FrameLayout holding one WebView, searched for WebView, yields a
        // one-element list.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
