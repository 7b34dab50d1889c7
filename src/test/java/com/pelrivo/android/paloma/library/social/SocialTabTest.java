/*
 * Loads three social posts and the three account heads they belong to into ContentServer, starts
 * MainActivity on the social tab, and checks each row's account name, post text and like count. It
 * then taps a row and checks the URL the detail WebView loaded. A new ContentServer is made before
 * the test and stopped after it.
 */
package com.pelrivo.android.paloma.library.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivo.android.paloma.library.ContentServer;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The social tab lists the posts of the three networks under their accounts; a tap opens the post
 * in the detail overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTabTest {

	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		server = new ContentServer();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/**
	 * Builds one post record: the network goes in k1, and the id fills i, s, the like count and
	 * the post URL, so post 3 shows "Like (3)".
	 */
	private static String post(int id, String network, String text) {
		return "{\"i\":\"" + id + "\",\"v\":1,\"s\":" + id + ",\"k1\":\"" + network + "\",\"i1\":\"1766996400\",\"d\":{\"text\":\"" + text
				+ "\",\"type\":\"Status\",\"likes\":\"" + id + "\",\"url\":\"http://localhost/post/" + id + "\"}}";
	}

	/**
	 * Builds one account head keyed by the network in both i and k1; its name "Radio on " plus the
	 * network is what each row shows as the user name.
	 */
	private static String head(String network) {
		return "{\"i\":\"" + network + "\",\"v\":1,\"k1\":\"" + network + "\",\"d\":{\"name\":\"Radio on " + network + "\"}}";
	}

	@Test
	public void listsThePostsUnderTheirAccountsAndOpensOne() throws Exception {
		server.records("socialv2", "[" + post(1, "facebook", "Line-up") + "," + post(2, "twitter", "Number one") + "," + post(3, "instagram", "Sunset") + "]");
		server.records("socialhead", "[" + head("facebook") + "," + head("twitter") + "," + head("instagram") + "]");
		// Both record sets are loaded before the activity starts, so the tab opens with its data
		// present.
		server.load("socialv2", "socialhead");

		MainActivity activity = ContentServer.start("social");
		ListView list = activity.findViewById(R.id.list_view);
		assertEquals(3, list.getAdapter().getCount());
		String[] networks = {"facebook", "twitter", "instagram"};
		String[] texts = {"Line-up", "Number one", "Sunset"};
		// Rows keep the records' order: facebook, twitter, instagram.
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals("Radio on " + networks[i], ((TextView) row.findViewById(R.id.listitem_social_user_name)).getText().toString());
			assertEquals(texts[i], ((TextView) row.findViewById(R.id.listitem_social_post_text)).getText().toString());
		}
		assertEquals("Like (3)", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.listitem_instagram_like_button)).getText().toString());

		// This click has no assertion; the test only requires that it does not throw.
		list.getAdapter().getView(0, null, list).findViewById(R.id.listitem_facebook_comment_send_button).performClick();
		list.getAdapter().getView(1, null, list).performClick();
		// Tapping row 1, the twitter post with id 2, loads that post's URL.
		assertEquals("http://localhost/post/2", shadowOf((WebView) activity.findViewById(R.id.detail_webview)).getLastLoadedUrl());
	}
}
