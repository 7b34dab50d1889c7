package com.pelrivo.android.paloma.library;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.DataContainer;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.paloma.library.activity.MainActivity;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/**
 * The data and upload server of the content tabs' tests, on this machine: the app's DataManager
 * fetches its records from here, and every other request (POSTs, images) is recorded.
 */
public class ContentServer extends Dispatcher {

	public final MockWebServer server = new MockWebServer();
	/** the records of each data typ, a JSON array */
	private final Map<String, String> records = new HashMap<String, String>();
	private final BlockingQueue<RecordedRequest> requests = new LinkedBlockingQueue<RecordedRequest>();
	/** the status that POSTs get */
	public int postStatus = 200;

	public ContentServer() throws IOException {
		server.setDispatcher(this);
		server.start();
		records("tabconfig", "[" + tab("news", "datalist", "") + "," + tab("events", "events", "") + "," + tab("social", "social", "")
				+ "," + tab("reporter", "reporter", "") + "," + tab("settings", "settings", "") + "," + tab("web", "webview", url("/web/page.html")) + "]");
		Application.getDataManager().setDataUrl(url("/backend/get/"));
	}

	private static String tab(String tag, String viewType, String url) {
		return "{\"i\":\"" + tag + "\",\"v\":1,\"k1\":\"" + tag + "\",\"k2\":\"" + viewType + "\",\"k3\":\"" + url + "\",\"d\":{\"title\":\"" + tag + "\"}}";
	}

	public String url(String path) {
		return server.url(path).toString();
	}

	public void records(String typ, String json) {
		records.put(typ, json);
	}

	@Override
	public MockResponse dispatch(RecordedRequest request) {
		String typ = request.getRequestUrl().queryParameter("typ");
		if (typ != null) {
			String data = records.containsKey(typ) ? records.get(typ) : "[]";
			return new MockResponse().setBody("{\"typ\":\"" + typ + "\",\"ver\":1,\"eof\":1,\"data\":" + data + "}");
		}
		requests.add(request);
		return new MockResponse().setResponseCode("POST".equals(request.getMethod()) ? postStatus : 404);
	}

	/**
	 * Fetches the data keys (and the tabs) into the app's DataManager, as its refresh loop does.
	 */
	public void load(String... dataKeys) throws InterruptedException {
		final BlockingQueue<String> refreshed = new LinkedBlockingQueue<String>();
		DataManager.IDataListener<BaseDataObject> listener = new DataManager.IDataListener<BaseDataObject>() {
			@Override
			public void onDataRefresh(String dataKey, DataContainer<BaseDataObject> data) {
				refreshed.add(dataKey);
			}
		};
		DataManager dataManager = Application.getDataManager();
		dataManager.registerForData(listener, "tabconfig", false);
		for (String dataKey : dataKeys)
			dataManager.registerForData(listener, dataKey, false);
		dataManager.startUpdates();
		for (int i = 0; i <= dataKeys.length; i++)
			assertNotNull("no refresh", refreshed.poll(20, TimeUnit.SECONDS));
		dataManager.stopUpdates();
		dataManager.unregisterForData(listener, "tabconfig");
		for (String dataKey : dataKeys)
			dataManager.unregisterForData(listener, dataKey);
	}

	/**
	 * The next request that is no data request, such as a POST; fails after 20 s.
	 */
	public RecordedRequest next() throws InterruptedException {
		RecordedRequest request = requests.poll(20, TimeUnit.SECONDS);
		assertNotNull("no request", request);
		return request;
	}

	/**
	 * The next request for the path, passing over others; fails after 20 s.
	 */
	public RecordedRequest next(String path) throws InterruptedException {
		RecordedRequest request;
		do {
			request = next();
		} while (!path.equals(request.getPath()));
		return request;
	}

	/**
	 * @return null when no such request came within the time
	 */
	public RecordedRequest next(long millis) throws InterruptedException {
		return requests.poll(millis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Starts the app's main screen, selects the tab and waits for the app's first update pass, whose
	 * tab rebuild would otherwise reset the screens a test opens (the pass tells "tabconfig" before
	 * "stream").
	 */
	public static MainActivity start(String tag) throws InterruptedException {
		final CountDownLatch passed = new CountDownLatch(1);
		DataManager.IDataListener<BaseDataObject> listener = new DataManager.IDataListener<BaseDataObject>() {
			@Override
			public void onDataRefresh(String dataKey, DataContainer<BaseDataObject> data) {
				passed.countDown();
			}
		};
		Application.getDataManager().registerForData(listener, "stream", true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.selectTab(tag);
		assertTrue("no update pass", passed.await(20, TimeUnit.SECONDS));
		Application.getDataManager().unregisterForData(listener, "stream");
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void stop() throws IOException {
		Application.getDataManager().stopUpdates();
		server.shutdown();
	}
}
