/*
 * Runs RetrofitClient's CarRadioApi against a MockWebServer, under the plain android Application.
 * One case checks that a queued stream list parses into RespGetStreams and that the request goes
 * to /backend/get/?typ=stream. The other checks that a 500 comes back as an unsuccessful response
 * with no body.
 */
package com.pelrivo.automotiveutils.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.pelrivo.automotiveutils.responsemodel.RespGetStreams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RetrofitClientTest {

	private MockWebServer server;

	@Before
	public void setUp() throws Exception {
		server = new MockWebServer();
		server.start();
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	@Test
	public void fetchesTheStreamList() throws Exception {
		// The second channel has an aac entry but no mp3hq, so its getMp3hq must come back null.
		server.enqueue(new MockResponse().setBody("{\"typ\":\"stream\",\"ver\":\"7\",\"eof\":1,\"data\":["
				+ "{\"i\":\"1\",\"s\":2,\"d\":{\"name\":\"Channel One\",\"mp3hq\":\"http://localhost/one.mp3\"}},"
				+ "{\"i\":\"2\",\"s\":1,\"d\":{\"name\":\"Channel Two\",\"aac\":\"http://localhost/two.aac\"}}]}"));

		// The base URL is the server root; setupApiInterface takes it on each call, so every test
		// can pass its own server.
		CarRadioApi api = RetrofitClient.getInstance().setupApiInterface(server.url("/").toString());
		Response<RespGetStreams> response = api.getStreamUrl("stream").execute();

		// takeRequest returns the first request the server recorded, which is the single call made
		// above.
		RecordedRequest request = server.takeRequest();
		assertEquals("/backend/get/?typ=stream", request.getPath());
		RespGetStreams streams = response.body();
		assertEquals(2, streams.getData().size());
		assertEquals("Channel One", streams.getData().get(0).getD().getName());
		assertEquals("http://localhost/one.mp3", streams.getData().get(0).getD().getMp3hq());
		assertNull(streams.getData().get(1).getD().getMp3hq());
		assertEquals(1, streams.getEof());
	}

	@Test
	public void reportsAServerError() throws Exception {
		// A 500 with an empty body.
		server.enqueue(new MockResponse().setResponseCode(500));

		Response<RespGetStreams> response = RetrofitClient.getInstance()
				.setupApiInterface(server.url("/").toString()).getStreamUrl("stream").execute();

		assertFalse(response.isSuccessful());
		assertEquals(500, response.code());
		// Retrofit leaves body null for a non-2xx code, so the result must be checked through
		// isSuccessful or code before body is used.
		assertNull(response.body());
	}
}
