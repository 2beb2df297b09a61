/*
 * Converts between strings, Dates, epoch milliseconds and Timestamps using SimpleDateFormat
 * patterns, with yyyy-MM-dd HH:mm:ss as the default. Each one-argument overload passes that
 * default to its two-argument form, and the Timestamp converter builds on convertStringToDate. A
 * null Date, string or pattern yields null rather than an exception.
 */
package com.fennotix.common.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    
    public static final String TAG = TimeUtil.class.getSimpleName();
    
    public static final String TIME_FORMAT_DEFAULT = "yyyy-MM-dd HH:mm:ss";
    
    /**
     * Each constant builds on the one before: 60 × 1000 = 60000, 60 × 60000 = 3600000, and 24 ×
     * 3600000 = 86400000.
     */
    public static final long MS_PER_SEC  = 1000L;
    public static final long MS_PER_MIN  = 60000L;
    public static final long MS_PER_HOUR = 3600000L;
    public static final long MS_PER_DAY  = 86400000L;
    
    public static Date convertStringToDate(String time) throws ParseException {
        return convertStringToDate(time, TIME_FORMAT_DEFAULT);
    }
    
    public static Date convertStringToDate(String time,
                                           String format) throws ParseException {
        Date newTime = null;
        if (time != null && format != null) {
            // Each call creates its own formatter, using the default locale and time zone. parse
            // reads from the start of the string and does not require all of it to be consumed.
            SimpleDateFormat df = new SimpleDateFormat(format);
            newTime = df.parse(time);
        }
        return newTime;
    }
    
    public static String convertTimeMsToString(long timeMs) throws ParseException {
        return convertTimeMsToString(timeMs, TIME_FORMAT_DEFAULT);
    }
    
    public static String convertTimeMsToString(long timeMs, String format) throws ParseException {
        String time = null;
        if (format != null) {
            SimpleDateFormat df = new SimpleDateFormat(format);
            // The same millisecond value prints differently under different default time zones.
            time = df.format(new Date(timeMs));
        }
        return time;
    }
    
    public static String convertDateToString(Date time) throws ParseException {
        return convertDateToString(time, TIME_FORMAT_DEFAULT);
    }
    
    public static String convertDateToString(Date time, String format) throws ParseException {
        String newTime = null;
        if (time != null && format != null) {
            SimpleDateFormat df = new SimpleDateFormat(format);
            newTime = df.format(time);
        }
        return newTime;
    }
    
    public static Timestamp convertStringToTimestamp(String time) throws ParseException {
        return convertStringToTimestamp(time, TIME_FORMAT_DEFAULT);
    }
    
    public static Timestamp convertStringToTimestamp(String time,
                                                     String format) throws ParseException {
        // A null time or format gives null, as convertStringToDate does.
        Date t = convertStringToDate(time, format);
        return t == null ? null : new Timestamp(t.getTime());
    }
}
