/*
 * Reads user settings from the default SharedPreferences. The key names are public for code that
 * writes them.
 */
package com.wellaren.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {
	public static final String WIFI_ONLY = "WifiOnly";
	public static final String THEME = "Theme";

	private final SharedPreferences prefs;

	public Preferences(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean isWifiOnly() {
		return prefs.getBoolean(WIFI_ONLY, false);
	}

	public String getTheme() {
		// With no stored theme the name "LIGHT" is returned, which ThemeManager turns back into
		// the enum.
		return prefs.getString(THEME, ThemeManager.Theme.LIGHT.name());
	}
}
