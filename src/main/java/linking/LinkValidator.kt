package linking

import android.net.Uri

/** Tells universal links (pages of the event's web app, on the app config's web host) from other links. */
class LinkValidator(private val webHost: () -> String?) {

    fun isUniversalLink(url: String): Boolean {
        val uri = Uri.parse(url)
        return uri.scheme == "https" && uri.host != null && uri.host == webHost()
    }
}
