package com.mivorio.dev805384.app912371;

import android.text.format.DateUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads feed and stored dates, and writes the stored form used in the database.
 */
public final class DateParser {
    /**
     * The form dates are stored in, always in UTC. It sorts as text in date order.
     */
    private static final String STORED_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Tried in order. The zone forms expect a numeric offset or a zone name after normalise().
     */
    private static final String[] PATTERNS = {
            STORED_PATTERN,
            "EEE, dd MMM yyyy HH:mm:ss Z",
            "dd MMM yyyy HH:mm:ss Z",
            "EEE, dd MMM yyyy HH:mm Z",
            "dd MMM yyyy HH:mm Z",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
    };

    private DateParser() {
    }

    /**
     * Returns the date the whole string describes, or null when no known form fits.
     */
    public static Date parseDate(String text) {
        String normalised = normalise(text);
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = createFormat(pattern);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(normalised, position);
            if (date != null && position.getIndex() == normalised.length()) {
                return date;
            }
        }
        return null;
    }

    /**
     * Returns the current time in the stored form.
     */
    public static String getCurrentDateString() {
        return formatStoredDate(new Date());
    }

    /**
     * Returns the given date in the stored form.
     */
    static String formatStoredDate(Date date) {
        return createFormat(STORED_PATTERN).format(date);
    }

    /**
     * Returns the date relative to now, such as "5 minutes ago".
     */
    public static String formatDate(Date date, Date now) {
        return DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Builds a strict US-locale format in UTC. A new one each call, as SimpleDateFormat is not
     * thread safe.
     */
    private static SimpleDateFormat createFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    /**
     * Turns a trailing "Z" into "+0000" and "+hh:mm" into "+hhmm". ISO 8601 fractional seconds
     * become exactly three digits, and ISO 8601 without them gets ".000", so one pattern reads
     * both.
     */
    private static String normalise(String text) {
        String result = text.replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d{2}):(\\d{2})$", "$1$2");
        if (result.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}(\\.\\d+)?[+-]\\d{4}")) {
            int zone = result.length() - 5;
            int dot = result.indexOf('.');
            String fraction = dot < 0 ? "" : result.substring(dot + 1, zone);
            String millis = (fraction + "000").substring(0, 3);
            result = result.substring(0, 19) + "." + millis + result.substring(zone);
        }
        return result;
    }
}
