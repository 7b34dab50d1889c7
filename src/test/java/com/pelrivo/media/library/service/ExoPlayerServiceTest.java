/*
 * Builds ExoPlayerService directly and records its listener callbacks, in order, as words in
 * heard. The networkUp flag is read by the MediaPlayer info provider each time a source is opened,
 * so setting it false makes opening fail. The tests cover a restart once the network returns, a
 * focus gain after a user's stop, and ICY header and title delivery from a MockWebServer response.
 */
package com.pelrivo.media.library.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * The playback service on the ExoPlayer stand-in. Robolectric's MediaPlayer plays every stream,
 * for an hour, while the network is up, and can open none while it is down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExoPlayerServiceTest {

	private final List<String> heard = new ArrayList<>();
	private MockWebServer server;
	private ExoPlayerService service;
	/**
	 * false makes the provider return null, so any source opened while it is false cannot be
	 * played.
	 */
	private boolean networkUp = true;

	@Before
	public void setUp() throws Exception {
		server = new MockWebServer();
		server.start();
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> networkUp ? new ShadowMediaPlayer.MediaInfo(3_600_000, 0) : null);
		service = Robolectric.buildService(ExoPlayerService.class).create().get();
		service.registerListener(new ExoPlayerService.ExoPlayerListener() {
			@Override
			public void onStreamBuffering() {
				heard.add("buffering");
			}

			@Override
			public void onStreamError(Exception e) {
				heard.add("error");
			}

			@Override
			public void onStreamStart() {
				heard.add("start");
			}

			@Override
			public void onStreamComplete() {
				heard.add("complete");
			}

			@Override
			public void onStreamPause() {
				heard.add("pause");
			}

			@Override
			public void onStreamStop() {
				heard.add("stop");
			}

			@Override
			public void onMetaDataUpdate(String key, String newData) {
			}

			@Override
			public void onAudioTrackCreated(AudioTrack track) {
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		service.stop();
		server.shutdown();
	}

	@Test
	public void restartsTheStreamWhenTheNetworkComesBack() {
		networkUp = false;
		service.setCurrentMediaInfos(new ExoPlayerService.MediaInfos.Builder(server.url("/live/defjay_hq").toString()).build());
		service.play();
		shadowOf(Looper.getMainLooper()).idle();
		// Compared as a set, so repeats are ignored: while the network is down only buffering is
		// reported, with no error and no start.
		assertEquals(Collections.singleton("buffering"), new HashSet<>(heard));

		networkUp = true;
		// Five seconds of looper time with the network back is enough for the service's retry to
		// open the stream, and start is the last event heard.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		assertEquals("start", heard.get(heard.size() - 1));
		assertTrue(service.isPlaying());
	}

	@Test
	public void aStreamStoppedDuringACallStaysStoppedWhenTheCallEnds() {
		service.setCurrentMediaInfos(new ExoPlayerService.MediaInfos.Builder(server.url("/live/defjay_hq").toString()).build());
		service.play();
		shadowOf(Looper.getMainLooper()).idle();
		// A transient loss pauses playback; a stop during that pause must not be undone by the
		// later focus gain.
		service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		// the user's stop, as the app's player sends it
		service.stop(true, false);
		service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(service.isPlaying());
	}

	@Test
	public void handsTheStreamTitlesToTheIcyListener() throws Exception {
		String metadata = "StreamTitle='Sample Artist - First Song';";
		// With icy-metaint 16, the length byte 3 means 3 × 16 = 48 metadata bytes: the
		// 41-character title plus 7 zero bytes of padding.
		Buffer body = new Buffer().write(new byte[16]).writeByte(3).writeUtf8(metadata).write(new byte[48 - metadata.length()]);
		// The icy-name header reaches onIcyHeadersReceived as the name, so "name defjay" is
		// recorded before the title.
		server.enqueue(new MockResponse().setHeader("icy-metaint", "16").setHeader("icy-name", "defjay").setBody(body));
		final List<String> titles = new ArrayList<>();
		service.setCurrentMediaInfos(new ExoPlayerService.MediaInfos.Builder(server.url("/live/defjay_hq").toString())
				.setIcyMetaDataListener(new ExoPlayerService.IcyMetaDataListener() {
					@Override
					public void onIcyHeadersReceived(int bitRate, String genre, String name, String url, boolean isPub) {
						titles.add("name " + name);
					}

					@Override
					public void onIcyMetaDataReceived(String streamTitle, String streamUrl, HashMap<String, String> icyMetaData) {
						titles.add(streamTitle);
					}
				}).build());
		service.play();

		// Waits for both callbacks for at most 250 rounds of about 20 ms, idling the looper first
		// so callbacks posted to the main thread run.
		for (int i = 0; i < 250 && titles.size() < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		assertEquals("[name defjay, Sample Artist - First Song]", titles.toString());
		// The stream request asked for inline metadata by sending Icy-MetaData: 1.
		assertEquals("1", server.takeRequest().getHeader("Icy-MetaData"));
		assertTrue(heard.contains("start"));
	}
}
