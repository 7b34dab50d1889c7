/*
 * Drives the live radio through its real classes under Robolectric, with a MockWebServer answering
 * the channel list and the now-playing feed. setUp starts the server, binds the player service
 * through Start.hostPlayer, points the data manager at the server and waits until both channels
 * are stored. Tests then fetch a channel with stream(key) and start or stop it from a view, the
 * notification, a connectivity change or the cast route button. They run the main looper with
 * idle() and check the service and the views. The Player singleton is shared, so tearDown stops it
 * before the server goes down.
 */
package com.pelrivo.android.paloma.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.konsole.caster.Caster;
import com.konsole.caster.CasterPlayer;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.data.task.UpdateStreamsInfoTask;
import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.android.paloma.library.mediaplayer.data.StreamDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.view.MiniPlayer;
import com.pelrivo.android.paloma.library.radio.view.RadioFragment;
import com.pelrivo.media.library.service.ExoPlayerService;

import com.zalmebex.android.defjay.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The live radio on the real app, its Player and ExoPlayerService, with the channels and the
 * now-playing feed served by a MockWebServer. Robolectric's MediaPlayer plays every stream, for an
 * hour. The test does the host's part: binding the player service hands over its binder.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRadioTest {

	/**
	 * Two channels keyed "defjay" and "club" in k1, which stream(key) looks up; every "SERVER" is
	 * replaced by base when served, so SERVER/live/club_hq becomes base + "/live/club_hq" and all
	 * stream and image URLs point back at the mock server.
	 */
	private static final String STREAMS = "{\"typ\": \"stream\", \"ver\": \"3\", \"eof\": 1, \"del\": [], \"data\": ["
			+ "{\"i\": \"301\", \"v\": 1, \"s\": 1, \"k1\": \"defjay\", \"d\": {\"name\": \"Defjay\", \"kurz\": \"Main\","
			+ " \"mp3lq\": \"SERVER/live/defjay_lq\", \"mp3hq\": \"SERVER/live/defjay_hq\", \"picplayer\": \"SERVER/img/player_defjay.png\"}},"
			+ "{\"i\": \"302\", \"v\": 1, \"s\": 2, \"k1\": \"club\", \"d\": {\"name\": \"Defjay Club\", \"kurz\": \"Club\","
			+ " \"mp3lq\": \"SERVER/live/club_lq\", \"mp3hq\": \"SERVER/live/club_hq\", \"picplayer\": \"SERVER/img/player_club.png\"}}]}";
	/**
	 * The feed is keyed by channel key; the now-playing test shows "t" becoming the title, "a" the
	 * subtitle and "c" the cover of the current stream.
	 */
	private static final String NOW_PLAYING = "{\"defjay\": {\"a\": \"Sample Artist\", \"t\": \"First Song\","
			+ " \"c\": \"SERVER/img/cover_defjay.png\", \"dt\": 1767000000}}";

	private MockWebServer server;
	private String base;
	private Application app;
	private ExoPlayerService service;

	@Before
	public void setUp() throws Exception {
		server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				String path = request.getPath();
				if (path.startsWith("/backend/get/") && path.contains("typ=stream")) {
					// base is read at request time, so assigning it after server.start() works as
					// long as no request arrives before that assignment.
					return new MockResponse().setBody(STREAMS.replace("SERVER", base));
				}
				if (path.equals("/nowplaying.json")) {
					return new MockResponse().setBody(NOW_PLAYING.replace("SERVER", base));
				}
				return new MockResponse().setResponseCode(404);
			}
		});
		server.start();
		base = server.url("").toString().replaceAll("/$", "");
		app = Application.getInstance();
		// Every data source reports a 3,600,000 ms (one hour) duration and no preparation delay,
		// so preparing a stream completes as soon as the looper runs.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));

		service = Start.hostPlayer(app);

		Application.getDataManager().setDataUrl(server.url("/backend/get/").toString());
		// Updates run in the background; the loop below polls every 20 ms for at most 250 rounds
		// (5 s) until both channels are stored, and otherwise falls through silently, leaving the
		// tests to fail on a missing channel.
		Application.getDataManager().startUpdates();
		for (int i = 0; i < 250 && Application.getDataManager().getData("stream", StreamDataObject.class).size() < 2; i++) {
			Thread.sleep(20);
		}
		Application.getDataManager().stopUpdates();
	}

	@After
	public void tearDown() throws Exception {
		Player.getInstance().stop();
		server.shutdown();
	}

	@Test
	public void aChannelChosenOnTheRadioTabStartsPlaying() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RadioFragment()).commitNow();
		idle();
		ListView list = activity.findViewById(R.id.list_view);
		// Builds the first row straight from the adapter rather than from the laid-out list; the
		// selection assertions read this same view object.
		View row = list.getAdapter().getView(0, null, list);

		row.findViewById(R.id.radio_listitem_right).performClick();
		idle();

		assertTrue(service.isPlaying());
		assertEquals(base + "/live/club_hq", service.getPlayingMediaInfos().getUrl());
		assertTrue(row.findViewById(R.id.radio_listitem_right).isSelected());
		assertFalse(row.findViewById(R.id.radio_listitem_left).isSelected());
		// While playing, the first notification action is "Stop"; the notification test shows it
		// turning into "Play" after stopping.
		assertEquals("Stop", notification().actions[0].title.toString());
	}

	@Test
	public void theMiniPlayerStopsTheStream() {
		MiniPlayer miniPlayer = showMiniPlayer();
		play("defjay");
		assertFalse(miniPlayer.findViewById(R.id.mini_player_main_control).isActivated());

		miniPlayer.findViewById(R.id.mini_player_main_control).performClick();
		idle();

		assertFalse(service.isPlaying());
		assertFalse(Player.getInstance().isPlaying());
		assertTrue(miniPlayer.findViewById(R.id.mini_player_main_control).isActivated());
	}

	/**
	 * A stream that can't be opened is retried ten times, 5 s apart; then the player stops and the
	 * mini player leaves its buffering state.
	 */
	@Test
	public void aStreamThatFailsForGoodEndsTheBuffering() {
		MiniPlayer miniPlayer = showMiniPlayer();
		// Opening this exact data source now throws IOException, so every attempt on club_hq
		// fails.
		ShadowMediaPlayer.addException(DataSource.toDataSource(base + "/live/club_hq"), new IOException("404"));

		stream("club").play(app);
		// Advances the main looper clock by 60 s, enough to run all ten retries 5 s apart (50 s)
		// and the final stop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

		assertFalse(service.isPlaying());
		assertEquals(View.GONE, miniPlayer.findViewById(R.id.mini_player_buffering_circle).getVisibility());
		assertTrue(miniPlayer.findViewById(R.id.mini_player_main_control).isActivated());
	}

	@Test
	public void theNotificationStopsAndPlaysTheStream() throws Exception {
		play("defjay");

		notification().actions[0].actionIntent.send();
		idle();
		assertFalse(service.isPlaying());
		assertEquals("Play", notification().actions[0].title.toString());

		notification().actions[0].actionIntent.send();
		idle();
		assertTrue(service.isPlaying());
	}

	@Test
	public void theNowPlayingFeedRefreshesTheCurrentStream() throws Exception {
		MiniPlayer miniPlayer = showMiniPlayer();
		Player.getInstance().setDataObject(app, stream("defjay"));

		final boolean[] loaded = new boolean[1];
		new UpdateStreamsInfoTask(server.url("/nowplaying.json").toString(), new UpdateStreamsInfoTask.OnStreamInfoUpdatedListener() {
			@Override
			public void onPlaylistLoaded(java.util.Map<String, UpdateStreamsInfoTask.PlaylistEntry> map) {
				app.onStreamInfoUpdatedListener.onPlaylistLoaded(map);
				loaded[0] = true;
			}
		}).execute();
		// Polls up to 250 × 20 ms (5 s); idle() in each round lets the results the task posts to
		// the main looper be delivered.
		for (int i = 0; i < 250 && !loaded[0]; i++) {
			Thread.sleep(20);
			idle();
		}

		assertEquals("First Song", Player.getInstance().dataObject().getTitle());
		assertEquals("Sample Artist", Player.getInstance().dataObject().getSubTitle());
		assertEquals(base + "/img/cover_defjay.png", Player.getInstance().dataObject().getCover());
		assertEquals("First Song", ((TextView) miniPlayer.findViewById(R.id.mini_player_title)).getText().toString());
		assertEquals("Sample Artist", Player.notification().getContentText());
	}

	/**
	 * Without Wi-Fi and with "always HQ" off the low quality stream plays; once Wi-Fi comes, the
	 * stream restarts in high quality.
	 */
	@Test
	public void theStreamQualityFollowsTheConnection() {
		SettingsHelper.set(app, "STREAM_ALWAYS_IN_HQ", false);
		connect(ConnectivityManager.TYPE_MOBILE);
		play("defjay");
		assertEquals(base + "/live/defjay_lq", service.getPlayingMediaInfos().getUrl());

		connect(ConnectivityManager.TYPE_WIFI);
		// networkAvailable is called on a MainActivity that is only constructed, not set up, to
		// deliver the connectivity change; the player then restarts on the HQ URL.
		Robolectric.buildActivity(MainActivity.class).get().networkAvailable();
		idle();

		assertEquals(base + "/live/defjay_hq", service.getPlayingMediaInfos().getUrl());
		assertTrue(service.isPlaying());
	}

	/**
	 * Casting through MainActivity's route button: connecting stops the local stream, a channel
	 * then plays on the cast player, and stopping it pauses the cast player.
	 */
	@Test
	public void aChannelPlaysThroughTheCastDevice() {
		play("defjay");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View routeButton = activity.findViewById(R.id.media_route_button);
		// The cast player is read from MainActivity's private "caster" field by reflection, since
		// the test needs its playing state and URL.
		CasterPlayer castPlayer = ((Caster) ReflectionHelpers.getField(activity, "caster")).getPlayer();

		// The first click on the route button connects the cast session, which stops the local
		// service; the second click further down disconnects it.
		routeButton.performClick();
		idle();
		assertTrue(activity.isCastConnect());
		assertFalse(service.isPlaying());

		// Playing with the activity as context sends the channel to the cast player while
		// connected, and the local service stays stopped.
		stream("club").play(activity);
		idle();
		assertTrue(castPlayer.isPlaying());
		assertEquals(base + "/live/club_hq", ReflectionHelpers.getField(ReflectionHelpers.getField(castPlayer, "mediaData"), "url"));
		assertFalse(service.isPlaying());

		stream("club").stop();
		idle();
		assertFalse(castPlayer.isPlaying());
		routeButton.performClick();
		assertFalse(activity.isCastConnect());
	}

	private void play(String key) {
		stream(key).play(app);
		idle();
		assertTrue(service.isPlaying());
	}

	private StreamDataObject stream(String key) {
		return Application.getDataManager().getSingleData("stream", key, null, StreamDataObject.class);
	}

	/**
	 * The mini player of MainActivity, shown in a window of its own.
	 */
	private MiniPlayer showMiniPlayer() {
		// The MainActivity is only constructed, not set up, and serves as the MiniPlayer's
		// context; the view is then made the content of a set-up plain Activity so that it is
		// attached to a window.
		MiniPlayer miniPlayer = new MiniPlayer(Robolectric.buildActivity(MainActivity.class).get(), null);
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(miniPlayer);
		idle();
		return miniPlayer;
	}

	private Notification notification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(Player.notification().getNotficationID());
	}

	private void connect(int type) {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected, available network of the given type with subtype 0, made the active one so
		// the app reads it as its current connection.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
