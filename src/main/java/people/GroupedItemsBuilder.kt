/*
 * Flattens items already grouped by Aggregation into one list, with a header item before each
 * group. A map whose only key is null comes back as its item list with no header. Otherwise,
 * groups are ordered so the null-keyed group comes last. Header titles come from the text, a
 * short-formatted date, or a localized no-aggregation string.
 */
package people

import com.dravono.apps.core.common.StringResourceProvider
import dateformat.DateFormatter
import dateformat.DateStyle
import domain.Aggregation
import domain.DateAggregation
import domain.TextAggregation
import java.time.ZonedDateTime
import resources.CommonStrings

class GroupedItemsBuilder(
    private val stringResourceProvider: StringResourceProvider,
    private val dateFormatter: DateFormatter,
) {

    /**
     * T must be a subtype of X so that headers and items can share one result list.
     */
    fun <X : Any, T : X> buildHeaderedList(
        aggregationToItemsMap: Map<Aggregation?, List<T>>,
        headerCreator: (headerTitle: String) -> X,
    ): List<X> {
        // {null: [a, b]} gives [a, b]. {A: [a], null: [b]} gives [header A, a, header none, b]. An
        // empty map gives an empty list.
        return if (aggregationToItemsMap.isSingleUngrouped()) {
            aggregationToItemsMap.values.first()
        } else {
            aggregationToItemsMap.buildGroupedList(headerCreator)
        }
    }

    private fun <X : Any, T : X> Map<Aggregation?, List<T>>.buildGroupedList(
        headerCreator: (String) -> X,
    ): List<X> {
        // sortedWith is stable, so groups with a non-null key keep the map's iteration order among
        // themselves.
        return entries.sortedWith(NullKeyLastComparator()).flatMap { (aggregation, items) ->
            val headerTitle = aggregation.headerTitle()
            buildList {
                add(headerCreator(headerTitle))
                addAll(items)
            }
        }
    }

    private fun Aggregation?.headerTitle(): String =
        when (this) {
            is TextAggregation -> text
            is DateAggregation -> formatDate(date)
            null -> stringResourceProvider.getString(CommonStrings.noAggregationTitle)
        }

    private fun formatDate(date: ZonedDateTime): String = dateFormatter.format(date, DateStyle.DATE_SHORT)

    private fun Map<Aggregation?, *>.isSingleUngrouped(): Boolean =
        size == 1 && keys.firstOrNull() == null

    // Entries with a non-null key come before those with a null key.
    private class NullKeyLastComparator : Comparator<Map.Entry<Aggregation?, Any?>> {
        /**
         * The arguments are swapped: a keyed o1 against a null-keyed o2 gives compareValues(false,
         * true), which is negative, so o1 sorts first.
         */
        override fun compare(o1: Map.Entry<Aggregation?, Any?>?, o2: Map.Entry<Aggregation?, Any?>?): Int =
            compareValues(o2?.key != null, o1?.key != null)
    }
}
