package dateformat

import java.time.temporal.TemporalAccessor
import java.util.Locale

/**
 * Formats dates and times in a [DateStyle], in the locale current at the call.
 */
class DateFormatter {

    fun format(date: TemporalAccessor, style: DateStyle): String =
        style.formatter.withLocale(Locale.getDefault()).format(date)
}
