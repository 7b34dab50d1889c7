/*
 * Loads three news records and opens the news tab, where the list holds the three news plus a
 * banner row. It checks the third news row's title and its short text rendered without HTML tags.
 * It then opens that news and checks the long text, the visible date, the image request and the
 * shared link.
 */
package com.pelrivo.android.paloma.library.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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
 * The news tab lists the news records from the data server and opens one in detail.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {

	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		server = new ContentServer();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	private String news(int id, String title) {
		// Builds one record whose "s" equals the id. Its "d" holds the title, short and long HTML
		// texts, an image URL on this server and a link. For example, news(3, "Charts") has the
		// short text "<b>Short</b> 3", which the row shows as "Short 3".
		return "{\"i\":\"" + id + "\",\"v\":1,\"s\":" + id + ",\"i1\":\"1766913600\",\"d\":{\"t\":\"" + title + "\",\"d\":\"<b>Short</b> " + id
				+ "\",\"h\":\"<p>Long " + id + "</p>\",\"img\":\"" + server.url("/img/news" + id + ".png") + "\",\"url\":\"http://localhost/news/" + id
				+ "\",\"copyright\":\"false\"}}";
	}

	@Test
	public void listsTheNewsAndOpensOneWithItsImageAndShare() throws Exception {
		server.records("news", "[" + news(1, "Festival") + "," + news(2, "Morning show") + "," + news(3, "Charts") + "]");
		server.load("news");

		MainActivity activity = ContentServer.start("news");
		ListView list = activity.findViewById(R.id.list_view);
		// the banner row stands before the third news
		assertEquals(4, list.getAdapter().getCount());
		// Because of the banner row, position 3 holds the third record, "Charts".
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("Charts", ((TextView) row.findViewById(R.id.news_listitem_title)).getText().toString());
		assertEquals("Short 3", ((TextView) row.findViewById(R.id.news_listitem_details)).getText().toString());

		// idle() then runs the transaction that shows the detail view.
		list.performItemClick(row, 3, 3);
		ContentServer.idle();
		assertEquals("Charts", ((TextView) activity.findViewById(R.id.news_details_title)).getText().toString());
		// Trimmed because the rendered paragraph brings line breaks around "Long 3".
		assertEquals("Long 3", ((TextView) activity.findViewById(R.id.news_details_details)).getText().toString().trim());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.news_details_date_container).getVisibility());
		// Checks that the detail view requested the third news's image.
		server.next("/img/news3.png");

		activity.findViewById(R.id.news_details_share_btn).performClick();
		// The share intent sits in EXTRA_INTENT of the intent started through the chooser.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://localhost/news/3", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
