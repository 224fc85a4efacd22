/*
 * Measures and clears cache directories. getCacheSize adds up file lengths recursively and picks a
 * B, KB or MB unit. cleanInternalCache empties the app's cache directory but keeps the directory
 * itself.
 */
package com.elvalia.yiban.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小与清理
 */
public class DataCleanManager {

	/**
	 * 目录大小，如 1.25MB
	 */
	public static String getCacheSize(File file) {
		double size = getFolderSize(file);
		if (size < 1024) {
			// For example, 1023 bytes gives "1023B", 1536 gives "1.50KB" and 1310720 gives
			// "1.25MB"; a missing directory counts as 0.
			return (int) size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.CHINA, "%.2fKB", size / 1024);
		}
		return String.format(Locale.CHINA, "%.2fMB", size / 1024 / 1024);
	}

	/**
	 * 清除 /data/data/包名/cache 下的内容
	 */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	private static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.isDirectory() ? getFolderSize(f) : f.length();
			}
		}
		return size;
	}

	private static void deleteFilesByDirectory(File directory) {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// Children are removed first because File.delete cannot remove a directory
					// that still has content.
					deleteFilesByDirectory(f);
				}
				f.delete();
			}
		}
	}
}
