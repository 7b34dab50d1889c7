/*
 * Robolectric tests of the Obleno ad SDK against a MockWebServer that plays an ad server, a VAST
 * wrapper-to-inline chain, a podcast host that redirects and a metadata endpoint. The request
 * helpers poll the main looper until the handler reports a response or an error. The pod field,
 * read by the dispatcher, turns the inline reply into two ads. tearDown clears the static proxy
 * host and the proxy properties.
 */
package com.obleno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obleno.sdk.adbreak.AdBreakData;
import com.obleno.sdk.adbreak.controller.AdBreakController;
import com.obleno.sdk.core.AdEventDispatcher;
import com.obleno.sdk.csapi.AdRequestParameters;
import com.obleno.sdk.csapi.AdResponse;
import com.obleno.sdk.csapi.PrebuiltAdRequestParameters;
import com.obleno.sdk.csapi.ProxySettings;
import com.obleno.sdk.csapi.VastAdResponse;
import com.obleno.sdk.csapi.adinfo.vast.ads.companion.CompanionAd;
import com.obleno.sdk.csapi.handlers.AdRequestHandlerInterface;
import com.obleno.sdk.csapi.request.CompleteTask;
import com.obleno.sdk.csapi.request.DelayedTask;
import com.obleno.sdk.csapi.request.FirstQuartileTask;
import com.obleno.sdk.csapi.request.ImpressionTask;
import com.obleno.sdk.csapi.request.MidpointTask;
import com.obleno.sdk.csapi.request.PodcastAdLoader;
import com.obleno.sdk.csapi.request.ThirdQuartileTask;
import com.obleno.sdk.csapi.tracking.AdTracker;
import com.obleno.sdk.podcast.PodcastManagerImpl;
import com.obleno.sdk.podcast.PodcastUrlListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OblenoSdkTest {

	/**
	 * Tracking paths the playback tests expect; the prebuilt test also expects creativeview, and
	 * the podcast test takes these six in this order.
	 */
	private static final String[] PIXELS = {"impression", "start", "firstquartile", "midpoint", "thirdquartile", "complete"};

	private MockWebServer server;
	private String base;
	/** whether the wrapper's ad reply is a pod of two ads */
	private boolean pod;

	@Before
	public void setUp() throws Exception {
		server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				// The request line reads "METHOD target VERSION". Through the proxy the target is
				// a full URL, which is why the ad request is matched by its absolute address.
				String path = request.getRequestLine().split(" ")[1];
				if (path.startsWith("http://ads.obleno.com/vast/4.0/request/1234?")) {
					return xml(wrapperVast());
				} else if (path.endsWith("/inline")) {
					// For a pod, the first document's closing tag and the second's opening tag are
					// cut, so one VAST holds two Ad elements. The second ad's pixels lie under
					// base + "/second".
					return xml(pod ? inlineVast(base, 0, 30).replace("</VAST>", "") + inlineVast(base + "/second", 0, 30).replace("<VAST version=\"3.0\">", "") : inlineVast(base, 0, 30));
				} else if (path.startsWith("/podcast/ep.mp3")) {
					// The redirect's Location carries the session ID that the decorated URL and
					// the metadata request must hold.
					return new MockResponse().setResponseCode(302).setHeader("Location", base + "/media/ep.mp3?listeningSessionID=s1");
				} else if (path.startsWith("/metadata?")) {
					// One ad at position 1 lasting 1 second, so the break starts and ends quickly.
					return xml(inlineVast(base, 1, 1));
				}
				// Tracking pixels and any other path get an empty 200.
				return new MockResponse();
			}
		});
		server.start();
		// server.url("") ends in a slash; stripping it keeps base + "/path" from doubling it.
		base = server.url("").toString().replaceAll("/$", "");
	}

	@After
	public void tearDown() throws Exception {
		// Static proxy state would otherwise route the next test's requests through this test's
		// server.
		ProxySettings.host = null;
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.shutdown();
	}

	@Test
	public void adRequestFromParametersGoesThroughTheProxyAndMergesTheWrapper() throws Exception {
		VastAdResponse response = (VastAdResponse) request(zoneRequest());

		// takeRequest blocks for the next request, in arrival order: first the zone request, with
		// the referrer URL-encoded.
		String adRequest = server.takeRequest().getRequestLine();
		assertTrue(adRequest, adRequest.startsWith("GET http://ads.obleno.com/vast/4.0/request/1234?"));
		assertTrue(adRequest, adRequest.contains("aw_0_1st.referrer=http%3A%2F%2Fdefjay.example%2F&"));
		// The second request is the wrapper's VASTAdTagURI, also sent through the proxy.
		assertEquals("GET http://ads.obleno.com/inline HTTP/1.1", server.takeRequest().getRequestLine());
		assertEquals(base + "/media/spot.mp3", response.mediaFile);
		assertEquals(30, response.duration);
		assertEquals("Obl", response.adSystem);
		assertEquals("Spot", response.adTitle);
		// Merged lists hold the wrapper's trackers first, then the inline ad's.
		assertEquals(Arrays.asList("http://ads.obleno.com/t/wrapper-impression", base + "/t/impression"),
				urls(response.ad.trackingInfo.impressionTrackers));
		assertEquals(Arrays.asList("http://ads.obleno.com/t/wrapper-start", base + "/t/start"),
				urls((ArrayList<AdTracker>) response.ad.trackingInfo.trackingEvents.get("start")));
	}

	@Test
	public void eachAdOfAPodBehindTheWrapperKeepsItsOwnTrackers() throws Exception {
		// With two ads, the first ad's start trackers must still exclude base + "/second/t/start".
		pod = true;
		VastAdResponse response = (VastAdResponse) request(zoneRequest());

		assertEquals(Arrays.asList("http://ads.obleno.com/t/wrapper-start", base + "/t/start"),
				urls((ArrayList<AdTracker>) response.ad.trackingInfo.trackingEvents.get("start")));
	}

	@Test
	public void prebuiltUrlAdIsTrackedAlongItsPlayback() throws Exception {
		final List<OblenoAdEvent.AdEventType> events = new ArrayList<>();
		PodcastAdLoader loader = new PodcastAdLoader(RuntimeEnvironment.getApplication(), new AdEventDispatcher() {
			@Override
			public void onAdEventType(OblenoAdEvent.AdEventType eventType) {
				events.add(eventType);
			}
		});
		PrebuiltAdRequestParameters parameters = new PrebuiltAdRequestParameters();
		parameters.prebuiltUrl = base + "/inline";
		AdResponse response = request(loader, parameters);
		// The prebuilt URL goes to the server directly, so only the path is recorded.
		assertEquals("/inline", server.takeRequest().getPath());

		// pendingTasks is static, so it is cleared of tasks from earlier work. Delays of 0, 7500,
		// 15000, 22500 and 30000 ms put the tasks at the start and quarters of the 30-second ad.
		PodcastAdLoader.pendingTasks.clear();
		PodcastAdLoader.pendingTasks.add(new DelayedTask(new ImpressionTask(loader, loader, response), 0));
		PodcastAdLoader.pendingTasks.add(new DelayedTask(new FirstQuartileTask(loader, loader, response), 7500));
		PodcastAdLoader.pendingTasks.add(new DelayedTask(new MidpointTask(loader, loader, response), 15000));
		PodcastAdLoader.pendingTasks.add(new DelayedTask(new ThirdQuartileTask(loader, loader, response), 22500));
		PodcastAdLoader.pendingTasks.add(new DelayedTask(new CompleteTask(loader, loader, response), 30000));
		loader.resume();
		// 31 seconds of looper time run every delayed task, the last one at 30 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

		HashSet<String> pixels = new HashSet<>();
		// PIXELS.length + 1 = 7 requests: the six pixels plus creativeview. A set makes the check
		// independent of arrival order.
		for (int i = 0; i < PIXELS.length + 1; i++) {
			pixels.add(server.takeRequest(5, TimeUnit.SECONDS).getPath());
		}
		HashSet<String> expected = new HashSet<>(Collections.singleton("/t/creativeview"));
		for (String pixel : PIXELS) {
			expected.add("/t/" + pixel);
		}
		assertEquals(expected, pixels);
		// Five tasks give six events, in this exact order.
		assertEquals(Arrays.asList(OblenoAdEvent.AdEventType.IMPRESSION, OblenoAdEvent.AdEventType.STARTED,
				OblenoAdEvent.AdEventType.FIRST_QUARTILE, OblenoAdEvent.AdEventType.MIDPOINT,
				OblenoAdEvent.AdEventType.THIRD_QUARTILE, OblenoAdEvent.AdEventType.COMPLETED), events);
		// Each task leaves the list once it has run.
		assertTrue(PodcastAdLoader.pendingTasks.isEmpty());
	}

	@Test
	public void podcastUrlIsDecoratedAndItsAdBreakTracked() throws Exception {
		// Synchronized because the latch is awaited on the test thread while events may come from
		// another one.
		final List<OblenoAdEvent.AdEventType> events = Collections.synchronizedList(new ArrayList<OblenoAdEvent.AdEventType>());
		final CountDownLatch breakEnded = new CountDownLatch(1);
		// A one-element array lets the anonymous controller record a value.
		final boolean[] deactivated = {false};
		PodcastManagerImpl manager = new PodcastManagerImpl(RuntimeEnvironment.getApplication(), new AdBreakController() {
			@Override
			public void setCurrentAd(AdBreakData ad, CompanionAd companion) {
			}

			@Override
			public void setActive(boolean active) {
				deactivated[0] = !active;
			}
		}, new OblenoAdEvent.AdEventListener() {
			@Override
			public void onAdEvent(OblenoAdEvent event) {
				events.add(event.type);
				if (event.type == OblenoAdEvent.AdEventType.AD_BREAK_ENDED) {
					breakEnded.countDown();
				}
			}
		});
		final String[] location = {null};
		manager.decoratePodcastURL(base + "/podcast/ep.mp3", new PodcastUrlListener() {
			@Override
			public void onResult(String url) {
				location[0] = url;
			}

			@Override
			public void onError(String message) {
				location[0] = "error " + message;
			}
		});
		// Up to 500 rounds of 10 ms, about 5 s, idling the main looper so posted callbacks run.
		for (int i = 0; i < 500 && location[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(base + "/media/ep.mp3?listeningSessionID=s1", location[0]);
		// The SDK adds reporting=true to the podcast request.
		assertEquals("/podcast/ep.mp3?reporting=true", server.takeRequest().getPath());

		// Playing the decorated URL fetches /metadata with the session ID, and its ad drives the
		// break.
		manager.onStartPlayingPodcast(location[0]);

		assertTrue(breakEnded.await(10, TimeUnit.SECONDS));
		assertEquals(Arrays.asList(OblenoAdEvent.AdEventType.AD_BREAK_STARTED, OblenoAdEvent.AdEventType.IMPRESSION,
				OblenoAdEvent.AdEventType.STARTED, OblenoAdEvent.AdEventType.FIRST_QUARTILE, OblenoAdEvent.AdEventType.MIDPOINT,
				OblenoAdEvent.AdEventType.THIRD_QUARTILE, OblenoAdEvent.AdEventType.COMPLETED,
				OblenoAdEvent.AdEventType.AD_BREAK_ENDED), events);
		assertTrue(deactivated[0]);
		// The metadata request carries the session ID taken from the redirect.
		assertEquals("/metadata?reporting=true&listeningSessionID=s1", server.takeRequest().getPath());
		// Here the pixels are checked in order, each within 5 s.
		for (String pixel : PIXELS) {
			assertEquals("/t/" + pixel, server.takeRequest(5, TimeUnit.SECONDS).getPath());
		}
	}

	@Test
	public void adBreakWithoutAMidpointTrackerStillEnds() throws Exception {
		final CountDownLatch breakEnded = new CountDownLatch(1);
		PodcastManagerImpl manager = new PodcastManagerImpl(RuntimeEnvironment.getApplication(), new AdBreakController() {
			@Override
			public void setCurrentAd(AdBreakData ad, CompanionAd companion) {
			}

			@Override
			public void setActive(boolean active) {
			}
		}, new OblenoAdEvent.AdEventListener() {
			@Override
			public void onAdEvent(OblenoAdEvent event) {
				if (event.type == OblenoAdEvent.AdEventType.AD_BREAK_ENDED) {
					breakEnded.countDown();
				}
			}
		});
		// The break is read from the file that getCachePath names for the podcast path. That VAST
		// lacks any midpoint Tracking element.
		Files.write(Paths.get(PodcastManagerImpl.getCachePath("/podcasts/ep.mp3")), inlineVast(base, 1, 1)
				.replaceAll("<Tracking event=\"midpoint\">[^<]*</Tracking>", "").getBytes(StandardCharsets.UTF_8));

		manager.onStartPlayingPodcast("file:///podcasts/ep.mp3");

		assertTrue(breakEnded.await(10, TimeUnit.SECONDS));
	}

	/**
	 * The SDK started with the server as its proxy, and a request for zone 1234.
	 */
	private AdRequestParameters zoneRequest() {
		// With the proxy set to the mock server, requests to absolute ads.obleno.com URLs reach
		// this server.
		OblenoSDK.init(RuntimeEnvironment.getApplication());
		OblenoSDK.getAdsLoader().setProxy("localhost", server.getPort());
		AdRequestParameters parameters = new AdRequestParameters();
		parameters.referrer = "http://defjay.example/";
		parameters.zoneId = "1234";
		return parameters;
	}

	private AdResponse request(AdRequestParameters parameters) throws InterruptedException {
		return request((PodcastAdLoader) OblenoSDK.getAdsLoader(), parameters);
	}

	private static AdResponse request(PodcastAdLoader loader, AdRequestParameters parameters) throws InterruptedException {
		// Holds either the AdResponse or the OblenoSDKError, whichever callback fires first.
		final Object[] result = {null};
		loader.requestAd(parameters, new AdRequestHandlerInterface() {
			@Override
			public void onResponseReady(AdResponse response) {
				result[0] = response;
			}

			@Override
			public void onResponseError(OblenoSDKError error) {
				result[0] = error;
			}
		});
		for (int i = 0; i < 500 && result[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull(result[0]);
		// An SDK error fails the test with the SDK's own message.
		if (result[0] instanceof OblenoSDKError) {
			throw new AssertionError(((OblenoSDKError) result[0]).getMessage());
		}
		return (AdResponse) result[0];
	}

	private static List<String> urls(ArrayList<AdTracker> trackers) {
		List<String> urls = new ArrayList<>();
		for (AdTracker tracker : trackers) {
			urls.add(tracker.getUrl());
		}
		return urls;
	}

	private static MockResponse xml(String body) {
		return new MockResponse().setHeader("Content-Type", "text/xml").setBody(body);
	}

	private static String wrapperVast() {
		return "<VAST version=\"3.0\"><Ad id=\"w1\"><Wrapper><AdSystem>Wrap</AdSystem>"
				+ "<VASTAdTagURI>http://ads.obleno.com/inline</VASTAdTagURI>"
				+ "<Impression>http://ads.obleno.com/t/wrapper-impression</Impression>"
				+ "<Creatives><Creative><Linear><TrackingEvents>"
				+ "<Tracking event=\"start\">http://ads.obleno.com/t/wrapper-start</Tracking>"
				+ "</TrackingEvents></Linear></Creative></Creatives></Wrapper></Ad></VAST>";
	}

	/**
	 * An audio ad at position seconds into a podcast, with one tracking pixel per event.
	 */
	private static String inlineVast(String base, int position, int seconds) {
		// A creativeView pixel plus one per event; lowercasing turns "firstQuartile" into
		// "/t/firstquartile", matching PIXELS.
		StringBuilder tracking = new StringBuilder("<Tracking event=\"creativeView\">" + base + "/t/creativeview</Tracking>");
		for (String event : new String[] {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
			tracking.append("<Tracking event=\"").append(event).append("\">").append(base).append("/t/")
					.append(event.toLowerCase()).append("</Tracking>");
		}
		return "<VAST version=\"3.0\"><Ad id=\"a1\"><InLine><AdSystem>Obl</AdSystem><AdTitle>Spot</AdTitle>"
				+ "<Impression><![CDATA[" + base + "/t/impression]]></Impression>"
				+ "<Creatives><Creative sequence=\"1\"><Linear><Duration>00:00:" + String.format("%02d", seconds) + "</Duration>"
				+ "<TrackingEvents>" + tracking + "</TrackingEvents>"
				+ "<VideoClicks><ClickThrough>http://advertiser.example/</ClickThrough></VideoClicks>"
				+ "<MediaFiles><MediaFile type=\"audio/mpeg\">" + base + "/media/spot.mp3</MediaFile></MediaFiles>"
				+ "</Linear></Creative></Creatives>"
				+ "<Extensions><Extension type=\"position\">" + position + "</Extension></Extensions></InLine></Ad></VAST>";
	}
}
