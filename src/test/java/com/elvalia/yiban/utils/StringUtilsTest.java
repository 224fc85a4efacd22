/*
 * Checks three StringUtils helpers: the mobile number format, part-by-part version comparison, and
 * friendly_time's wording by age, with ago building timestamps relative to now.
 */
package com.elvalia.yiban.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void mobileNumberIsElevenDigitsStartingWithOne() {
        assertTrue(StringUtils.isMobileNumber("13812345678"));
        assertFalse(StringUtils.isMobileNumber("1381234567"));
        assertFalse(StringUtils.isMobileNumber("23812345678"));
        assertFalse(StringUtils.isMobileNumber("1381234567a"));
    }

    @Test
    public void compareVersionComparesEachPartAsANumber() {
        // 10 is greater than 9 as a number, although "10" sorts before "9" as text.
        assertEquals(1, StringUtils.compareVersion("1.10.0", "1.9.5"));
        assertEquals(-1, StringUtils.compareVersion("2.0", "2.0.1"));
        // A missing part counts as 0, so 2.1 equals 2.1.0.
        assertEquals(0, StringUtils.compareVersion("2.1", "2.1.0"));
    }

    @Test
    public void friendlyTimeDependsOnAge() {
        assertEquals("刚刚", StringUtils.friendly_time(ago(0)));
        assertEquals("5分钟前", StringUtils.friendly_time(ago(5)));
        assertEquals("3小时前", StringUtils.friendly_time(ago(3 * 60)));
        // 24*60 = 1440 minutes, exactly one day ago.
        assertEquals("昨天", StringUtils.friendly_time(ago(24 * 60)));
        assertEquals("4天前", StringUtils.friendly_time(ago(4 * 24 * 60)));
        String old = ago(40 * 24 * 60);
        // After 40 days only the date remains: the first ten characters, yyyy-MM-dd.
        assertEquals(old.substring(0, 10), StringUtils.friendly_time(old));
    }

    /**
     * Formats the moment minutes before now, to the minute, in the format friendly_time is given.
     */
    private static String ago(long minutes) {
        Date date = new Date(System.currentTimeMillis() - minutes * 60000);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }
}
