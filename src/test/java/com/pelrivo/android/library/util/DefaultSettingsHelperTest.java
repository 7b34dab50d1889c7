/*
 * Runs checkDefaultSettings on the app's settings config asset after the user has set
 * PUSH_ENABLED. It checks that missing keys are seeded and the user's value is kept.
 */
package com.pelrivo.android.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelrivo.android.paloma.library.LibConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DefaultSettingsHelperTest {

	@Test
	public void seedsTheMissingSettingsFromTheAssetAndKeepsTheUsersOwn() {
		Context context = RuntimeEnvironment.getApplication();
		// Reading with default true below means an overwritten or missing value fails the check.
		SettingsHelper.set(context, "PUSH_ENABLED", false);

		DefaultSettingsHelper.checkDefaultSettings(context, LibConstants.SETTINGS_CONFIG_FILE);

		assertFalse(SettingsHelper.getBoolean(context, "PUSH_ENABLED", true));
		assertTrue(SettingsHelper.contains(context, "AUTO_START_STREAM"));
		assertFalse(SettingsHelper.getBoolean(context, "AUTO_START_STREAM", true));
		assertTrue(SettingsHelper.getBoolean(context, "STREAM_ALWAYS_IN_HQ"));
		assertTrue(SettingsHelper.getBoolean(context, "ENABLE_TRACKING"));
		assertTrue(SettingsHelper.contains(context, "SCROLL_TABS"));
		// APP_VERSION must be seeded as 0.
		assertEquals(0, SettingsHelper.getInteger(context, "APP_VERSION"));
	}
}
