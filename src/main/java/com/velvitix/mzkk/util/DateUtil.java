package com.velvitix.mzkk.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the server ("yyyy-MM-dd HH:mm:ss") turned into labels relative to now.
 */
public class DateUtil {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Parses date with pattern into milliseconds since 1970; 0 when it does not match.
     */
    public static long dateToTimeStamp(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            Log.d("DateUtil", "dateToTimeStamp: " + e.toString());
            return 0;
        }
    }

    /**
     * 刚刚 under a minute, then N分钟前, N小时前 and N天前 up to 30 days; older times show their
     * date, e.g. 2024-01-31.
     */
    public static String convertTimeToFormat(long timeStamp) {
        long diff = System.currentTimeMillis() - timeStamp;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(timeStamp));
    }
}
