/*
 * Checks how the fragment routes clicked links. Ordinary pages open WebBrowserActivity, media
 * files open WebActionActivity, the wellaren schemes open the app's players, and other schemes
 * become outside Intents. Where an activity starts, the test builds it from the captured Intent to
 * see what it shows.
 */
package com.wellaren.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.learn.cooking.oomo.R;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

public class LinkTest extends AppTest {
	@Test
	public void webLinksOpenTheBrowserAndMediaTheActionActivity() {
		launch(HTML_MODULE);
		// A link under the base URL loses the host "wellaren_base" but keeps the slash after it,
		// which is why the expected URL has three slashes after "http:".
		assertBrowses(WebBrowserActivity.class, "http:///www.example.com/bread", click("http://wellaren_base/www.example.com/bread"));
		assertBrowses(WebBrowserActivity.class, "https://en.wikibooks.org/wiki/Cookbook:Bread", click("https://en.wikibooks.org/wiki/Cookbook:Bread"));
		// The extensions mp4, mp3 and jpg send the link to WebActionActivity, while other pages go
		// to the browser.
		for (String media : new String[] { "knead.mp4", "knead.mp3", "loaf.jpg" }) {
			String url = "https://www.example.com/" + media;
			assertBrowses(WebActionActivity.class, url, click(url));
		}
	}

	@Test
	public void videoLinkPlaysTheVideo() {
		launch(HTML_MODULE);
		// The "wellaren.video:" prefix is removed and the rest becomes the URL extra for
		// ExoMediaPlayerActivity.
		VideoView video = (VideoView) shown(ExoMediaPlayerActivity.class, click("wellaren.video:https://www.example.com/knead.mp4"));
		assertEquals("https://www.example.com/knead.mp4", shadowOf(video).getVideoURIString());
		// START shows that start() ran right after the URI was set.
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}

	@Test
	public void audioLinkPlaysAndPausesOnTheButton() {
		String url = "https://www.example.com/lesson.mp3";
		// The shadow player is given media info for this source: 60000 ms long, with no
		// preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		launch(HTML_MODULE);
		ViewGroup player = (ViewGroup) shown(MediaPlayerActivity.class, click("wellaren.audio:" + url));
		// Draining the looper delivers onPrepared, which starts playback.
		shadowOf(Looper.getMainLooper()).idle();
		// The title shown is the audio URL itself, and the button at child 1 then pauses.
		assertEquals(url, ((TextView) player.getChildAt(0)).getText().toString());
		assertTrue(app.mediaPlayer.isPlaying());
		player.getChildAt(1).performClick();
		assertFalse(app.mediaPlayer.isPlaying());
	}

	@Test
	public void youtubeLinkNeedsAnId() {
		launch(HTML_MODULE);
		// With an id, the link maps to an Intent whose data is that id under the app-specific
		// scheme. An empty id must not produce such an Intent.
		assertEquals(Uri.parse("vnd.youtube:abc123"), click("wellaren.youtube:abc123").getData());
		Intent started = click("wellaren.youtube:");
		assertFalse(started != null && "vnd.youtube".equals(started.getScheme()));
	}

	/**
	 * Keeps the Intent of an app link, which Activity.startActivityIfNeeded hands to no shadow.
	 * robolectric.properties sets it for all tests, as activities keep the shadow made first.
	 */
	@Implements(Activity.class)
	public static class ShadowLinkingActivity extends ShadowActivity {
		/**
		 * Static so the test can read and reset it. Each call overwrites the previous Intent.
		 */
		static Intent started;

		@Implementation
		protected boolean startActivityIfNeeded(Intent intent, int requestCode) {
			started = intent;
			// Returning true reports that the Intent was handled.
			return true;
		}
	}

	@Test
	public void outsideLinksOpenTheirIntents() {
		launch(HTML_MODULE);
		assertOpens(Intent.ACTION_DIAL, "tel:5551234", "tel:5551234");
		assertOpens(Intent.ACTION_VIEW, "tel:5551234", "wtai://wp/mc;5551234");
		assertOpens(Intent.ACTION_SENDTO, "mailto:chef@example.com", "mailto:chef@example.com");
		assertOpens(Intent.ACTION_VIEW, "market://details?id=com.example", "market://details?id=com.example");
		assertOpens(Intent.ACTION_VIEW, "https://www.example.com/latest.rss", "https://www.example.com/latest.rss");
		assertOpens(Intent.ACTION_VIEW, "https://www.facebook.com/sharer.php?u=x", "https://www.facebook.com/sharer.php?u=x");
		assertOpens(Intent.ACTION_VIEW, "http://redirect.disqus.com/url?u=x", "//redirect.disqus.com/url?u=x");
		assertOpens(Intent.ACTION_VIEW, "http://disqus.com/account/", "http://disqus.com/account/");
		assertOpens(Intent.ACTION_VIEW, "market://search?q=pname:com.example.recipes",
				"intent://open#Intent;scheme=recipes;package=com.example.recipes;end");
		ShadowLinkingActivity.started = null;
		click("intent://open#Intent;scheme=recipes;SEL;component=com.learn.cooking.oomo/com.wellaren.activity.WebBrowserActivity;end");
		assertTrue(ShadowLinkingActivity.started.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertNull(ShadowLinkingActivity.started.getSelector());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void repeatedUrlOpensOnceAndRedirectsStayInTheWebView() {
		launch(HTML_MODULE);
		assertBrowses(WebBrowserActivity.class, "https://www.example.com/a", click("https://www.example.com/a"));
		// The same URL clicked again is consumed and nothing starts, so one click opens one
		// browser.
		assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.example.com/a"));
		assertNull(shadowOf(app).getNextStartedActivity());

		// A different URL before the next onPageFinished is treated as a redirect. It loads in
		// this WebView with the Accept-Language header.
		web().getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.example.com/b");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("https://www.example.com/b", web().getLastLoadedUrl());
		assertEquals("en-US,en;q=0.9", web().getLastAdditionalHttpHeaders().get("Accept-Language"));

		// Once the page finishes, cancel is hidden again and the next link opens the browser.
		web().getWebViewClient().onPageFinished(webView, "https://www.example.com/b");
		idle();
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_cancel).isVisible());
		web().getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.example.com/c");
		assertEquals("https://www.example.com/c", shadowOf(app).getNextStartedActivity().getStringExtra("URL"));
	}

	/**
	 * Expects the clicked link to start an Intent with this action and data.
	 */
	private void assertOpens(String action, String data, String url) {
		Intent intent = click(url);
		assertEquals(action, intent.getAction());
		assertEquals(Uri.parse(data), intent.getData());
	}

	private void assertBrowses(Class<? extends Activity> type, String url, Intent intent) {
		assertEquals(url, intent.getStringExtra("URL"));
		// Builds the started activity and checks that its WebView loaded the same URL.
		assertEquals(url, shadowOf((WebView) shown(type, intent)).getLastLoadedUrl());
	}

	private View shown(Class<? extends Activity> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		Activity started = Robolectric.buildActivity(type, intent).setup().get();
		// Each of these activities sets a single view as its content, so the first child of
		// android.R.id.content is that view.
		return ((ViewGroup) started.findViewById(android.R.id.content)).getChildAt(0);
	}
}
