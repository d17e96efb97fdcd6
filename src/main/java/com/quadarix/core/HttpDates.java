/*
 * Converts between Date values and strings using four shared SimpleDateFormat instances keyed by
 * name. Parsing tries each pattern in insertion order until one succeeds, and formatting looks up
 * one pattern by key. Every method that touches the shared formatters is synchronized on the
 * class, because the same instances are changed (time zone, leniency) and reused across calls.
 */
package com.quadarix.core;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

// Converts dates to and from strings in a fixed set of named formats
abstract class HttpDates
{
    /**
     * Insertion order matters to parse. "yyyy-MM-dd" stays last because DateFormat.parse accepts a
     * matching prefix, so it would also match an ISO8601 string and drop the time part.
     */
    private final static LinkedHashMap<String, SimpleDateFormat> formats = new LinkedHashMap<String, SimpleDateFormat>(4)
    {{
        put("RFC", new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US));

        put("ISO8601", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US));

        put("UTC", new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss.SSS z", Locale.US));

        put("YMD", new SimpleDateFormat("yyyy-MM-dd", Locale.US));
    }};

    /**
     * Null or unparseable input gives 0 instead of an error.
     */
    static long parseToMillis(String dateTime)
    {
        Date date = parse(dateTime);

        return date != null ? date.getTime() : 0;
    }

    static synchronized String formatRfc(long msSinceEpoch) {
        // Stores the RFC formatter in the static dateFormat field before using it; the class lock
        // keeps concurrent callers from sharing that instance mid-format.
        dateFormat = formats.get("RFC");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return dateFormat.format(new Date(msSinceEpoch));
    }

    static synchronized Date parse(String dateTime) {
        if (dateTime == null) {
            return null;
        }

        Date date = null;

        for (Iterator<String> iterator = formats.keySet().iterator(); iterator.hasNext();) {
            String format = iterator.next();
            try {
                SimpleDateFormat sdf = formats.get(format);
                // GMT only affects patterns with no zone field, here "YMD"; the others take the
                // zone from the text itself.
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                date = sdf.parse(dateTime);
            } catch (NumberFormatException | ParseException | ArrayIndexOutOfBoundsException nfe) { /* Empty -> parse date in the next format */ }
            if (date != null) {
                break;
            }
        }

        return date;
    }

    private static SimpleDateFormat dateFormat;

    static synchronized String format(Date date, String quadaRixFormat) {
        final DateFormat format = formats.get(quadaRixFormat);
        // Keys are case-sensitive, so "rfc" or any unknown name returns null.
        if (null == format) {
            return null;
        }
        // Leniency is set on the shared instance, so it also stays off for later parse calls that
        // use this pattern.
        format.setLenient(false);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
}
