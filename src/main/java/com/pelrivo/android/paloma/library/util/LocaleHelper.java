package com.pelrivo.android.paloma.library.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the language of the app's texts, whatever the phone's language is.
 */
public class LocaleHelper {

	public static void setLangToGerman(Context context) {
		setLocale(context, Locale.GERMAN);
	}

	public static void setLangToEnglish(Context context) {
		setLocale(context, Locale.ENGLISH);
	}

	/**
	 * Sets the default locale and the one of the context's resources, so that texts read from
	 * them afterwards are in that language.
	 */
	@SuppressWarnings("deprecation")
	private static void setLocale(Context context, Locale locale) {
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.setLocale(locale);
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}
}
