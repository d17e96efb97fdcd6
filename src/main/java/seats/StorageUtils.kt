package seats

/** A session's seats: as many as come, or [capacity] of which [seatsLeft] are still free. */
sealed class StorageUtils {
    object Unlimited : StorageUtils()

    data class Limited(val seatsLeft: Int, val capacity: Int) : StorageUtils()
}
