/*
 * Resolves Uris to plain paths for code that needs a file, and queries the content resolver only
 * for content Uris.
 */
package com.wellaren.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class UriHelper {
	private UriHelper() {
	}

	/**
	 * The file path of a picked file: a file:// Uri's path, or the data column that the resolver
	 * gives for a content:// Uri. Null when neither is known.
	 */
	@SuppressWarnings("deprecation")
	public static String getPath(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			String[] projection = { MediaStore.MediaColumns.DATA };
			// try-with-resources closes the cursor and skips a null one, which the resolver may
			// return.
			try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
				if (cursor != null && cursor.moveToFirst()) {
					// getColumnIndexOrThrow throws IllegalArgumentException when the provider has
					// no data column. Other schemes fall through to null.
					return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				}
			}
		}
		return null;
	}
}
