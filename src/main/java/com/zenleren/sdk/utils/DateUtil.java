/*
 * Returns the current epoch time as milliseconds, seconds or a decimal string, and formats
 * millisecond timestamps using the device's default locale and time zone.
 */
package com.zenleren.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtil {

    /**
     * @return current time in UNIX timestamp (milliseconds)
     */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * @return current time in UNIX timestamp (seconds)
     */
    public static int dbTimestamp() {
        long dbTimestamp = currentTime() / 1000;
        // Integer division truncates, for example 1700000123456 ms becomes 1700000123 s; the cast
        // to int overflows once the seconds exceed Integer.MAX_VALUE.
        return (int) dbTimestamp;
    }

    public static String currentTimestampAsString() {
        return String.valueOf(currentTime());
    }

    public static String fullDate(long timestamp) {
        // DateFormat.format(Object) accepts a Number as epoch milliseconds, so the long is boxed
        // and formatted in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        return sdf.format(timestamp);
    }

    public static String fullTime(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
        return sdf.format(timestamp);
    }

}
