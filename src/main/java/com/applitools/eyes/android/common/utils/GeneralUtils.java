package com.applitools.eyes.android.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formatting shared by the SDK. Both formats are written in UTC.
 */
public class GeneralUtils {

    private static final String DATE_FORMAT_RFC1123 = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";
    private static final String DATE_FORMAT_ISO8601 = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * @return The date in RFC 1123 form, e.g. "Tue, 03 Jun 2008 11:05:30 GMT".
     */
    public static String toRfc1123(Calendar calendar) {
        return format(calendar, DATE_FORMAT_RFC1123);
    }

    /**
     * @return The date in ISO 8601 form, e.g. "2008-06-03T11:05:30Z".
     */
    public static String toISO8601DateTime(Calendar calendar) {
        return format(calendar, DATE_FORMAT_ISO8601);
    }

    private static String format(Calendar calendar, String pattern) {
        ArgumentGuard.notNull(calendar, "calendar");
        // A new formatter on every call, because SimpleDateFormat is not thread safe. Locale.US
        // keeps day and month names in English.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
        // Only the calendar's instant is used. Its own time zone is ignored, which keeps the
        // literal 'Z' and 'GMT' true.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(calendar.getTime());
    }
}
