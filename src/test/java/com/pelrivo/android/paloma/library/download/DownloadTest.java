/*
 * Runs Download against a MockWebServer, with a DownloadButton wired in through the download and
 * delete button helpers. It checks the saved file, the sequence of button texts, the completion
 * notification and the deletion. The download helper starts the transfer and pumps the main looper
 * until the download is no longer active, so every assertion after it sees the final state. A
 * second case checks that an HTTP error leaves no file and no notification, and leaves the button
 * offering "Download".
 */
package com.pelrivo.android.paloma.library.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

import com.pelrivo.android.paloma.library.download.buttonHelper.ButtonHelperDelete;
import com.pelrivo.android.paloma.library.download.buttonHelper.ButtonHelperDownload;
import com.pelrivo.android.paloma.library.widget.downloadButton.DownloadButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Records every text the button shows, in order, through the TextWatcher added in setUp; the
	 * download helper clears it before each run.
	 */
	private final List<String> buttonTexts = new ArrayList<>();
	private MockWebServer server;
	private DownloadButton button;

	@Before
	public void setUp() throws Exception {
		server = new MockWebServer();
		server.start();
		button = new DownloadButton(context, null);
		button.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				buttonTexts.add(s.toString());
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	@Test
	public void downloadsWithProgressThenDeletesTheFile() throws Exception {
		// 40000 bytes whose values repeat 0 to 255, because the cast wraps (index 256 becomes 0).
		// A truncated or reordered write therefore fails the array comparison, and the body is
		// large enough for the button to show several percentages.
		byte[] audio = new byte[40000];
		for (int i = 0; i < audio.length; i++) {
			audio[i] = (byte) i;
		}
		server.enqueue(new MockResponse().setBody(new Buffer().write(audio)));

		Download download = download(7201);

		// The request must ask for an unencoded body, so the bytes on disk are the bytes served.
		assertEquals("identity", server.takeRequest().getHeader("Accept-Encoding"));
		// The saved file is named after the download id, 7201, inside the app's "files" directory.
		File file = new File(context.getDir("files", Context.MODE_PRIVATE), "7201");
		assertArrayEquals(audio, Files.readAllBytes(file.toPath()));
		assertTrue(download.isDownloaded("test"));
		assertEquals(file.getAbsolutePath(), download.filePath("test"));
		// the button went through rising percentages to the offer to delete
		assertEquals("0 %", buttonTexts.get(0));
		// More than four texts means at least one progress step between "0 %" and the final two.
		assertTrue(buttonTexts.size() > 4);
		assertEquals("100 %", buttonTexts.get(buttonTexts.size() - 2));
		assertEquals("Delete", buttonTexts.get(buttonTexts.size() - 1));
		assertTrue(button.isSelected());
		// The notification is posted under the same number as the download id.
		Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7201);
		assertEquals("Episode is downloaded", notification.extras.getString(Notification.EXTRA_TEXT));

		// delete reports success, and through ButtonHelperDelete it also returns the button to
		// "Download".
		assertTrue(download.delete("test"));

		assertFalse(file.exists());
		assertFalse(download.isDownloaded("test"));
		assertEquals("Download", button.getText().toString());
	}

	/**
	 * An error page must not be saved as the episode.
	 */
	@Test
	public void anHttpErrorSavesNothing() throws Exception {
		server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));

		Download download = download(7202);

		assertFalse(download.isDownloaded("test"));
		assertFalse(new File(context.getDir("files", Context.MODE_PRIVATE), "7202").exists());
		assertEquals("Download", button.getText().toString());
		// A null here means no notification was posted under id 7202.
		assertNull(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7202));
	}

	/**
	 * Downloads the server's file as the given id with the button's helpers listening, and waits
	 * until the download has ended.
	 */
	private Download download(int id) throws Exception {
		// MockWebServer answers the queued response whatever the path, so the episode path only
		// has to be a valid URL.
		Download download = Download.with(context, id).setURL(server.url("/media/episode.wav").url());
		download.setDownloadListener(new ButtonHelperDownload(button));
		download.setFileDeletion(new ButtonHelperDelete(button));
		buttonTexts.clear();

		download.get("test", "Episode", 0L);
		// Still active right after get(), which shows that the transfer runs in the background.
		assertTrue(download.isActive());
		// Waits at most 1000 × 10 ms, about 10 s. idle() delivers the progress and end callbacks
		// posted to the main looper, and the assertion that follows fails if the wait runs out.
		for (int i = 0; i < 1000 && download.isActive(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(download.isActive());
		return download;
	}
}
