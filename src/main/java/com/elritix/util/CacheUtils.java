/*
 * Reports the size of the app cache directory by summing every file below it recursively, in
 * megabytes with two decimals. Locale.US keeps the decimal point a dot, so 3,145,728 bytes gives
 * "3.00M".
 */
package com.elritix.util;

import com.elritix.base.MultiApp;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小（应用缓存目录，含图片磁盘缓存）
 */
public class CacheUtils {

	public static String getCacheSize() {
		return String.format(Locale.US, "%.2fM", sizeOf(MultiApp.getAppContext().getCacheDir()) / 1024f / 1024f);
	}

	private static long sizeOf(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += sizeOf(child);
		}
		return size;
	}
}
