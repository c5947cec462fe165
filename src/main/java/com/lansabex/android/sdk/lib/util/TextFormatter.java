/*
 * Formats epoch milliseconds as fixed-width digit strings with SimpleDateFormat and Locale.US, so
 * the digits stay ASCII whatever the device language is. A new formatter is made on every call, so
 * no SimpleDateFormat instance is shared between threads.
 */
package com.lansabex.android.sdk.lib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times as digits, in the device's time zone.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    /**
     * yyyyMMddHHmmss: the last six digits are hour, minute and second.
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(millis));
    }

    /**
     * Year, month and day joined by the separator, e.g. 2013-12-05 for "-".
     */
    public static String formatDate(long millis, String separator) {
        // Quotes are doubled and the separator is wrapped in quotes so its characters are printed
        // as text and not read as pattern letters; e.g. "T" gives the pattern yyyy'T'MM'T'dd, and
        // "'" gives yyyy''''MM''''dd, which prints one quote between the year, month and day.
        String sep = separator == null ? "" : separator.replace("'", "''");
        // A null or empty separator adds nothing, which leaves the plain eight-digit pattern
        // yyyyMMdd.
        String quoted = sep.isEmpty() ? "" : "'" + sep + "'";
        return new SimpleDateFormat("yyyy" + quoted + "MM" + quoted + "dd", Locale.US).format(new Date(millis));
    }

    public static String formatCurrentDate(String separator) {
        return formatDate(System.currentTimeMillis(), separator);
    }
}
