package com.lorrefen.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtils {

	/**
	 * The file path behind a picked file's uri (file: or content:), or null when none can be found.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null) {
				try {
					int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					if (column >= 0 && cursor.moveToFirst()) {
						return cursor.getString(column);
					}
				} finally {
					cursor.close();
				}
			}
		}
		return null;
	}

	/**
	 * The file name at the end of a picture's URL, without its query or fragment.
	 */
	public static String getFileName(String url) {
		String path = url.split("[?#]")[0];
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
