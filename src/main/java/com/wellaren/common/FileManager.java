/*
 * Puts downloads in a Wellaren folder under the public Downloads directory and names them from the
 * server's headers.
 */
package com.wellaren.common;

import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;

public class FileManager {
	private File getDownloadDirectory() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Wellaren");
	}

	public void prepareDownloadDirectory() {
		getDownloadDirectory().mkdirs();
	}

	public String getFileName(String contentDisposition, String url, String mimeType) {
		// URLUtil takes the URL first, so the arguments are passed in a different order from this
		// method's own.
		return URLUtil.guessFileName(url, contentDisposition, mimeType);
	}

	public Uri getDownloadUri(String fileName) {
		return Uri.fromFile(new File(getDownloadDirectory(), fileName));
	}
}
