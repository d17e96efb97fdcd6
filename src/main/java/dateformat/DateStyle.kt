package dateformat

import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * The ways the app shows a date or a time, in the user's locale.
 */
enum class DateStyle(internal val formatter: DateTimeFormatter) {
    DATE_SHORT(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)),
    DATE_FULL_YEAR(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL)),
    DATETIME_FULL(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.FULL, FormatStyle.SHORT)),
    TIME_ONLY(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)),
}
