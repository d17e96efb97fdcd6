/*
 * A connection entry is either one shown connection with text and an optional thumbnail, or a
 * remaining count.
 */
package people

sealed class ConnectionItem {

    data class CommonConnection(val textToShow: String, val thumbUrl: String?) : ConnectionItem()

    data class Remaining(
        val remainingSize: Int,
    ) : ConnectionItem()
}
