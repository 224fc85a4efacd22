/*
 * Keeps sound files on external storage under SOUND_PATH, each named by the MD5 hex of its url, so
 * the same url always maps to the same file. checkSoundExist only tests for that file.
 * downloadSoundFile works on a new background thread: it fetches the file when it is missing,
 * reads its duration and reports the result to the caller's handler.
 */
package com.elvalia.yiban.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 语音文件缓存：按 url 的 MD5 存在 SOUND_PATH 下，下载一次，之后从缓存播放
 */
public class CacheUtil {

	public static final String SOUND_PATH = "/mnt/sdcard/Yiban/sound_files";

	public static boolean checkSoundExist(String url) {
		return new File(SOUND_PATH, MD5.MD5Encode(url)).exists();
	}

	/**
	 * 没有缓存时下载，然后把时长（毫秒）以 what=1、arg1 发给 handler
	 */
	public static void downloadSoundFile(Context context, final String url, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				File file = new File(SOUND_PATH, MD5.MD5Encode(url));
				try {
					// Reuses an existing cache file, so only the first request for a url goes to
					// the network.
					if (!file.exists()) {
						download(url, file);
					}
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					retriever.setDataSource(file.getPath());
					String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					retriever.release();
					Message msg = handler.obtainMessage(1);
					// A missing duration sends 0; a duration of "3500" sends arg1 = 3500
					// milliseconds.
					msg.arg1 = duration == null ? 0 : Integer.parseInt(duration);
					handler.sendMessage(msg);
				} catch (Exception e) {
					Log.i("CacheUtil", "sound " + url + ": " + e);
				}
			}
		}.start();
	}

	private static void download(String url, File file) throws Exception {
		file.getParentFile().mkdirs();
		// The copy goes into a .tmp file and is renamed only after the whole body is written, so a
		// partial download never takes the cache name that checkSoundExist checks.
		File tmp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(tmp);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		tmp.renameTo(file);
	}
}
