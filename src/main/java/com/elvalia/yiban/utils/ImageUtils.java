/*
 * Loads local images downsampled by a power of two, re-encodes them as JPEG to fit a size budget,
 * and writes them to the cache directory before upload. bitmapFromUrl and compressPath differ only
 * in their side limit, 1280 or 320. compressBitmap and saveBitmapFile each work on a Bitmap that
 * is already loaded.
 */
package com.elvalia.yiban.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地图片的读取、压缩与保存（上传前）
 */
public class ImageUtils {

	/**
	 * 读取本地图片，长边不超过1280
	 */
	public static Bitmap bitmapFromUrl(String path) {
		return decode(path, 1280);
	}

	/**
	 * 读取本地图片的缩略图，长边不超过320
	 */
	public static Bitmap compressPath(String path) {
		return decode(path, 320);
	}

	/**
	 * 按质量压缩到200KB以内
	 */
	public static Bitmap compressBitmap(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality drops by 10 each pass, from 90 down to 10; if the image is still over 200KB at
		// 10, that output is kept anyway.
		while (out.size() > 200 * 1024 && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] data = out.toByteArray();
		// The JPEG bytes are decoded again, so the returned bitmap carries the compression loss.
		// The 200KB limit applies to the encoded bytes, not to the bitmap in memory.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * 存为缓存目录下的jpg文件
	 */
	public static File saveBitmapFile(Context context, Bitmap bitmap) {
		File file = null;
		try {
			file = File.createTempFile("img_", ".jpg", context.getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	private static Bitmap decode(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads only the width and height, without allocating pixels.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// For a 4000x3000 image with a limit of 1280, 4000 and then 2000 are too large, so sample
		// becomes 4 and the decoded size is 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
