package cookie

import android.webkit.CookieManager

/**
 * Puts the signed-in user's web token into the web views' cookies for the app's web host, so that the
 * web pages open signed in. Nothing is set while the host or the token is unknown.
 */
class WebTokenCookieManager(
    private val webHost: () -> String?,
    private val webToken: () -> String?,
) {
    fun setCookies() {
        val host = webHost() ?: return
        val token = webToken() ?: return
        CookieManager.getInstance().setCookie("https://$host", "$COOKIE_NAME=$token; Path=/; Secure")
    }

    private companion object {
        const val COOKIE_NAME = "webToken"
    }
}
