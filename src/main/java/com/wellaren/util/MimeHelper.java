/*
 * Maps a URL's file extension to a MIME type through the platform's MimeTypeMap.
 */
package com.wellaren.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public final class MimeHelper {
	private MimeHelper() {
	}

	/**
	 * The MIME type for the URL's file extension, or null when it has none or an unknown one.
	 */
	public static String getMimeType(String url) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension.isEmpty()) {
			return null;
		}
		// Lowercasing lets "bread.PDF" match "pdf" and give "application/pdf".
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
	}
}
