package config

/**
 * The app's configuration: webHost is the host of the event web pages the app opens in-app.
 */
data class AppConfig(
    val webHost: String,
)
