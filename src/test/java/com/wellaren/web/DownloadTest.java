/*
 * Checks the fragment's file handling. Downloads started by the page or by document links go to
 * the DownloadManager with the user's network setting, storage permission is asked for when it is
 * missing, and files chosen in the page's picker come back through both the newer and the older
 * callback.
 */
package com.wellaren.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import com.wellaren.common.Preferences;

import java.io.File;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends AppTest {
	@Test
	public void pageDownloadIsEnqueuedWithTheSettings() {
		// The permission is granted before launch so that the download listener enqueues the file
		// instead of asking.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		launch(HTML_MODULE);
		String url = "https://www.example.com/files/recipes.zip";
		// The arguments are URL, user agent, no content disposition, MIME type and length, so the
		// name "recipes.zip" comes from the URL path.
		web().getDownloadListener().onDownloadStart(url, app.userAgent, null, "application/zip", 1024);
		ShadowDownloadManager.ShadowRequest request = lastRequest(1);
		assertEquals("recipes.zip", request.getTitle());
		assertEquals(app.fileManager.getDownloadUri("recipes.zip"), request.getDestination());
		// The destination folder must already exist when the request is made.
		assertTrue(new File(request.getDestination().getPath()).getParentFile().isDirectory());
		assertEquals(url, request.getDescription());
		assertEquals("application/zip", request.getMimeType());
		// With WifiOnly unset, both mobile and Wi-Fi are allowed and roaming is off.
		assertEquals(Request.NETWORK_MOBILE | Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
		assertFalse(request.getAllowedOverRoaming());
		assertEquals("Downloading: recipes.zip", ShadowToast.getTextOfLatestToast());

		// commit() writes synchronously, so the second download reads WifiOnly as true. The
		// request count rises to 2.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Preferences.WIFI_ONLY, true).commit();
		web().getDownloadListener().onDownloadStart(url, app.userAgent, null, "application/zip", 1024);
		assertEquals(Request.NETWORK_WIFI, lastRequest(2).getAllowedNetworkTypes());
	}

	@Test
	public void pdfLinkIsDownloaded() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		launch(HTML_MODULE);
		// A PDF link is not opened: click() gives null, and a download is enqueued with the MIME
		// type taken from the extension.
		assertNull(click("https://www.example.com/bread.pdf"));
		assertEquals("bread.pdf", lastRequest(1).getTitle());
		assertEquals("application/pdf", lastRequest(1).getMimeType());
	}

	@Test
	public void withoutPermissionNothingIsEnqueuedAndItIsAskedFor() {
		// No permission is granted here, so nothing reaches the DownloadManager and the fragment
		// asks for storage with request code 123.
		launch(HTML_MODULE);
		web().getDownloadListener().onDownloadStart("https://www.example.com/a.zip", app.userAgent, null, "application/zip", 1);
		assertEquals(0, shadowOf(downloads()).getRequestCount());
		assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void pickedFileGoesBackToThePage() {
		launch(HTML_MODULE);
		// The resolver gives a picked file's path in MediaStore's data column.
		shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://picked/1"), new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndexOrThrow(String column) {
				return MediaStore.MediaColumns.DATA.equals(column) ? 0 : -1;
			}

			@Override
			public String getString(int column) {
				// Every read returns this path, which the fragment has to turn into a file Uri.
				return "/sdcard/Download/bread.pdf";
			}

			@Override
			public void close() {
			}
		});
		// A one-slot array lets the anonymous callbacks store their answer for the assertions.
		final Object[] answer = new Object[1];
		// The newer callback receives an array, and a file Uri comes back unchanged.
		web().getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] value) {
				answer[0] = value;
			}
		}, null);
		pick("file:///sdcard/Download/loaf.jpg");
		assertArrayEquals(new Uri[] { Uri.parse("file:///sdcard/Download/loaf.jpg") }, (Uri[]) answer[0]);

		ValueCallback<Uri> callback = new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				answer[0] = value;
			}
		};
		((ModuleWebFragment.ChromeClient) web().getWebChromeClient()).openFileChooser(callback);
		// Through the older single-Uri callback, a content Uri is resolved with the cursor above
		// and returned as a file Uri.
		pick("content://picked/1");
		assertEquals(Uri.parse("file:///sdcard/Download/bread.pdf"), answer[0]);

		((ModuleWebFragment.ChromeClient) web().getWebChromeClient()).openFileChooser(callback);
		// Cancelling the picker must still call back, with null.
		pick(null);
		assertNull(answer[0]);
	}

	/** Answers the file chooser as the picker would: with the file, or cancelled. */
	private void pick(String uri) {
		// The fragment wraps its GET_CONTENT Intent in a chooser, so the action is read from
		// EXTRA_INTENT.
		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// A cancel returns no data Intent.
		shadowOf(activity).receiveResult(chooser.intent, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				uri == null ? null : new Intent().setData(Uri.parse(uri)));
	}

	private DownloadManager downloads() {
		return (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * Asserts the total number of enqueued requests, then returns the newest one, at index count -
	 * 1.
	 */
	private ShadowDownloadManager.ShadowRequest lastRequest(int count) {
		assertEquals(count, shadowOf(downloads()).getRequestCount());
		return shadowOf(shadowOf(downloads()).getRequest(count - 1));
	}
}
