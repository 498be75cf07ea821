/*
 * Turns a Uri into a filesystem path. A file Uri gives its path directly; any other Uri is looked
 * up in the MediaStore DATA column. The result is null when the query yields no cursor or no row.
 */
package com.elritix.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Uri → 文件路径
 */
public class FileUtil {

	public static String getFilePath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
