/*
 * Checks that UpdateStreamsInfoTask still reports to its listener when the server answers with an
 * error, and that it does so exactly once, with a null map, on the main thread. Each test queues a
 * response on a local MockWebServer. The load helper then runs the task and keeps pumping
 * Robolectric's main looper until the listener has been called.
 */
package com.pelrivo.android.paloma.library.data.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpdateStreamsInfoTaskTest {

	/**
	 * Holds each map the listener receives, in order; a null entry stands for a failed load.
	 */
	private final List<Map<String, UpdateStreamsInfoTask.PlaylistEntry>> loaded = new ArrayList<>();
	private MockWebServer server;

	@Before
	public void setUp() throws Exception {
		// Each test gets a new server, so a response queued by one test cannot answer a request
		// made by another.
		server = new MockWebServer();
		server.start();
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	/**
	 * Only the callback re-arms the app's 15 s now-playing loop, so a failed load must call it too.
	 */
	@Test
	public void reportsAFailedLoadOnTheMainThread() throws Exception {
		server.enqueue(new MockResponse().setResponseCode(500));

		load();

		assertEquals(1, loaded.size());
		assertNull(loaded.get(0));
	}

	private void load() throws InterruptedException {
		// Captured so the listener can check that it runs on the test's own thread, which under
		// Robolectric is the main looper's thread.
		final Thread main = Thread.currentThread();
		new UpdateStreamsInfoTask(server.url("/nowplaying.json").toString(), new UpdateStreamsInfoTask.OnStreamInfoUpdatedListener() {
			@Override
			public void onPlaylistLoaded(Map<String, UpdateStreamsInfoTask.PlaylistEntry> map) {
				assertTrue(Thread.currentThread() == main);
				loaded.add(map);
			}
		}).execute();
		// Polls at most 250 times, 20 ms apart, which is about 5 s. Each idle() runs whatever the
		// task has posted to the main looper, so the listener fires inside one of these calls and
		// the loop stops at the first result.
		for (int i = 0; i < 250 && loaded.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
