/*
 * Checks ModuleWebFragment inside MainActivity: how each module type loads, the title, open
 * tracking, the options menu, the progress bar, the error page, the page-script bridge, comment
 * sign-in handling and restoring after recreation.
 */
package com.wellaren.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.learn.cooking.oomo.R;
import com.wellaren.common.Preferences;
import com.wellaren.common.ThemeManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ModuleWebFragmentTest extends AppTest {
	@Test
	public void htmlModuleLoadsWithBaseUrlTitleAndTracking() {
		launch(HTML_MODULE);
		// An HTML module is loaded as data against the fixed base URL, so relative links resolve
		// under it.
		assertEquals("http://wellaren_base", web().getLastLoadDataWithBaseURL().baseUrl);
		assertEquals(app.dataManager.getWeb(HTML_MODULE).getData(), web().getLastLoadDataWithBaseURL().data);
		assertEquals(app.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
		WebChromeClient chrome = web().getWebChromeClient();
		chrome.onReceivedTitle(webView, "Bread basics");
		// An empty page title is ignored, so the earlier title stays.
		chrome.onReceivedTitle(webView, "");
		assertEquals("Bread basics", activity.getSupportActionBar().getTitle());
		String guid = app.dataManager.getModule(HTML_MODULE).getGuid();
		// One launch counts one open under the module's guid.
		assertEquals(1, app.getSharedPreferences("ModuleTracker", 0).getInt(guid, 0));
	}

	@Test
	public void linkModuleLoadsItsUrlWithAcceptLanguage() {
		launch(LINK_MODULE);
		assertEquals(app.dataManager.getWeb(LINK_MODULE).getData(), web().getLastLoadedUrl());
		// Link loads carry the locale's Accept-Language header. The test locale is English (US).
		assertEquals("en-US,en;q=0.9", web().getLastAdditionalHttpHeaders().get("Accept-Language"));
	}

	@Test
	public void menuShowsNavigationAndThemeIcons() {
		launch(LINK_MODULE);
		Menu menu = shadowOf(activity).getOptionsMenu();
		// With no history, back and forward are hidden. Cancel is hidden while nothing loads, and
		// refresh shows for a Link module.
		assertFalse(menu.findItem(R.id.menu_backward).isVisible());
		assertFalse(menu.findItem(R.id.menu_forward).isVisible());
		assertFalse(menu.findItem(R.id.menu_cancel).isVisible());
		assertTrue(menu.findItem(R.id.menu_refresh).isVisible());
		assertEquals(R.drawable.holo_light_navigation_back, shadowOf(menu.findItem(R.id.menu_backward).getIcon()).getCreatedFromResId());

		// Three entries followed by goBack leave the middle page current, so both directions
		// become possible.
		web().pushEntryToHistory("https://a.example.com/");
		web().pushEntryToHistory("https://b.example.com/");
		web().pushEntryToHistory("https://c.example.com/");
		webView.goBack();
		// onPageStarted marks a load in progress, which shows cancel.
		web().getWebViewClient().onPageStarted(webView, "https://b.example.com/", null);
		darkTheme();
		// The menu is rebuilt and the looper drained so that visibility and the dark icons can be
		// read.
		activity.supportInvalidateOptionsMenu();
		idle();
		menu = shadowOf(activity).getOptionsMenu();
		assertTrue(menu.findItem(R.id.menu_backward).isVisible());
		assertTrue(menu.findItem(R.id.menu_forward).isVisible());
		assertTrue(menu.findItem(R.id.menu_cancel).isVisible());
		assertTrue(menu.findItem(R.id.menu_refresh).isVisible());
		assertEquals(R.drawable.holo_dark_navigation_forward, shadowOf(menu.findItem(R.id.menu_forward).getIcon()).getCreatedFromResId());
		assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// Refresh on a loaded page calls reload() once.
		assertEquals(1, web().getReloadInvocations());
	}

	@Test
	public void htmlModuleHidesRefreshAndUpGoesBack() {
		launch(HTML_MODULE);
		// Refresh is hidden for inline HTML. Up goes back, which finishes the one-screen activity.
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).isVisible());
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void progressShowsThenHides() {
		launch(HTML_MODULE);
		ProgressBar progress = activity.findViewById(R.id.web_progress);
		web().getWebChromeClient().onProgressChanged(webView, 40);
		// Progress below 100 shows the bar with that value, and 100 hides it.
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(40, progress.getProgress());
		web().getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(View.GONE, progress.getVisibility());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void loadErrorShowsErrorPageAndRefreshLoadsModuleAgain() {
		launch(LINK_MODULE);
		webView.loadUrl("https://en.wikibooks.org/wiki/Missing");
		web().getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://en.wikibooks.org/wiki/Missing");
		// The error description is shown as a toast, and an error page built from the
		// page_not_found strings is loaded as data.
		assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
		String page = web().getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains(app.getString(R.string.page_not_found)));
		assertTrue(page.contains(app.getString(R.string.page_not_found_desc)));

		// The first refresh after an error loads the module's URL again instead of reloading the
		// error page. Only the next refresh calls reload().
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertEquals(app.dataManager.getWeb(LINK_MODULE).getData(), web().getLastLoadedUrl());
		assertEquals(0, web().getReloadInvocations());
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertEquals(1, web().getReloadInvocations());
	}

	@Test
	public void pageScriptsReachToastAndTheme() {
		launch(HTML_MODULE);
		// The bridge is registered under "WellaRen". getDisplayTheme returns the current theme's
		// background colour.
		ModuleWebFragment.JsBridge bridge = (ModuleWebFragment.JsBridge) web().getJavascriptInterface("WellaRen");
		bridge.showToast("Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertEquals("#FFFFFF", bridge.getDisplayTheme());
		darkTheme();
		// The bridge reads the app's ThemeManager on every call, so replacing it changes the
		// answer at once.
		assertEquals("#212121", bridge.getDisplayTheme());
	}

	@Test
	public void commentSignInPagesReloadTheModule() {
		launch(LINK_MODULE);
		String link = app.dataManager.getWeb(LINK_MODULE).getData();
		WebViewClient client = web().getWebViewClient();
		CookieManager.getInstance().setCookie("http://disqus.com", "session=1");
		webView.loadUrl("http://disqus.com/logout");
		client.onPageFinished(webView, "http://disqus.com/logout");
		// Finishing the comment service's logout page clears all cookies, reloads the module and
		// clears its history.
		assertFalse(CookieManager.getInstance().hasCookies());
		assertEquals(link, web().getLastLoadedUrl());
		assertTrue(web().wasClearHistoryCalled());

		webView.loadUrl("http://comment.example.com/");
		// Just starting a page on the comment host also sends the WebView back to the module.
		client.onPageStarted(webView, "http://comment.example.com/", null);
		assertEquals(link, web().getLastLoadedUrl());
	}

	@Test
	public void recreatedActivityRestoresTheWebView() {
		launch(HTML_MODULE);
		web().pushEntryToHistory("https://a.example.com/");
		controller.recreate();
		idle();
		// After recreation the WebView is restored from saved state, not loaded again. So no HTML
		// load is recorded, and the URL comes from history.
		assertNull(web().getLastLoadDataWithBaseURL());
		assertEquals("https://a.example.com/", webView.getUrl());
	}

	/**
	 * Stores DARK synchronously, then builds a new ThemeManager, because a ThemeManager reads the
	 * preference only when it is constructed.
	 */
	private void darkTheme() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Preferences.THEME, "DARK").commit();
		app.themeManager = new ThemeManager(app.preferences);
	}
}
