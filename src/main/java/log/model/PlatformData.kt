/*
 * Holds the device and host details that SessionData.create copies into a new session.
 */
package log.model

data class PlatformData(
    val deviceOS: String,
    val deviceOSVersion: String,
    val hostApplicationName: String,
    val deviceBrand: String,
    val deviceModel: String,
    val deviceType: String,
    val component: String
)
