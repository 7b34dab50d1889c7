/*
 * Adds ArticleFragment to a bare FragmentActivity first and only then loads a "texts" record keyed
 * texts_imprint. It checks that the header shows that record's title, so the fragment has to pick
 * up data that arrives while it is on screen.
 */
package com.pelrivo.android.paloma.library.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.pelrivo.android.paloma.library.ContentServer;
import com.pelrivo.android.paloma.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An article shows the imprint that the "texts" data source brings while it is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleFragmentTest {

	@Test
	public void showsTheImprintThatArrivesWhileItIsShown() throws Exception {
		ContentServer server = new ContentServer();
		server.records("texts", "[{\"i\":\"1\",\"v\":1,\"k1\":\"texts_imprint\",\"d\":{\"t\":\"Imprint\",\"s\":\"<p>Sample Radio</p>\"}}]");
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment synchronously, so it is already shown when the data is
		// loaded.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ArticleFragment()).commitNow();

		server.load("texts");
		// Runs the main-looper work that the load posted, which updates the header.
		ContentServer.idle();
		server.stop();

		assertEquals("Imprint", ((TextView) activity.findViewById(R.id.imprint_header_title)).getText().toString());
	}
}
