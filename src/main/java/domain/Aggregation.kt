package domain

import java.time.ZonedDateTime

/**
 * The value an item is grouped by in a list under headers.
 */
sealed interface Aggregation

data class TextAggregation(val text: String) : Aggregation

data class DateAggregation(val date: ZonedDateTime) : Aggregation
