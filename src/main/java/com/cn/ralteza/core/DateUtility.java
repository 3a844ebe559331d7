/*
 * Converts Dates to and from text in the forms yyyy-MM-dd HH:mm:ss and yyyy-MM-dd. Locale.US is
 * always used, so the digits stay ASCII whatever the device locale is. Each call builds a new
 * SimpleDateFormat because that class is not thread-safe.
 */
package com.cn.ralteza.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与数据库中字符串的互转，格式为 SQLite 的 datetime() 可读的形式
 */
public class DateUtility {
    private static final String LONG_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String SHORT_FORMAT = "yyyy-MM-dd";

    public static String dateToLongString(Date date) {
        return new SimpleDateFormat(LONG_FORMAT, Locale.US).format(date);
    }

    public static String dateToShortString(Date date) {
        return new SimpleDateFormat(SHORT_FORMAT, Locale.US).format(date);
    }

    /**
     * Returns null when the text is not in the long form.
     */
    public static Date stringToLongDate(String text) {
        try {
            return new SimpleDateFormat(LONG_FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
