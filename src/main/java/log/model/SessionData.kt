/*
 * Carries the device, host and component details of one logging session, serialized under fixed
 * names such as sessionStartDate and deviceOS. create copies these details from PlatformData and
 * leaves sessionStart and sessionId null until refreshSession fills both. LogPackage uses
 * sessionId as its packageId when it is set and otherwise makes a fresh id, so packages built
 * after a refresh carry the new session id.
 */
package log.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import log.util.LogUtils

@Serializable
@SerialName("com.quadarix.log.model.SessionData")
data class SessionData(
    @SerialName("sessionStartDate")
    var sessionStart: String? = null,
    var sessionId: String? = null,
    var deviceBrand: String? = null,
    var deviceModel: String? = null,
    var deviceType: String? = null,
    @SerialName("deviceOS")
    var deviceOperatingSystem: String? = null,
    @SerialName("deviceOSVersion")
    var deviceOperatingSystemVersion: String? = null,
    var hostApplicationName: String? = null,
    var component: String? = null,
    var componentVersion: String? = null
) {
    /**
     * Sets a new formatted start time and a new id together, replacing both earlier values.
     */
    fun refreshSession() {
        sessionStart = LogUtils.formatTime(LogUtils.time())
        sessionId = LogUtils.id()
    }

    companion object {
        /**
         * JvmStatic lets Java callers write SessionData.create(...) without going through
         * Companion.
         */
        @JvmStatic
        fun create(
            platform: PlatformData,
            componentVersion: String?
        ): SessionData {
            return SessionData().also {
                it.deviceBrand = platform.deviceBrand
                it.deviceModel = platform.deviceModel
                it.deviceType = platform.deviceType
                it.deviceOperatingSystem = platform.deviceOS
                it.deviceOperatingSystemVersion = platform.deviceOSVersion
                it.hostApplicationName = platform.hostApplicationName
                it.component = platform.component
                it.componentVersion = componentVersion
            }
        }
    }
}
