package com.pelrivo.android.paloma.library;

/**
 * The two file names are passed to DataManager and DefaultSettingsHelper in Application.onCreate.
 */
public interface LibConstants {

	String DATA_CONFIG_FILE = "data_config.properties";
	String SETTINGS_CONFIG_FILE = "settings_config.properties";

	String COVER_URL_FALSE = "false";

	int SPLASHSCREEN_DELAY = 3000; // time to wait for splashscreen in ms
	/**
	 * Serves as both the delay between playlist loads and the re-check interval while no load
	 * qualifies.
	 */
	int STREAM_INFO_REFRESH = 15000; // time to wait for stream info (title & subtitle) refresh in ms

}
