/*
 * Turns timestamp strings in seconds into Date values and formatted text, and counts the time left
 * until a yyyy-MM-dd HH:mm:ss moment. formatDate and formatTime both go through parse. hoursUntil
 * and minutesUntil divide the result of secondsUntil.
 */
package com.elvalia.yiban.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 时间格式与倒计时
 */
public class DateUtils {

	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static List<String> arrayToList(String[] array) {
		List<String> list = new ArrayList<String>();
		// Builds a fresh ArrayList, so unlike Arrays.asList the result can grow and shrink.
		Collections.addAll(list, array);
		return list;
	}

	/**
	 * 秒级时间戳转为日期
	 */
	public static Date parse(String time) {
		// Non-digit text throws NumberFormatException; "1500000000" becomes 1500000000000
		// milliseconds.
		return new Date(Long.parseLong(time) * 1000);
	}

	/**
	 * yyyy-MM-dd HH:mm
	 */
	public static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}

	/**
	 * 秒级时间戳转为 yyyy-MM-dd
	 */
	public static String formatDate(String time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(parse(time));
	}

	/**
	 * 秒级时间戳转为 yyyy-MM-dd HH:mm:ss
	 */
	public static String formatTime(String time) {
		return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).format(parse(time));
	}

	/**
	 * 距 yyyy-MM-dd HH:mm:ss 还有的整小时数
	 */
	public static int hoursUntil(String datetime) {
		// Integer division truncates toward zero: 7199 seconds gives 1, and past moments give zero
		// or a negative count.
		return secondsUntil(datetime) / 3600;
	}

	public static int minutesUntil(String datetime) {
		return secondsUntil(datetime) / 60;
	}

	public static int secondsUntil(String datetime) {
		try {
			Date date = new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).parse(datetime);
			return (int) ((date.getTime() - System.currentTimeMillis()) / 1000);
		} catch (ParseException e) {
			// Unparseable text returns 0, the same value as a moment that is exactly now.
			return 0;
		}
	}
}
