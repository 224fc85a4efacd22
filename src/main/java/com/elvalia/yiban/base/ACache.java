/*
 * get builds a new instance on each call, and the constructor creates the directory if it is
 * absent.
 */
package com.elvalia.yiban.base;

import android.content.Context;

import java.io.File;

/**
 * 文件缓存，存放在应用缓存目录下的ACache中
 */
public class ACache {
	private File cacheDir;

	public static ACache get(Context ctx) {
		return new ACache(new File(ctx.getCacheDir(), "ACache"));
	}

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}
}
