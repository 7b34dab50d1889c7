/*
 * Loads podcast data from JSON sample files through a MockWebServer, shows the podcast overview
 * and detail fragments in a plain FragmentActivity, and checks their rows, resuming playback,
 * downloading and deleting an episode, and the Wi-Fi rule for downloads. setUp starts the server,
 * sets Wi-Fi, gives every media source a 6000 ms duration, and binds the player service. It then
 * polls the data manager until the "mixtape" group has at least two episodes, and stops updates.
 * Each test builds its fragment through show or showEpisodes and reads rows with a fresh getView,
 * idling the main looper after each click so posted work runs before the asserts. tearDown stops
 * the Player singleton and shuts the server.
 */
package com.pelrivo.android.paloma.library.podcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.download.Download;
import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.android.paloma.library.mediaplayer.data.PodcastDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.data.StreamDataObject;
import com.pelrivo.android.paloma.library.podcast.view.PodcastDetailFragment;
import com.pelrivo.android.paloma.library.podcast.view.PodcastOverviewFragment;
import com.pelrivo.media.library.service.ExoPlayerService;

import com.zalmebex.android.defjay.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/**
 * The podcast tab on the real app, its Player and ExoPlayerService, with the replacement server's
 * podcast samples (stubs/server/data) and their audio served by a MockWebServer. Robolectric's
 * MediaPlayer plays every episode for 6 s. The test does the host's part: binding the player
 * service hands over its binder.
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastTabTest {

	/**
	 * Answers both data requests and audio requests from one dispatcher, so every URL in the
	 * samples points back here.
	 */
	private MockWebServer server;
	private Application app;
	private ExoPlayerService service;
	private FragmentActivity activity;

	@Before
	public void setUp() throws Exception {
		server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				// Anything under /media/ is audio and gets 48000 zero bytes; that size is what the
				// download test expects on disk.
				String path = request.getRequestUrl().encodedPath();
				if (path.startsWith("/media/")) {
					return new MockResponse().setBody(new Buffer().write(new byte[48000]));
				}
				String subtyp = request.getRequestUrl().queryParameter("subtyp");
				// The typ and subtyp query parameters name the sample: typ=stream&subtyp=x reads
				// backend/stream_x.json, while a missing or empty subtyp reads
				// backend/stream.json; a request without typ looks for backend/null.json and ends
				// in the 404 branch.
				String sample = "backend/" + request.getRequestUrl().queryParameter("typ") + (subtyp == null || subtyp.isEmpty() ? "" : "_" + subtyp) + ".json";
				try {
					return new MockResponse().setBody(new String(Files.readAllBytes(Paths.get("stubs/server/data").resolve(sample)), StandardCharsets.UTF_8)
							.replace("http://localhost:8089", server.url("").toString().replaceAll("/$", "")));
				} catch (Exception e) {
					// the tab's images: a late request must leave no connection open at shutdown
					return new MockResponse().setResponseCode(404).setSocketPolicy(SocketPolicy.DISCONNECT_AT_END);
				}
			}
		});
		server.start();
		app = Application.getInstance();
		// Downloads need Wi-Fi; withoutWiFiNoDownloadStarts switches to mobile before it builds
		// its fragment.
		connect(ConnectivityManager.TYPE_WIFI);
		// Every data source reports 6000 ms, which is why the episode rows show 0:06 and playback
		// positions stay below six seconds.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(6000, 0));

		service = Start.hostPlayer(app);

		Application.getDataManager().setDataUrl(server.url("/backend/get/").toString());
		Application.getDataManager().startUpdates();
		// Waits at most 250 × 20 ms = 5 s on the real clock; if the group never arrives the loop
		// just ends and the tests fail on their asserts.
		for (int i = 0; i < 250 && (group("mixtape") == null || group("mixtape").getEpisodes().size() < 2); i++) {
			Thread.sleep(20);
		}
		// Updates stop here so the loaded episodes and the server's request count stay fixed while
		// a test runs.
		Application.getDataManager().stopUpdates();
		// as the app's start does, the player holds the default live stream
		Player.getInstance().setDataObject(app, Application.getDataManager().getSingleData("stream", "livestream_url", null, StreamDataObject.class));
		// A bare FragmentActivity hosts the fragments; show adds them to android.R.id.content.
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		Player.getInstance().stop();
		server.shutdown();
	}

	@Test
	public void theTabListsThePodcastGroups() {
		ListView list = show(new PodcastOverviewFragment());

		// Two podcast groups come from the samples, and the mixtape group is the second row.
		assertEquals(2, list.getAdapter().getCount());
		View row = row(list, 1);
		assertEquals("Mixtape", text(row, R.id.podcast_overview_name));
		assertEquals("An hour of mixed music every week.", text(row, R.id.podcast_overview_description));
	}

	@Test
	public void aPodcastShowsItsEpisodes() {
		ListView list = showEpisodes("mixtape");

		// Row 0 is the detail header carrying the group name, so rows 1 and 2 are the first and
		// second episodes.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("The\nMixtape", text(row(list, 0), R.id.podcast_detail_name));
		assertEquals("House", text(row(list, 1), R.id.podcast_episode_title));
		// The info text ends with the 6000 ms duration from the media provider, formatted as m:ss.
		assertTrue(text(row(list, 1), R.id.podcast_episode_info).endsWith(" · 0:06"));
		assertEquals("Soul", text(row(list, 2), R.id.podcast_episode_title));
		assertEquals("Download", text(row(list, 2), R.id.podcast_episode_download));
	}

	@Test
	public void anEpisodeResumesWhereItWasStopped() {
		ListView list = showEpisodes("mixtape");
		row(list, 1).findViewById(R.id.podcast_episode_play).performClick();
		idle();
		assertTrue(service.isPlaying());
		// idleFor moves the shadowed clock 3 s ahead, so the player position reaches 3000 ms
		// before the second click stops it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		row(list, 1).findViewById(R.id.podcast_episode_play).performClick();
		idle();

		assertFalse(service.isPlaying());
		// Episode 0 of the group is the one on row 1, and its saved position is in whole seconds:
		// 3000 ms gives 3.
		assertEquals(3, group("mixtape").getEpisodes().get(0).getPosition());
		assertTrue(text(row(list, 1), R.id.podcast_episode_info).endsWith(" · 0:03 of 0:06"));

		// A third click plays again and must start from the saved 3 s, so getCurrentPosition is
		// 3000-something ms and dividing by 1000 gives 3.
		row(list, 1).findViewById(R.id.podcast_episode_play).performClick();
		idle();

		assertTrue(service.isPlaying());
		assertEquals(3, service.getCurrentPosition() / 1000);
	}

	@Test
	public void anEpisodeDownloadsPlaysFromItsFileAndIsDeleted() throws Exception {
		ListView list = showEpisodes("mixtape");
		// The downloaded file is named after the episode id 7201 inside the app's "files"
		// directory.
		File file = new File(app.getDir("files", Context.MODE_PRIVATE), "7201");
		// Gives the local file the same 6000 ms duration, since the shadowed retriever knows only
		// the metadata registered for a path.
		ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");

		row(list, 1).findViewById(R.id.podcast_episode_download).performClick();
		// Polls for up to 500 × 10 ms = 5 s, idling the main looper each round so the download's
		// main-thread callbacks and the row refresh run.
		for (int i = 0; i < 500 && Download.with(app, 7201).isActive(); i++) {
			Thread.sleep(10);
			idle();
		}

		assertEquals(48000, file.length());
		assertEquals("Delete", text(row(list, 1), R.id.podcast_episode_download));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the episode id, and its text names the episode title.
		assertEquals("House is downloaded", shadowOf(manager).getNotification(7201).extras.getString(Notification.EXTRA_TEXT));

		row(list, 1).findViewById(R.id.podcast_episode_play).performClick();
		idle();
		assertTrue(service.isPlaying());
		// Once downloaded, the episode plays from its local path rather than from the server URL.
		assertEquals(file.getAbsolutePath(), service.getPlayingMediaInfos().getUrl());
		// Clicks play again to stop, so the update dialog below is raised while nothing plays.
		row(list, 1).findViewById(R.id.podcast_episode_play).performClick();
		idle();
		// an update that the user cancels keeps the file
		group("mixtape").getEpisodes().get(0).update(activity);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(file.exists());

		// With the file present the button reads Delete; the click only asks for confirmation, and
		// the positive button does the deletion.
		row(list, 1).findViewById(R.id.podcast_episode_download).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertFalse(file.exists());
		assertEquals("Download", text(row(list, 1), R.id.podcast_episode_download));
	}

	@Test
	public void withoutWiFiNoDownloadStarts() {
		connect(ConnectivityManager.TYPE_MOBILE);
		ListView list = showEpisodes("mixtape");
		// Taken after the fragment has loaded, so any request a download would make shows up as a
		// difference.
		int requests = server.getRequestCount();

		row(list, 1).findViewById(R.id.podcast_episode_download).performClick();
		idle();

		assertFalse(Download.with(app, 7201).isActive());
		// Nothing reached the server, so the download was refused before any request was made.
		assertEquals(requests, server.getRequestCount());
		assertEquals(app.getString(R.string.download_only_over_wifi),
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
		assertEquals("Download", text(row(list, 1), R.id.podcast_episode_download));
	}

	/**
	 * Reads the group from the data manager on each call, so it reflects positions saved after
	 * playback.
	 */
	private PodcastDataObject group(String key) {
		return Application.getDataManager().getSingleData("podcast_group", key, null, PodcastDataObject.class);
	}

	/**
	 * The group's episodes, handed over as the tab's detail view gets them (setData).
	 */
	private ListView showEpisodes(String key) {
		PodcastDetailFragment fragment = new PodcastDetailFragment();
		fragment.setData(group(key));
		return show(fragment);
	}

	/**
	 * commitNow attaches the fragment at once, and idle lets its posted work fill the list before
	 * list_view is looked up.
	 */
	private ListView show(Fragment fragment) {
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		idle();
		return activity.findViewById(R.id.list_view);
	}

	/**
	 * Passing null as convertView builds a fresh row from the adapter's current data, so a row
	 * read after a state change shows that change without a layout pass.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Only the active network's type changes; it is always reported as connected.
	 */
	private void connect(int type) {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * idle runs only tasks that are already due and does not move the clock, unlike idleFor.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
