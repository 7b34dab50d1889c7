/*
 * Feeds two event records through ContentServer and opens MainActivity on the events tab. It
 * checks the row count and the second row's title, then opens that event and checks its detail
 * texts. It also checks that the event's image was requested and that the share button sends the
 * event's link.
 */
package com.pelrivo.android.paloma.library.events;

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
 * The events tab lists the events from the data server and opens one in detail.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTabTest {

	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		server = new ContentServer();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	@Test
	public void listsTheEventsAndOpensOneWithItsImageAndShare() throws Exception {
		// Inside each record's "d", "t" and "d" hold the title and details that the assertions
		// read back, "img" points at this server, and "url" is the link that gets shared.
		server.records("events", "[{\"i\":\"601\",\"v\":1,\"s\":1790604800,\"d\":{\"t\":\"Club night\",\"d\":\"DJs live\",\"img\":\""
				+ server.url("/img/event1.png") + "\",\"url\":\"http://localhost/event/1\"}},"
				+ "{\"i\":\"602\",\"v\":1,\"s\":1791209600,\"d\":{\"t\":\"Open air\",\"d\":\"In the park\",\"img\":\""
				+ server.url("/img/event2.png") + "\",\"url\":\"http://localhost/event/2\"}}]");
		// The records are registered and loaded before the activity starts, so the tab is created
		// with both events available.
		server.load("events");

		MainActivity activity = ContentServer.start("events");
		ListView list = activity.findViewById(R.id.list_view);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is "Open air", the second record; its "s" value is also the larger one, so
		// both orders agree here.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Open air", ((TextView) row.findViewById(R.id.events_listitem_title)).getText().toString());

		list.performItemClick(row, 1, 1);
		// idle() runs the transaction that shows the detail view, so the detail texts can be read
		// right after.
		ContentServer.idle();
		assertEquals("Open air", ((TextView) activity.findViewById(R.id.events_details_title)).getText().toString());
		assertEquals("In the park", ((TextView) activity.findViewById(R.id.events_details_details)).getText().toString());
		// Checks that the detail view requested the second event's image from the server.
		server.next("/img/event2.png");

		activity.findViewById(R.id.events_details_share_btn).performClick();
		// The started intent carries the share intent in EXTRA_INTENT, the way a chooser does.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://localhost/event/2", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
