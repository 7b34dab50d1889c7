/*
 * Opens the settings tab with a config record that points the rating URL at ContentServer's
 * /rating. The send helper fills in and submits the feedback form, checks the POST it produced,
 * and waits for the result screen's title. postStatus chooses the server's answer, so one test
 * covers first the error screen and then the success screen with its store link.
 */
package com.pelrivo.android.paloma.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.pelrivo.android.paloma.library.ContentServer;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The feedback form of the settings tab sends the rating and shows the result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	private ContentServer server;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		server = new ContentServer();
		// The k2 value of the config_ratingMsgUrl record is this server's /rating URL, where the
		// form posts.
		server.records("config", "[{\"i\":\"102\",\"v\":1,\"k1\":\"config_ratingMsgUrl\",\"k2\":\"" + server.url("/rating") + "\"}]");
		server.load("config");
		activity = ContentServer.start("settings");
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/** Sends the form and waits for the result screen's title. */
	private String send(float rating) throws InterruptedException {
		// Opens the feedback form as a detail of the settings tab; idle() runs the transaction so
		// the form's views exist before they are filled in.
		activity.showDetails(2, null);
		ContentServer.idle();
		((MaterialRatingBar) activity.findViewById(R.id.ratingBar)).setRating(rating);
		((EditText) activity.findViewById(R.id.feedback_email_eingabe)).setText("ann@example.org");
		((EditText) activity.findViewById(R.id.feedback_message_eingabe)).setText("Great");
		activity.findViewById(R.id.feedback_send_btn).performClick();
		RecordedRequest post = server.next();
		assertEquals("/rating", post.getPath());
		String body = post.getBody().readUtf8();
		// The body is form-encoded, so the '@' of the address is sent as %40. stars is the integer
		// part of the rating, so 4.0f sends "stars=4". The body itself is the failure message.
		assertTrue(body, body.contains("email=ann%40example.org") && body.contains("stars=" + (int) rating) && body.contains("msg=Great"));
		// Polls at most 200 times, 50 ms apart (about 10 s), until the result screen's main text
		// exists.
		for (int i = 0; i < 200 && activity.findViewById(R.id.feedback_send_maintext) == null; i++) {
			Thread.sleep(50);
			ContentServer.idle();
		}
		return ((TextView) activity.findViewById(R.id.feedback_send_maintext)).getText().toString();
	}

	@Test
	public void sendsTheRatingAndShowsTheResultOrTheError() throws Exception {
		// With the server answering 500, a rating of 2 leads to the error title.
		server.postStatus = 500;
		assertEquals(activity.getString(R.string.feedback_send_errortitle), send(2));

		server.postStatus = 200;
		// With 200, a rating of 4 shows the main title, and the detail text is the
		// feedback_send_detailtext_good_rating string.
		assertEquals(activity.getString(R.string.feedback_send_maintitle), send(4));
		assertEquals(activity.getString(R.string.feedback_send_detailtext_good_rating),
				((TextView) activity.findViewById(R.id.feedback_send_detailtext)).getText().toString());
		activity.findViewById(R.id.feedback_rate_btn).performClick();
		// The rate button opens a market: URI for this app's own package.
		assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
