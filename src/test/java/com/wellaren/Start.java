/*
 * Builds the activity from the manifest's launch Intent for a chosen module, lets pending work
 * run, and then reports the action-bar title and the fragment WebView's last load.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.learn.cooking.oomo.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app's launcher, MainActivity, under Robolectric and prints what it shows:
 * mvn -B test -Dtest=Start [-DModuleId=1]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		// Long.getLong reads the ModuleId system property, so -DModuleId picks the module; without
		// it the id is 0.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.learn.cooking.oomo")
				.putExtra("ModuleId", Long.getLong("ModuleId", 0));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// Running the queued main-looper tasks lets the fragment finish its load before the
		// WebView is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.web));
		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		System.out.println("URL: " + web.getLastLoadedUrl());
		// HTML modules load as data and Link modules by URL, so one of the two lines may print
		// null.
		System.out.println("HTML: " + (web.getLastLoadDataWithBaseURL() == null ? null : web.getLastLoadDataWithBaseURL().data));
	}
}
