/*
 * Checks input with regular expressions, masks contact details, converts between lists and comma
 * text, and formats times, durations and versions. The matches-based checks test the whole string.
 * The masking methods return their input unchanged when the pattern does not fit.
 */
package com.elvalia.yiban.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 字符串、时间格式与校验
 */
public class StringUtils {

	private static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

	/**
	 * 手机号：1开头的11位数字
	 */
	public static boolean isMobileNumber(String mobile) {
		// Requires 1, then a digit from 3 to 9, then nine more digits, for 11 digits in total.
		return mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * 用户名：3到16位汉字、字母、数字或下划线
	 */
	public static boolean checkUsernameInput(String name) {
		// \w covers letters, digits and underscore, and the range adds common CJK characters.
		return name.matches("[\\u4e00-\\u9fa5\\w]{3,16}");
	}

	public static boolean checkEmailInput(String email) {
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean isNumeric(String str) {
		return str.matches("\\d+");
	}

	/**
	 * 138****5678
	 */
	public static String getHiddenMobile(String mobile) {
		// "13812345678" becomes "138****5678"; only the first run of 11 digits is masked.
		return mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
	}

	/**
	 * abc***@qq.com
	 */
	public static String getHiddenMail(String mail) {
		return mail.replaceAll("^([^@]{1,3})[^@]*@", "$1***@");
	}

	/**
	 * 其他账号：保留首尾各3位
	 */
	public static String getHiddenMid(String account) {
		// Needs at least 7 characters to match: "abcdefgh" becomes "abc****fgh", and shorter text
		// stays as it is.
		return account.replaceAll("^(.{3}).+(.{3})$", "$1****$2");
	}

	/**
	 * 姓名：只显示第一个字
	 */
	public static String getHiddenName(String name) {
		// The lookbehind matches every character that has one before it, so each character after
		// the first becomes *.
		return name.replaceAll("(?<=.).", "*");
	}

	/**
	 * 逗号分隔的字符串转为列表，空项略过
	 */
	public static List<String> str2list(String str) {
		List<String> list = new ArrayList<String>();
		// "a,,b" gives [a, b], and an empty string gives an empty list.
		for (String s : str.split(",")) {
			if (!s.equals("")) {
				list.add(s);
			}
		}
		return list;
	}

	/**
	 * 列表转为逗号分隔的字符串
	 */
	public static String list2str(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	/**
	 * 秒级时间戳转为 yyyy-MM-dd HH:mm
	 */
	public static String getDateToString2(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time * 1000));
	}

	/**
	 * 毫秒时长转为 mm:ss
	 */
	public static String formatDuration(int duration) {
		int seconds = duration / 1000;
		return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * yyyy-MM-dd HH:mm 转为友好时间：刚刚、n分钟前、n小时前、昨天、前天、n天前，更早的显示日期
	 */
	public static String friendly_time(String time) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return time;
		}
		// A time in the future gives negative minutes and so falls into 刚刚.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			// 90 minutes gives "1小时前"; the hours are truncated.
			return minutes / 60 + "小时前";
		}
		long days = minutes / (24 * 60);
		if (days == 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		} else if (days < 10) {
			return days + "天前";
		}
		// Ten days or more shows the first 10 characters, which is the yyyy-MM-dd part.
		return time.substring(0, 10);
	}

	/**
	 * 版本比较：1 本地较新，0 相同，-1 服务器较新
	 */
	public static int compareVersion(String local, String server) {
		String[] a = local.split("\\.");
		String[] b = server.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// A missing part counts as 0, so "1.2" against "1.2.1" gives -1; a non-numeric part
			// throws NumberFormatException.
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y ? 1 : -1;
			}
		}
		return 0;
	}

	/**
	 * 日期转为 yyyy-MM-dd
	 */
	public static String date2String(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/**
	 * 日期转为 yyyy年MM月dd日
	 */
	public static String date2ChineseString(Date date) {
		return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(date);
	}

	/**
	 * 今天，yyyy-MM-dd
	 */
	public static String getToday() {
		return date2String(new Date());
	}

	/**
	 * Calendar.DAY_OF_WEEK（1为周日）转为 周日..周六
	 */
	public static String getWeek(int week) {
		// A week outside 1 to 7 throws ArrayIndexOutOfBoundsException.
		return WEEKS[week - 1];
	}
}
