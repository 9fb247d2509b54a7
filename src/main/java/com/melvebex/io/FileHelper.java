package com.melvebex.io;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked Uri into the path of the file behind it.
 */
public final class FileHelper {

	/**
	 * A file: Uri gives its path, a content: Uri the path its provider tells in the data column.
	 * Null when the provider tells none, as for photos that are not stored on the device.
	 */
	public static String FilePathFromUri(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) path = cursor.getString(0);
			cursor.close();
		}
		return path;
	}

	/**
	 * A path is local unless it is missing or a web address.
	 */
	public static boolean isLocal(String path) {
		return path != null && !path.startsWith("http://") && !path.startsWith("https://");
	}
}
