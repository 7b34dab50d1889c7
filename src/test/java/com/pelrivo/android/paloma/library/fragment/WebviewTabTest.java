/*
 * Opens the "web" tab and checks that the WebView loaded the tab's page and that the header shows
 * "web". It checks the back, refresh and start buttons through ShadowWebView's counters and last
 * loaded URL. Finally it checks that the WebViewClient hands a mailto link to an ACTION_VIEW
 * intent instead of loading it.
 */
package com.pelrivo.android.paloma.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelrivo.android.paloma.library.ContentServer;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web view tab loads the page its tab names and navigates with its buttons; links of other
 * schemes go to the apps that take them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebviewTabTest {

	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		server = new ContentServer();
		server.load();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	@Test
	public void loadsTheTabsPageAndNavigates() throws Exception {
		MainActivity activity = ContentServer.start("web");
		WebView webView = activity.findViewById(R.id.fragment_webview_webview);
		ShadowWebView shadow = shadowOf(webView);
		// The tab's page is expected at /web/page.html on the test server.
		assertEquals(server.url("/web/page.html"), shadow.getLastLoadedUrl());
		assertEquals("web", ((TextView) activity.findViewById(R.id.webview_title)).getText().toString());

		// Two history entries give the view a page to go back to when the back button is tapped.
		shadow.pushEntryToHistory(server.url("/web/page.html"));
		shadow.pushEntryToHistory(server.url("/web/next.html"));
		activity.findViewById(R.id.fragment_webview_backButton).performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		// Refresh reloads the current page exactly once.
		activity.findViewById(R.id.fragment_webview_refreshButton).performClick();
		assertEquals(1, shadow.getReloadInvocations());
		// The start button leads back to the tab's page.
		activity.findViewById(R.id.fragment_webview_startButton).performClick();
		assertEquals(server.url("/web/page.html"), shadow.getLastLoadedUrl());

		// Returning true means the WebView does not load the link itself; an activity is started
		// for it instead.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:studio@example.org"));
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:studio@example.org", mail.getDataString());
	}
}
