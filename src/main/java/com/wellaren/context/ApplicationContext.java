/*
 * Creates the app-wide services once. Activities reach them by casting getApplicationContext() and
 * reading these public fields.
 */
package com.wellaren.context;

import android.app.Application;
import android.webkit.WebSettings;

import com.wellaren.common.FileManager;
import com.wellaren.common.MediaPlayer;
import com.wellaren.common.ModuleTracker;
import com.wellaren.common.Preferences;
import com.wellaren.common.ThemeManager;
import com.wellaren.data.DataManager;

public class ApplicationContext extends Application {
	public DataManager dataManager;
	public String userAgent;
	public FileManager fileManager;
	public Preferences preferences;
	public ModuleTracker moduleTracker;
	public MediaPlayer mediaPlayer;
	public ThemeManager themeManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// Preferences comes first because ThemeManager reads the theme from it in its constructor.
		preferences = new Preferences(this);
		dataManager = new DataManager(this);
		// The package name is added to the platform's default user agent, after a space.
		userAgent = WebSettings.getDefaultUserAgent(this) + " " + getPackageName();
		fileManager = new FileManager();
		moduleTracker = new ModuleTracker(this);
		mediaPlayer = new MediaPlayer();
		themeManager = new ThemeManager(preferences);
	}
}
