package log.util

import java.util.Date
import java.util.UUID

/** Clock and ids of telemetry packages and sessions. */
object LogUtils {
    /** Milliseconds since the epoch. */
    fun time(): Long = System.currentTimeMillis()

    fun id(): String = UUID.randomUUID().toString()

    fun formatTime(time: Long): String = DateUtils.formatDate(Date(time))
}
