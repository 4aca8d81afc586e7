/*
 * Builds an HTTP Accept-Language header value from the configuration's primary locale.
 */
package com.wellaren.helper;

import android.content.Context;

import java.util.Locale;

public final class LocaleHelper {
	private LocaleHelper() {
	}

	/**
	 * The Accept-Language value for the app's current locale, such as "en-US,en;q=0.9".
	 */
	@SuppressWarnings("deprecation")
	public static String getAcceptLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// For French in France this gives "fr-FR,fr;q=0.9": the full tag first, then the bare
		// language at a lower weight.
		return locale.toLanguageTag() + "," + locale.getLanguage() + ";q=0.9";
	}
}
