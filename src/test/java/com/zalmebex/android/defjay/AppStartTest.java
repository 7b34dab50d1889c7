/*
 * Runs the app under Robolectric against a MockWebServer that serves sample files, then drives
 * MainActivity through a launch, push messages, deep links, consent and the back key. The
 * dispatcher works from shared static state: it records POST bodies in a queue, answers one named
 * icon path with 404 and counts those requests, answers other /img/ paths with a PNG, and maps
 * every other path to a file under the samples directory. setUp empties the push listener list and
 * points the data manager at the server. start builds each activity, keeps its controller for
 * tearDown, and waits until its tab icons have loaded.
 */
package com.zalmebex.android.defjay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.pelrivo.android.library.play_services.fcm.KonsoleFirebaseMessagingService;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.fcm.FcmIntentService;
import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.android.paloma.library.radio.view.RadioFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The app's start through the manifest's Application and MainActivity, with the replacement
 * server's samples (stubs/server/data) served by a MockWebServer: the tabs, push messages, deep
 * links, the tracking dialog and the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** a 1x1 PNG, every tab icon */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
	/**
	 * This path is relative to the working directory, so the tests must run from the project root.
	 */
	private static final Path SAMPLES = Paths.get("stubs/server/data");

	private static MockWebServer server;
	/**
	 * Filled on the server's threads and read by the tests, so it needs a thread-safe blocking
	 * queue; setUp empties it before each test.
	 */
	private static final BlockingQueue<String> posts = new LinkedBlockingQueue<String>();
	/** a tab icon that the server answers with 404 while a test names it, and how often it was asked for */
	private static volatile String missingIcon;
	/**
	 * setUp resets missingIcon but not this counter, so the count builds up over the whole class
	 * run.
	 */
	private static final AtomicInteger missingIconRequests = new AtomicInteger();
	private Application app;
	/**
	 * Each test gets a new instance, so this list holds only the activities that the current test
	 * started.
	 */
	private final List<ActivityController<MainActivity>> started = new ArrayList<ActivityController<MainActivity>>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = new MockWebServer();
		// The checks run in order, and POSTs come first. The missing-icon check must come before
		// the /img/ check, or the named icon would get the PNG instead of a 404.
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				String path = request.getRequestUrl().encodedPath();
				if ("POST".equals(request.getMethod())) {
					// Stored as path and form body joined by "?", such as
					// "/push?pushkey=token-1&devkey=...", so a test can match the endpoint and its
					// parameters in one string.
					posts.add(path + "?" + request.getBody().readUtf8());
					return new MockResponse();
				}
				if (path.equals(missingIcon)) {
					missingIconRequests.incrementAndGet();
					return new MockResponse().setResponseCode(404);
				}
				if (path.startsWith("/img/")) {
					return new MockResponse().setBody(new okio.Buffer().write(PNG));
				}
				// For example, /backend/get/?typ=tabconfig&subtyp= maps to backend/tabconfig.json,
				// and subtyp=x maps to backend/tabconfig_x.json. Any other path just loses its
				// leading slash, so /web/privacy.html maps to web/privacy.html. If the subtyp
				// parameter is absent, queryParameter returns null and the name gets "_null".
				String sample = "/backend/get/".equals(path) ? "backend/" + request.getRequestUrl().queryParameter("typ")
						+ ("".equals(request.getRequestUrl().queryParameter("subtyp")) ? "" : "_" + request.getRequestUrl().queryParameter("subtyp")) + ".json"
						: path.substring(1);
				try {
					// Each sample's links to localhost:8089 are rewritten to this server's base
					// URL without the trailing slash, so the app's follow-up requests come back to
					// this dispatcher.
					return new MockResponse().setBody(new String(Files.readAllBytes(SAMPLES.resolve(sample)), StandardCharsets.UTF_8)
							.replace("http://localhost:8089", server.url("").toString().replaceAll("/$", "")));
				} catch (Exception e) {
					// A sample file that is missing or can't be read becomes a 404, as the named
					// icon does.
					return new MockResponse().setResponseCode(404);
				}
			}
		});
		// The server must be started before the property below can be set, because server.url
		// needs the port it was given.
		server.start();
		// the ad SDK's dispatcher, which the Application starts
		System.setProperty("soltebex.dispatcher.url", server.url("/v2.13/").toString());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// Clearing the property stops later test classes in the same JVM from inheriting this
		// server's address.
		System.clearProperty("soltebex.dispatcher.url");
		server.shutdown();
	}

	@Before
	public void setUp() throws Exception {
		// activities that other tests left resumed would still hear the push messages
		Field listeners = KonsoleFirebaseMessagingService.class.getDeclaredField("listeners");
		// setAccessible lets reflection read the static field whatever its declared access.
		listeners.setAccessible(true);
		((List<?>) listeners.get(null)).clear();
		app = Application.getInstance();
		posts.clear();
		missingIcon = null;
		// Set in every test, so each data request the app makes goes through the /backend/get/
		// branch of the dispatcher.
		Application.getDataManager().setDataUrl(server.url("/backend/get/").toString());
	}

	@After
	public void tearDown() {
		for (ActivityController<MainActivity> controller : started) {
			// Tests leave their activities resumed, stopped or destroyed. Only a resumed activity
			// is paused, and only one not yet destroyed is stopped and destroyed, so each
			// controller moves only through lifecycle steps that are valid from its current state.
			if (controller.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
				controller.pause();
			}
			if (!controller.get().isDestroyed()) {
				controller.stop().destroy();
			}
		}
		// Stops the data manager's updates so they don't carry on into the next test.
		Application.getDataManager().stopUpdates();
	}

	/** Starts MainActivity and waits until its tabs show their loaded icons. */
	private MainActivity start(Intent intent) throws InterruptedException {
		// setup() drives the activity through create, start, postCreate, resume and visible.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		started.add(controller);
		// Polls in 100 ms steps, up to 300 of them, until the tabs exist and each tab's selected
		// icon file is on disk, then runs one more second.
		Start.waitForTabs(controller.get());
		return controller.get();
	}

	private static String currentTab(MainActivity activity) {
		return ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag();
	}

	private static Intent launcher() {
		Context context = RuntimeEnvironment.getApplication();
		// The manifest's launcher intent, so the activity starts just as it would from the home
		// screen.
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	private static RemoteMessage push(String title, String message, String tablink) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("title", title);
		data.put("message", message);
		data.put("tablink", tablink);
		return new RemoteMessage(data);
	}

	@Test
	public void theStartShowsTheServersTabsHandsTheLiveStreamToThePlayerAndSendsThePushToken() throws Exception {
		// The application that Robolectric built from the manifest must be the defjay subclass of
		// the library's Application.
		assertTrue(RuntimeEnvironment.getApplication() instanceof com.zalmebex.android.defjay.Application);
		// Binds the player service before the activity starts, so Player has a service to hand the
		// live stream to.
		Start.hostPlayer(app);
		// Set before start, so the settings icon's first request gets a 404.
		missingIcon = "/img/tab_settings.png";

		MainActivity activity = start(launcher());

		TabWidget tabs = activity.findViewById(android.R.id.tabs);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			labels.add(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tabbar_label)).getText().toString());
		}
		assertEquals(Arrays.asList("Radio", "Playlist", "News", "Podcasts", "Events", "Social", "Contact", "Favourites", "Alarm", "Web", "Settings", "Imprint"), labels);
		// the icon that failed is asked for once, not again by the rebuild that follows the loads
		assertEquals(1, missingIconRequests.get());
		assertEquals("radio", currentTab(activity));
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof RadioFragment);
		// the default live stream waits in the player; autostart is off
		assertSame(app.getDefaultLiveDataObject(), Player.getInstance().dataObject());
		assertFalse(Player.getInstance().isPlaying());
		// the config names the push endpoint: a new registration token goes there
		Robolectric.buildService(FcmIntentService.class).create().get().onNewToken("token-1");
		// The token is sent from another thread, so the test waits up to 10 seconds for the POST
		// to arrive.
		String registration = posts.poll(10, TimeUnit.SECONDS);
		assertNotNull(registration);
		assertTrue(registration, registration.startsWith("/push?pushkey=token-1&devkey=") && registration.contains("&reg_main=1&"));
	}

	@Test
	public void aPushMessageInTheBackgroundBecomesANotificationThatOpensItsTab() throws Exception {
		start(launcher());
		// Pausing and stopping the activity puts the app in the background, so the message should
		// become a notification rather than a dialog.
		started.get(0).pause().stop();

		FcmIntentService service = Robolectric.buildService(FcmIntentService.class).create().get();
		service.onMessageReceived(push("Concert", "Tickets today", "events"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		service.onMessageReceived(push("New episode", "Listen now", "podcast"));

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().stream()
				.filter(shown -> "Concert".equals(shown.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		// Restarting, delivering the tap's intent and then resuming follows the lifecycle of a
		// stopped activity brought back by a notification tap.
		started.get(0).restart().newIntent(tap).resume();
		// Sleeps 750 ms and then runs 750 ms of main-looper time.
		Start.run(1500);

		assertEquals("events", currentTab(started.get(0).get()));
		// Besides switching tabs, the notification's tap also shows the message text in a dialog.
		assertEquals("Tickets today", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void aPushMessageInTheForegroundAsksBeforeItOpensItsTab() throws Exception {
		MainActivity activity = start(launcher());

		Robolectric.buildService(FcmIntentService.class).create().get().onMessageReceived(push("Breaking", "Read it now", "news"));
		Start.run(50);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// While the activity is resumed, no notification is posted, and the tab changes only after
		// the positive button is clicked.
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("radio", currentTab(activity));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.run(50);
		assertEquals("news", currentTab(activity));
	}

	@Test
	public void aDeepLinkOpensItsTab() throws Exception {
		start(launcher());
		// Records the callback count before the destroy, so the later check shows the destroyed
		// activity removed its own callback.
		int adCallbacks = Player.getInstance().getVideoAdPlayerCallbacks().size();
		started.get(0).pause().stop().destroy();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("defjay://open/podcast"));
		// Confirms the manifest's intent filter sends the custom scheme to MainActivity.
		assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

		MainActivity activity = start(link);

		assertEquals("podcast", currentTab(activity));
		// the destroyed activity's ad callback is gone from the player
		assertEquals(adCallbacks, Player.getInstance().getVideoAdPlayerCallbacks().size());
		// Sent to the already resumed second activity, so the tab switches without recreating it.
		started.get(1).newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("defjay://open/news")));
		assertEquals("news", currentTab(activity));
	}

	/**
	 * The consent dialog's privacy link opens the detail overlay browser; back closes the overlay,
	 * then the first back on a tab only hints, and again after the hint has run out.
	 */
	@Test
	public void theFirstStartAsksForTrackingAndTheBackKeyClosesTheOverlayBeforeTheApp() throws Exception {
		MainActivity activity = start(launcher());
		assertTrue(activity.findViewById(R.id.konsole_dialog).isShown());
		// Tracking stays off until the consent button is clicked.
		assertFalse(SettingsHelper.getBoolean(activity, "ENABLE_TRACKING"));

		TextView link = activity.findViewById(R.id.konsole_dialog_link);
		assertEquals(activity.getString(R.string.konsole_dialog_tracking_link), link.getText().toString());
		link.performClick();
		assertEquals(server.url("/web/privacy.html").toString(), shadowOf((WebView) activity.findViewById(R.id.detail_webview)).getLastLoadedUrl());
		assertTrue(activity.findViewById(R.id.detail_overlay).isShown());

		// A true return means the activity consumed the back key.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, activity.findViewById(R.id.detail_overlay).getVisibility());
		activity.findViewById(R.id.konsole_dialog_main_btn).performClick();
		assertTrue(SettingsHelper.getBoolean(activity, "ENABLE_TRACKING"));
		assertFalse(activity.findViewById(R.id.konsole_dialog).isShown());

		for (int press = 0; press < 2; press++) {
			// Reset on each press, so showedToast checks only the toast from this press.
			ShadowToast.reset();
			assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertTrue(ShadowToast.showedToast("Drücken Sie erneut zurück, um die App zu verlassen"));
			assertFalse(activity.isFinishing());
			// Six seconds of main-looper time pass after each press, so the next press falls after
			// the hint window and must hint again rather than finish the activity.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		}
	}
}
