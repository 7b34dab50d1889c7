/*
 * Connects a MediaBrowser to an AutoService instance, with a MockWebServer listening on the host
 * and port of the project_url_defjay string, so the API base the service reads from resources
 * reaches it. The dispatcher answers three kinds of request: the channel list, a cover lookup held
 * back by a latch, and any other path as an ICY stream. The SystemSession shadow stands in for the
 * system's side of the session, keeping the callback the service registers and what the service
 * publishes. Tests send commands through that callback and idle the main looper before reading the
 * published state.
 */
package com.pelrivo.automotiveutils.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.browse.MediaBrowser;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.service.media.MediaBrowserService;

import com.pelrivo.automotiveutils.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.util.DataSource;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * A media browser client (as Android Auto is) connected to AutoService, with the car radio API on
 * this machine at the app's project_url_defjay setting (the manifest's which_project is defjay).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = AutoServiceTest.SystemSession.class)
public class AutoServiceTest {

	/**
	 * The system's side of the media session, which Robolectric lacks: it hands the controller's
	 * commands to the session's callback and keeps what the session publishes.
	 */
	@Implements(MediaSession.class)
	public static class SystemSession extends ShadowMediaSession {
		/**
		 * These fields are static so tests can read them without the session object; each setUp
		 * overwrites them, but until then they hold the previous test's values.
		 */
		static MediaSession.Callback callback;
		static PlaybackState playbackState;
		static MediaMetadata metadata;

		@Implementation
		protected void setCallback(MediaSession.Callback callback, Handler handler) {
			SystemSession.callback = callback;
		}

		@Implementation
		protected void setPlaybackState(PlaybackState state) {
			playbackState = state;
		}

		@Implementation
		protected void setMetadata(MediaMetadata metadata) {
			SystemSession.metadata = metadata;
		}

		/**
		 * Idling after the command lets state the service posts to the main looper be published
		 * before the assertion reads it.
		 */
		static void command(Runnable command) {
			command.run();
			shadowMainLooper().idle();
		}

		/**
		 * Throws a NullPointerException if the service has published no playback state yet.
		 */
		static int state() {
			return playbackState.getState();
		}
	}

	private Application app;
	private MockWebServer server;
	private String api;
	private MediaBrowser browser;
	/** Holds the cover lookup's answer until the test has seen the channel's own metadata. */
	private final CountDownLatch coverLookup = new CountDownLatch(1);

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The API base comes from the same string resource the service uses; the listing's stream
		// URLs are built on it, so they also point at this server.
		api = app.getString(R.string.project_url_defjay);
		server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
				// Two channels, with keys defjay and lounge, and their mp3hq streams under api +
				// "live/".
				if (request.getPath().startsWith("/backend/get/")) {
					return new MockResponse().setBody("{\"typ\":\"stream\",\"ver\":\"3\",\"eof\":1,\"data\":["
							+ "{\"i\":\"301\",\"k1\":\"defjay\",\"d\":{\"name\":\"Defjay\",\"kurz\":\"Main\",\"mp3hq\":\""
							+ api + "live/defjay\"}},"
							+ "{\"i\":\"302\",\"k1\":\"lounge\",\"d\":{\"name\":\"Defjay Lounge\",\"kurz\":\"Lounge\",\"mp3hq\":\""
							+ api + "live/lounge\"}}]}");
				}
				if (request.getPath().startsWith("/songCover.php")) {
					// Blocks this server thread until the latch opens, so the channel's own
					// metadata can be read before any cover answer arrives.
					coverLookup.await();
					return new MockResponse().setBody("{\"cover\":\"false\"}");
				}
				// the ICY reader's request for the stream itself: 16 bytes of audio, then a title
				String title = "StreamTitle='Icy Singer - Icy Song Alpha';";
				// With icy-metaint 16, 16 audio bytes come first, then a length byte of 3 that
				// announces 3 × 16 = 48 bytes of metadata: the 42-character title followed by 6
				// zero bytes of padding.
				return new MockResponse().setHeader("icy-metaint", "16")
						.setBody(new Buffer().write(new byte[16]).writeByte(3).writeUtf8(title).write(new byte[48 - title.length()]));
			}
		});
		HttpUrl url = HttpUrl.parse(api);
		// Binds to the parsed host and port instead of a free port, because the service's URLs are
		// fixed by the resource.
		server.start(InetAddress.getByName(url.host()), url.port());
		// Each stream URL gets a one-hour duration so the shadowed MediaPlayer can open it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(api + "live/defjay"), new ShadowMediaPlayer.MediaInfo(3600000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(api + "live/lounge"), new ShadowMediaPlayer.MediaInfo(3600000, 0));

		ComponentName component = new ComponentName(app, AutoService.class);
		// The binder from this instance's onBind is registered for the component, so the browser's
		// bind reaches this service.
		AutoService service = Robolectric.buildService(AutoService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(component,
				service.onBind(new Intent(MediaBrowserService.SERVICE_INTERFACE)));
		browser = new MediaBrowser(app, component, new MediaBrowser.ConnectionCallback(), null);
		browser.connect();
		// Connection completes through posted callbacks, so the looper must idle before
		// isConnected is true.
		shadowMainLooper().idle();
		assertTrue(browser.isConnected());
	}

	@After
	public void tearDown() throws Exception {
		// Opens the latch first so a dispatcher thread still waiting on a cover lookup can finish
		// and the server can shut down.
		coverLookup.countDown();
		browser.disconnect();
		server.shutdown();
	}

	/**
	 * Children arrive through the subscription callback while the looper idles; if they have not
	 * arrived by then, the returned list is empty.
	 */
	private List<MediaBrowser.MediaItem> loadChannels() {
		final List<MediaBrowser.MediaItem> items = new ArrayList<>();
		browser.subscribe(browser.getRoot(), new MediaBrowser.SubscriptionCallback() {
			@Override
			public void onChildrenLoaded(String parentId, List<MediaBrowser.MediaItem> children) {
				items.addAll(children);
			}
		});
		shadowMainLooper().idle();
		return items;
	}

	/**
	 * The play command is sent only after the channel listing has loaded.
	 */
	private void playFromListing(String mediaId) {
		loadChannels();
		SystemSession.command(() -> SystemSession.callback.onPlayFromMediaId(mediaId, new Bundle()));
	}

	@Test
	public void aConnectedBrowserGetsTheChannelsOfTheCarRadioApi() throws Exception {
		List<MediaBrowser.MediaItem> channels = loadChannels();

		// The channel list is the first request the service makes.
		assertEquals("/backend/get/?typ=stream", server.takeRequest().getPath());
		assertEquals(2, channels.size());
		assertEquals("defjay", channels.get(0).getMediaId());
		assertEquals("Defjay", channels.get(0).getDescription().getTitle().toString());
		assertNotNull(channels.get(0).getDescription().getIconBitmap());
		assertTrue(channels.get(0).isPlayable());
		assertEquals("lounge", channels.get(1).getMediaId());
		assertEquals("Defjay Lounge", channels.get(1).getDescription().getTitle().toString());
	}

	@Test
	public void playingAChannelFromTheListingPlaysItsStream() throws Exception {
		playFromListing("lounge");

		// Right after play, the published title is the channel name, because the cover lookup is
		// still held.
		assertEquals(PlaybackState.STATE_PLAYING, SystemSession.state());
		assertEquals("Defjay Lounge", SystemSession.metadata.getString(MediaMetadata.METADATA_KEY_TITLE));

		// Opening the latch lets the lookup return; the loop then waits up to 250 × 20 ms = 5 s of
		// real time, idling the looper each round, until the title changes.
		coverLookup.countDown();
		for (int i = 0; i < 250 && "Defjay Lounge".equals(SystemSession.metadata.getString(MediaMetadata.METADATA_KEY_TITLE)); i++) {
			Thread.sleep(20);
			shadowMainLooper().idle();
		}
		// The ICY StreamTitle "Icy Singer - Icy Song Alpha" is published split into title and
		// artist.
		assertEquals("Icy Song Alpha by Icy Singer", SystemSession.metadata.getString(MediaMetadata.METADATA_KEY_TITLE)
				+ " by " + SystemSession.metadata.getString(MediaMetadata.METADATA_KEY_ARTIST));
	}

	@Test
	public void aServiceWhoseTaskWasRemovedIsDestroyedWithoutError() {
		// A service that was never bound or played; the test passes as long as neither call
		// throws.
		AutoService service = Robolectric.buildService(AutoService.class).create().get();
		service.onTaskRemoved(null);
		service.onDestroy();
	}

	@Test
	public void pauseStopAndALossOfAudioFocusStopThePlayer() {
		playFromListing("defjay");
		AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Takes the focus listener from the last audio focus request the service made, so focus
		// changes can be delivered as the system would.
		AudioManager.OnAudioFocusChangeListener focus =
				shadowOf(audioManager).getLastAudioFocusRequest().audioFocusRequest.getOnAudioFocusChangeListener();
		MediaSession.Callback callback = SystemSession.callback;

		SystemSession.command(() -> focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT));
		assertEquals(PlaybackState.STATE_PAUSED, SystemSession.state());
		SystemSession.command(() -> focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN));
		assertEquals(PlaybackState.STATE_PLAYING, SystemSession.state());

		SystemSession.command(callback::onPause);
		assertEquals(PlaybackState.STATE_PAUSED, SystemSession.state());
		SystemSession.command(callback::onPlay);
		assertEquals(PlaybackState.STATE_PLAYING, SystemSession.state());

		// Stop publishes STATE_PAUSED, not STATE_STOPPED, and gives up audio focus.
		SystemSession.command(callback::onStop);
		assertEquals(PlaybackState.STATE_PAUSED, SystemSession.state());
		assertNotNull(shadowOf(audioManager).getLastAbandonedAudioFocusRequest());
	}
}
