/*
 * Fixes the theme and its background colour when built, so a changed preference needs a new
 * instance.
 */
package com.wellaren.common;

public class ThemeManager {
	public enum Theme {
		LIGHT("#FFFFFF"), DARK("#212121");

		final String bgColor;

		Theme(String bgColor) {
			this.bgColor = bgColor;
		}
	}

	public static final class ThemeStyle {
		public final String PrimaryBgColor;

		ThemeStyle(Theme theme) {
			PrimaryBgColor = theme.bgColor;
		}
	}

	private final Theme theme;
	public final ThemeStyle themeStyle;

	public ThemeManager(Preferences preferences) {
		// The stored string must be an exact enum name such as "DARK"; anything else makes valueOf
		// throw IllegalArgumentException.
		theme = Theme.valueOf(preferences.getTheme());
		themeStyle = new ThemeStyle(theme);
	}

	public Theme getTheme() {
		return theme;
	}
}
