/*
 * The dispatcher keys answers by the typ and subtyp query parameters and serves the queued bodies
 * in order. It falls back to EMPTY and logs typ/subtyp/ver for each request. pass() drives a
 * single update cycle and waits for the wanted key. Each test then reads the stored results
 * through getData, getSingleData or a raw query.
 */
package com.pelrivo.android.library.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelrivo.android.paloma.library.LibConstants;
import com.pelrivo.android.paloma.library.data.TabConfigDataObject;
import com.pelrivo.android.paloma.library.data.TextsDataObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The data loop through the real DataManager and the app's data_config.properties against a
 * data server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataManagerTest {

	/**
	 * Version 0, end of feed, no records: the reply once a key's queue is used up.
	 */
	private static final String EMPTY = "{\"ver\":0,\"eof\":1,\"data\":[]}";

	private MockWebServer server;
	private DataManager dataManager;
	/** answers per "typ/subtyp", taken in turn; an empty answer when none is left */
	private final Map<String, Queue<String>> answers = new HashMap<String, Queue<String>>();
	/** the "typ/subtyp/ver" of every request */
	private final List<String> requests = new ArrayList<String>();
	/**
	 * Entries read "dataKey:state"; a blocking queue lets pass() wait for the listener.
	 */
	private final BlockingQueue<String> refreshes = new LinkedBlockingQueue<String>();

	private final DataManager.IDataListener<BaseDataObject> listener = new DataManager.IDataListener<BaseDataObject>() {
		@Override
		public void onDataRefresh(String dataKey, DataContainer<BaseDataObject> data) {
			refreshes.add(dataKey + ":" + data.getDataState());
		}
	};

	@Before
	public void setUp() throws Exception {
		server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				HttpUrl url = request.getRequestUrl();
				String key = url.queryParameter("typ") + "/" + url.queryParameter("subtyp");
				// The dispatcher runs on the server's threads, so additions to the log take its
				// lock.
				synchronized (requests) {
					requests.add(key + "/" + url.queryParameter("ver"));
				}
				Queue<String> queue = answers.get(key);
				String body = (queue == null || queue.isEmpty()) ? EMPTY : queue.poll();
				return new MockResponse().setBody(body);
			}
		});
		server.start();
		Context context = RuntimeEnvironment.getApplication();
		dataManager = new DataManager(context, LibConstants.DATA_CONFIG_FILE);
		// All data requests go to this path on the mock server.
		dataManager.setDataUrl(server.url("/backend/get/").toString());
	}

	@After
	public void tearDown() throws Exception {
		dataManager.closeConnections();
		server.shutdown();
	}

	private void answer(String typAndSubtyp, String... bodies) {
		Queue<String> queue = new LinkedList<String>();
		for (String body : bodies) {
			queue.add(body);
		}
		answers.put(typAndSubtyp, queue);
	}

	/** runs one update pass and waits for the refresh of the data key */
	private String pass(String dataKey) throws InterruptedException {
		// Clearing drops refreshes left from an earlier pass.
		refreshes.clear();
		dataManager.registerForData(listener, dataKey, false);
		dataManager.startUpdates();
		String refresh;
		// Refreshes of other keys in the same pass are skipped. After 20 s with none, null is
		// returned, so the caller's assertEquals fails.
		do {
			refresh = refreshes.poll(20, TimeUnit.SECONDS);
		} while (refresh != null && !refresh.startsWith(dataKey + ":"));
		dataManager.stopUpdates();
		dataManager.unregisterForData(listener, dataKey);
		return refresh;
	}

	@Test
	public void fetchesStoresAndReadsBackATabThenKeepsItWhenTheServerIsGone() throws Exception {
		answer("tabconfig/", "{\"typ\":\"tabconfig\",\"ver\":3,\"eof\":1,\"data\":[{\"i\":\"11\",\"v\":3,\"s\":1,"
				+ "\"k1\":\"news\",\"k2\":\"datalist\",\"d\":{\"title\":\"News\",\"tabpic\":\"http://localhost/n.png\"}}]}");

		// A first fetch asks for version 0 with an empty subtyp.
		assertEquals("tabconfig:NEW", pass("tabconfig"));
		assertTrue(requests.contains("tabconfig//0"));

		// k1 becomes the tag, k2 the view type, d.title the title, d.tabpic the unselected icon,
		// and s the position.
		List<TabConfigDataObject> tabs = dataManager.getData("tabconfig", "tabconfig", null, TabConfigDataObject.class);
		assertEquals(1, tabs.size());
		assertEquals("news", tabs.get(0).getTag());
		assertEquals("datalist", tabs.get(0).getViewType());
		assertEquals("News", tabs.get(0).getTitle());
		assertEquals("http://localhost/n.png", tabs.get(0).getTabIconUnselected());
		assertEquals(Integer.valueOf(1), tabs.get(0).getPosition());

		// With the server gone, the pass reports ERROR, but the stored tab stays readable.
		server.shutdown();
		assertEquals("tabconfig:ERROR", pass("tabconfig"));
		assertEquals("news", dataManager.getSingleData("tabconfig", "tabconfig", null, TabConfigDataObject.class).getTag());
	}

	@Test
	public void syncsByVersionPageByPageAndReportsUnchangedData() throws Exception {
		// Five bodies for four passes: the first pass takes two, because its first page has eof 0.
		answer("texts/",
				"{\"ver\":1,\"eof\":0,\"data\":[{\"i\":\"1\",\"v\":1,\"k1\":\"texts_imprint\",\"d\":{\"t\":\"Imprint\",\"s\":\"<p>x</p>\"}}]}",
				"{\"ver\":2,\"eof\":1,\"data\":[{\"i\":\"2\",\"v\":2,\"k1\":\"texts_privacy\",\"d\":{\"t\":\"Privacy\"}}]}",
				"{\"ver\":2,\"eof\":1,\"data\":[{\"i\":\"2\",\"v\":2,\"k1\":\"texts_privacy\",\"d\":{\"t\":\"Privacy\"}}]}",
				"{\"ver\":3,\"eof\":1,\"del\":[\"1\"],\"data\":[]}",
				"{\"ver\":9,\"minver\":5,\"eof\":1,\"data\":[{\"i\":\"7\",\"v\":9,\"k1\":\"texts_upload_term\",\"d\":{\"t\":\"Terms\"}}]}");

		// eof 0 on the version 1 page makes a second request with ver 1, ending at version 2.
		assertEquals("texts:NEW", pass("texts"));
		assertTrue(requests.contains("texts//0"));
		assertTrue(requests.contains("texts//1"));
		TextsDataObject imprint = dataManager.getSingleData("texts", "texts_imprint", null, TextsDataObject.class);
		assertEquals("Imprint", imprint.getTitle());
		assertEquals("<p>x</p>", imprint.getDescription());
		assertEquals("Privacy", dataManager.getSingleData("texts", "texts_privacy", null, TextsDataObject.class).getTitle());

		// The third body repeats the stored version 2, so the pass reports UNCHANGED.
		assertEquals("texts:UNCHANGED", pass("texts"));
		assertTrue(requests.contains("texts//2"));

		// del ["1"] removes the record with id 1, the imprint, and leaves only the privacy text.
		assertEquals("texts:NEW", pass("texts"));
		assertNull(dataManager.getSingleData("texts", "texts_imprint", null, TextsDataObject.class));
		assertEquals(1, dataManager.getData("texts", TextsDataObject.class).size());

		// stored version 3 is below minver 5: the stored texts are replaced
		assertEquals("texts:NEW", pass("texts"));
		List<TextsDataObject> texts = dataManager.getData("texts", TextsDataObject.class);
		assertEquals(1, texts.size());
		assertEquals("Terms", texts.get(0).getTitle());
	}

	@Test
	public void fetchesPodcastEpisodesPerGroupForTheGroupKeyAndTheRawQuery() throws Exception {
		// The group record's k1 "morning" yields the podcast_morning key, fetched as typ podcast
		// and subtyp morning.
		answer("podcast_group/", "{\"ver\":1,\"eof\":1,\"data\":[{\"i\":\"5\",\"v\":1,\"k1\":\"morning\",\"d\":{\"name\":\"Morning\"}}]}");
		answer("podcast/morning", "{\"ver\":4,\"eof\":1,\"data\":["
				+ "{\"i\":\"101\",\"v\":4,\"s\":2,\"i1\":1700000000,\"d\":{\"t\":\"Second\"}},"
				+ "{\"i\":\"100\",\"v\":4,\"s\":1,\"i1\":1600000000,\"d\":{\"t\":\"First\"}}]}");

		assertEquals("podcast_morning:NEW", pass("podcast_morning"));

		assertEquals(1, dataManager.getData("podcast_group", "podcast_group", null, BaseDataObject.class).size());
		List<BaseDataObject> episodes = dataManager.getData("podcast_morning", BaseDataObject.class);
		assertEquals(2, episodes.size());
		// Ordered by s: record 100 (s 1) comes first, though the reply lists it second.
		assertEquals("100", episodes.get(0).getValue("did"));
		// The raw query binds ? to "morning". Its columns include subtyp, i1 (read back as a
		// string) and data, which holds the d object as JSON text.
		List<BaseDataObject> byQuery = dataManager.getDataByRawQuery("db",
				"SELECT * FROM data WHERE typ = 'podcast' AND subtyp = ? ORDER BY sort", BaseDataObject.class, "morning");
		assertEquals(2, byQuery.size());
		assertEquals("100", byQuery.get(0).getId());
		assertEquals("morning", byQuery.get(0).getValue("subtyp"));
		assertEquals("1600000000", byQuery.get(0).getValue("i1"));
		assertEquals("{\"t\":\"First\"}", byQuery.get(0).getValue("data"));
	}

	@Test
	public void keepsTheWholeValuesOfALocalObjectUntilItIsDeleted() {
		// A local object with no server round trip; the second insert with the same id replaces
		// the first and keeps the added st value.
		BaseDataObject favourite = new BaseDataObject("42");
		favourite.addValue("tid", "42");
		favourite.addValue("k1", "Artist");
		favourite.addValue("is_favourite", "1");
		dataManager.insertData("favourite", favourite);
		favourite.addValue("st", "12:00");
		dataManager.insertData("favourite", favourite);

		List<BaseDataObject> stored = dataManager.getData("favourite", BaseDataObject.class);
		assertEquals(1, stored.size());
		assertEquals("42", stored.get(0).getId());
		assertEquals("Artist", stored.get(0).getValue("k1"));
		assertEquals("1", stored.get(0).getValue("is_favourite"));
		assertEquals("12:00", stored.get(0).getValue("st"));

		dataManager.deleteData("favourite", stored.get(0));
		assertTrue(dataManager.getData("favourite", BaseDataObject.class).isEmpty());
	}
}
