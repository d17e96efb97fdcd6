/*
 * Checks that GroupedItemsBuilder flattens groups into one list with a header ahead of each
 * group's items, and checks how ConnectionStatusMapper maps connection states.
 */
package people

import com.dravono.apps.core.common.StringResourceProvider
import connections.ConnectionState
import dateformat.DateFormatter
import domain.Aggregation
import domain.DateAggregation
import domain.TextAggregation
import java.time.ZoneOffset
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PeopleListTest {
    private val builder = GroupedItemsBuilder(
        StringResourceProvider(RuntimeEnvironment.getApplication().resources),
        DateFormatter(),
    )

    @Test
    fun itemsComeUnderTheirHeadersWithTheUngroupedLast() {
        val day = DateAggregation(ZonedDateTime.of(2026, 12, 16, 10, 0, 0, 0, ZoneOffset.UTC))
        val groups: Map<Aggregation?, List<String>> =
            linkedMapOf(null to listOf("c"), TextAggregation("Hall A") to listOf("a1", "a2"), day to listOf("d"))

        // The null group comes first in the map but is placed last, under the header "Other"; the
        // date header takes the form month/day/two-digit year.
        val list = builder.buildHeaderedList(groups) { "# $it" }

        assertEquals(listOf("# Hall A", "a1", "a2", "# 12/16/26", "d", "# Other", "c"), list)
        // When the null group is the only group, its items come back with no header at all.
        assertEquals(listOf("x", "y"), builder.buildHeaderedList(mapOf(null to listOf("x", "y"))) { "# $it" })
    }

    @Test
    fun onlyATwoWayConnectionCountsAsConnected() {
        assertEquals(ConnectionStatus.NOT_CONNECTED, ConnectionStatusMapper.map(ConnectionState.CONNECTED_ONE_WAY))
        assertEquals(ConnectionStatus.CONNECTED, ConnectionStatusMapper.map(ConnectionState.CONNECTED_TWO_WAY))
        // A null state maps to null, not to NOT_CONNECTED.
        assertEquals(null, ConnectionStatusMapper.map(null))
    }
}
