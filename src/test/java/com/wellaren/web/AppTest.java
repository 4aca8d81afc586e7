/*
 * Base class for the Robolectric web tests. launch() starts MainActivity for a module id, idle()
 * drains the main looper and re-reads the activity and WebView, and click() drives a link through
 * the fragment's WebViewClient.
 */
package com.wellaren.web;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.learn.cooking.oomo.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Starts MainActivity with a module, as the app does, and reaches the fragment's WebView. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * The tests expect entry 0 of modules.json to be inline HTML and entry 1 to be a Link.
	 */
	static final long HTML_MODULE = 0;
	static final long LINK_MODULE = 1;

	final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
	ActivityController<MainActivity> controller;
	MainActivity activity;
	WebView webView;

	void launch(long moduleId) {
		controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("ModuleId", moduleId)).setup();
		idle();
	}

	/**
	 * The fields are read again after each drain because controller.recreate() replaces both the
	 * activity and its WebView.
	 */
	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		activity = controller.get();
		webView = activity.findViewById(R.id.web);
	}

	ShadowWebView web() {
		return shadowOf(webView);
	}

	/** A link clicked on a settled page; gives the Intent that it started, if any. */
	@SuppressWarnings("deprecation")
	Intent click(String url) {
		// The base URL is reported as finished before the click. getNextStartedActivity consumes
		// the Intent and gives null when nothing was started.
		web().getWebViewClient().onPageFinished(webView, "http://wellaren_base");
		web().getWebViewClient().shouldOverrideUrlLoading(webView, url);
		return shadowOf(app).getNextStartedActivity();
	}
}
