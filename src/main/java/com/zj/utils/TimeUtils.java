package com.zj.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats epoch-second strings in the device's default time zone, since the formatter sets none;
 * non-numeric input makes parseLong throw.
 */
public class TimeUtils {

    /** Seconds since the epoch as "yyyy-MM-dd HH:mm:ss". */
    public static String formatTimestamp(String seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(Long.parseLong(seconds) * 1000L));
    }
}
