package exceptions

/**
 * No app on the device could open the URL.
 */
class OpenUrlException(url: String, cause: Throwable) : Exception("Cannot open $url", cause)
