/*
 * Covers the playlist tab from channel to day to the day's songs, and the favourites tab.
 * PlaylistServer extends ContentServer with two tabs and two streams, and answers the day-playlist
 * API with whatever JSON is in day. setUp clears the ServerAPIManager singleton and rebuilds it
 * from a context whose konsole_base_url is the test server's root, so day requests reach it.
 * openSongs taps a channel and today's row and waits for the progress view to go away. Each test
 * sets day before it starts the activity.
 */
package com.pelrivo.android.paloma.library.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.ContentServer;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.listitem.AdlistListItem;
import com.pelrivo.android.paloma.library.playlist.data.PlaylistDataObject;
import com.pelrivo.android.paloma.library.server.ServerAPIManager;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The playlist tab (channel, day, the day's songs from the day-playlist API with the banner row),
 * a favourite added from a song row, and the favourites tab that lists and deletes them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTabTest {

	/** the content tabs' data server, which answers the day-playlist API, too */
	private static class PlaylistServer extends ContentServer {
		/** the day playlist's answer, a JSON body */
		String day = "{}";

		/**
		 * Registers the tabs "playlist" and "favorites" and two streams. The second stream's k1 is
		 * "Lounge " with a trailing space, and the first test expects its day request with
		 * c=lounge.
		 */
		PlaylistServer() throws Exception {
			records("tabconfig", "[{\"i\":\"playlist\",\"v\":1,\"k1\":\"playlist\",\"k2\":\"playlist\",\"d\":{\"title\":\"Playlist\"}},"
					+ "{\"i\":\"favorites\",\"v\":1,\"k1\":\"favorites\",\"k2\":\"favorites\",\"d\":{\"title\":\"Favoriten\"}}]");
			records("stream", "[{\"i\":\"301\",\"v\":1,\"s\":1,\"k1\":\"Defjay\",\"d\":{\"name\":\"Defjay\",\"kurz\":\"Main\"}},"
					+ "{\"i\":\"302\",\"v\":1,\"s\":2,\"k1\":\"Lounge \",\"d\":{\"name\":\"Defjay Lounge\",\"kurz\":\"Lounge\"}}]");
		}

		@Override
		public MockResponse dispatch(RecordedRequest request) {
			// Day-playlist requests still go through super.dispatch, whose answer is dropped, so
			// whatever ContentServer does for each request also happens for these; the body
			// returned is the current value of day.
			if (request.getPath().startsWith("/backend/get/get-playlist-day.php")) {
				super.dispatch(request);
				return new MockResponse().setBody(day);
			}
			return super.dispatch(request);
		}
	}

	private PlaylistServer server;

	@Before
	public void setUp() throws Exception {
		server = new PlaylistServer();
		server.load("stream");
		// the day-playlist API's base URL setting, pointed at the test's server
		Field instance = ServerAPIManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		final Context app = RuntimeEnvironment.getApplication();
		final Resources resources = app.getResources();
		// Every string id except konsole_base_url goes to the real resources; that one returns
		// this server's root URL.
		ServerAPIManager.getInstance(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
					@Override
					public String getString(int id) {
						return (id == R.string.konsole_base_url) ? server.url("/") : resources.getString(id);
					}
				};
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/**
	 * Builds a day-playlist answer with count songs. Song i gets id 8100+i, artist "Artist i",
	 * title "Song i", tid 9100+i, and a start time of "12:" followed by 10+i. For example, i = 6
	 * gives "12:16".
	 */
	private static String songs(int count) {
		StringBuilder data = new StringBuilder();
		for (int i = 1; i <= count; i++) {
			data.append(i > 1 ? "," : "").append("{\"i\":\"").append(8100 + i).append("\",\"v\":1,\"s\":").append(1766970000 + i)
					.append(",\"st\":\"12:").append(10 + i).append("\",\"k1\":\"Artist ").append(i).append("\",\"k2\":\"Song ").append(i)
					.append("\",\"tid\":\"").append(9100 + i).append("\"}");
		}
		return "{\"typ\":\"playlist\",\"ver\":\"1\",\"eof\":1,\"data\":[" + data + "]}";
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the playlist tab, taps the channel and today's row, and waits for the songs.
	 */
	private ListView openSongs(MainActivity activity, int channel) throws Exception {
		ListView list = activity.findViewById(R.id.list_view);
		// Taps the channel at the given position; idle() shows the day list, so the list view is
		// looked up again before today's row is tapped.
		list.performItemClick(list.getAdapter().getView(channel, null, list), channel, channel);
		ContentServer.idle();
		list = activity.findViewById(R.id.list_view);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Polls at most 200 times, 100 ms apart (about 20 s), while the playlist progress view is
		// visible.
		for (int i = 0; i < 200 && activity.findViewById(R.id.playlist_progress).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(100);
			ContentServer.idle();
		}
		return activity.findViewById(R.id.list_view);
	}

	@Test
	public void channelThenDayThenTheDaysSongsWithTheBannerRow() throws Exception {
		server.day = songs(22);
		MainActivity activity = ContentServer.start("playlist");
		ListView channels = activity.findViewById(R.id.list_view);
		// Two channel rows, one for each stream record; row 1 shows the second stream's short
		// name, "Lounge".
		assertEquals(2, channels.getAdapter().getCount());
		assertEquals("Lounge", text(channels.getAdapter().getView(1, null, channels), R.id.playlist_channel_selection_listitem_channel));

		ListView songs = openSongs(activity, 1);
		// The date is today's in LocalDate's yyyy-MM-dd form, and the channel is the second
		// stream's.
		RecordedRequest request = server.next("/backend/get/get-playlist-day.php?d=" + LocalDate.now() + "&c=lounge");
		assertNotNull(request);
		// twenty songs for this app, the banner row after the fifth
		assertEquals(21, songs.getAdapter().getCount());
		// Position 5 is the banner row, so position 6 is the sixth song, which song(22) built as
		// "Song 6" at 12:16.
		assertTrue(songs.getAdapter().getItem(5) instanceof AdlistListItem);
		View row = songs.getAdapter().getView(6, null, songs);
		assertEquals("Song 6", text(row, R.id.playlist_item_song_title));
		assertEquals("Artist 6", text(row, R.id.playlist_item_artist));
		assertEquals("12:16", text(row, R.id.playlist_item_time));
		assertEquals(View.VISIBLE, songs.getVisibility());
	}

	@Test
	public void todaysSongsFollowTheUpdatedPlaylistData() throws Exception {
		server.day = songs(3);
		MainActivity activity = ContentServer.start("playlist");
		openSongs(activity, 0);
		// These playlist records keep tid and st inside "d", unlike the API's songs.
		server.records("playlist", "[{\"i\":\"801\",\"v\":1,\"s\":1,\"k1\":\"Live Artist\",\"k2\":\"Live Song\",\"d\":{\"tid\":\"9001\",\"st\":\"06:02\"}}]");
		// the refresh loop's next pass
		Application.getDataManager().stopUpdates();
		server.load("playlist");
		ContentServer.idle();

		ListView songs = activity.findViewById(R.id.list_view);
		// Today's list now holds only the single record just loaded instead of the API's three
		// songs, and no banner row comes with one song.
		assertEquals(1, songs.getAdapter().getCount());
		View row = songs.getAdapter().getView(0, null, songs);
		assertEquals("Live Song", text(row, R.id.playlist_item_song_title));
		assertEquals("06:02", text(row, R.id.playlist_item_time));
	}

	@Test
	public void aSongRowAddsItsSongToTheFavourites() throws Exception {
		server.day = songs(3);
		ListView songs = openSongs(ContentServer.start("playlist"), 0);
		// With three songs there is no banner row, so position 1 is the second song.
		View favourite = songs.getAdapter().getView(1, null, songs).findViewById(R.id.playlist_item_favourite);
		assertFalse(favourite.isSelected());

		favourite.performClick();
		assertTrue(favourite.isSelected());
		// The favourite is stored under "favourite" with the tapped row's title and artist.
		List<PlaylistDataObject> favourites = Application.getDataManager().getData("favourite", PlaylistDataObject.class);
		assertEquals(1, favourites.size());
		assertEquals("Song 2", favourites.get(0).getTitle());
		assertEquals("Artist 2", favourites.get(0).getArtist());
		assertTrue(favourites.get(0).isFavourite());
	}

	@Test
	public void theFavouritesTabListsTheFavouritesAndDeletesOne() throws Exception {
		// Stores two favourites straight into the DataManager before the tab opens: ids 8101 and
		// 8102, tids 9101 and 9102, each flagged with is_favourite "1".
		for (int i = 1; i <= 2; i++) {
			Map<String, String> values = new HashMap<String, String>();
			values.put("k1", "Artist " + i);
			values.put("k2", "Song " + i);
			values.put("tid", "910" + i);
			values.put("is_favourite", "1");
			Application.getDataManager().insertData("favourite", new PlaylistDataObject(new BaseDataObject("810" + i, null, null, values)));
		}
		MainActivity activity = ContentServer.start("favorites");
		ListView list = activity.findViewById(R.id.list_view);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Song 1", text(row, R.id.favourite_list_item_song_title));
		assertTrue(row.findViewById(R.id.favourite_list_item_favourite).isSelected());

		// Unmarking a favourite removes it from both the list and the store.
		row.findViewById(R.id.favourite_list_item_favourite).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Song 2", text(list.getAdapter().getView(0, null, list), R.id.favourite_list_item_song_title));
		assertEquals(1, Application.getDataManager().getData("favourite", PlaylistDataObject.class).size());

		list.getAdapter().getView(0, null, list).findViewById(R.id.favourite_list_item_favourite).performClick();
		// Once the last favourite is removed, the list is hidden and the empty-list view is shown.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_list).getVisibility());
	}

	@Test
	public void aDayWithoutDataShowsTheErrorDialog() throws Exception {
		// An answer that has a type but no data field makes the tab show its data-retrieve error
		// dialog.
		server.day = "{\"typ\":\"playlist\"}";
		openSongs(ContentServer.start("playlist"), 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.playlist_dialog_message_data_retrieve_error),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}
}
