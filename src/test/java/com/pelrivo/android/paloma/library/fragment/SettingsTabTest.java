/*
 * Loads ContentServer's default data and opens the settings tab. It checks that the list has four
 * rows and that the first is the auto-start toggle, showing the stored value of AUTO_START_STREAM.
 * It then checks that tapping the toggle stores true and that a freshly built row shows it
 * checked.
 */
package com.pelrivo.android.paloma.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.paloma.library.ContentServer;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings tab shows its toggles with the stored settings and stores a change.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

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
	public void showsTheStoredSettingsAndStoresAToggledOne() throws Exception {
		MainActivity activity = ContentServer.start("settings");
		// Stored after the activity starts; the row is only built by the getView call below, so it
		// reads false.
		SettingsHelper.set(activity, "AUTO_START_STREAM", false);
		ListView list = activity.findViewById(android.R.id.list);
		// The settings list has exactly four rows.
		assertEquals(4, list.getAdapter().getCount());

		Switch autoStart = list.getAdapter().getView(0, null, list).findViewById(R.id.listitem_settings_toggle_toggle);
		assertEquals(activity.getString(R.string.settings_start_stream),
				((TextView) ((android.view.View) autoStart.getParent()).findViewById(R.id.listitem_settings_toggle_title)).getText().toString());
		assertEquals(false, autoStart.isChecked());
		autoStart.performClick();
		assertTrue(SettingsHelper.getBoolean(activity, "AUTO_START_STREAM"));
		// A row built anew for position 0 reads the stored value back and is checked.
		assertTrue(((Switch) list.getAdapter().getView(0, null, list).findViewById(R.id.listitem_settings_toggle_toggle)).isChecked());
	}
}
