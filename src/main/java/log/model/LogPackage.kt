package log.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.Json
import log.util.LogUtils

@Serializable
@SerialName("com.quadarix.log.model.LogPackage")
class LogPackage(
    private val sessionData: SessionData?,
    val apiKey: String?
) {
    /**
     * Not serialized, so the age that isExpired checks always counts from construction and never
     * appears in the JSON.
     */
    @Transient
    private val startTime = LogUtils.time()

    /**
     * Packages built from the same session share an id and so compare equal; without a session id
     * each package gets a fresh id.
     */
    val packageId = sessionData?.sessionId?: LogUtils.id()
    private val entries = ArrayList<LogEvent>(2000)

    /**
     * The name the package is saved under while it waits to be sent: its own, since the packages
     * of one session share the packageId and would overwrite each other's file.
     */
    @Transient
    private val fileName = LogUtils.id()

    fun getFileName() = fileName

    fun addEvent(event: LogEvent) {
        entries.add(event)
    }

    fun toJson(): String =
        json.encodeToString(serializer(), this)

    fun shouldFlush() = isFull() || isExpired()

    private fun isFull() = entries.size >= 2000

    private fun isExpired() = LogUtils.time() - startTime >= 60_000L

    companion object {
        /**
         * Needed so packageId and entries, which have initializers, are still written to the JSON.
         */
        private val json = Json { encodeDefaults = true }
    }

    override fun equals(other: Any?) =
        if(other is LogPackage) {
            other.packageId == packageId
        } else {
            false
        }

    override fun hashCode() = packageId.hashCode()

    override fun toString() = "LogPackage(sessionData=$sessionData, apiKey=$apiKey)"
}
