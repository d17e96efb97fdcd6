package config

/**
 * The app's configuration: webHost is the host of the event web pages the app opens in-app; the legal documents'
 * and the exhibitor centre's addresses (none: the app's own default addresses).
 */
data class AppConfig(
    val webHost: String,
    val legalNoticeUrl: String? = null,
    val cookiePolicyUrl: String? = null,
    val privacyPolicyUrl: String? = null,
    val termsOfUseUrl: String? = null,
    val resourceCenterUrl: String? = null,
    val exhibitorCenterUrl: String? = null,
)
