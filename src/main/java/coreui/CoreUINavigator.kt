package coreui

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dravono.apps.core.ui.web.web.WebViewActivity
import com.dravono.apps.core.ui.web.web.WebViewConfig
import com.dravono.apps.core.ui.web.web.WebViewMode

/**
 * Makes the intents that open links: the app's web page screen (its title and subtitle; it has no share button),
 * or the device's browser for external links.
 */
class CoreUINavigator {

    /** A universal link is a page of the event's web app: it opens in the app, embedded in its look. */
    fun createUniversalLinkIntent(context: Context, url: String): Intent =
        WebViewActivity.newIntent(context, url, WebViewConfig.Embedded)

    fun createWebIntent(
        context: Context,
        url: String,
        title: String?,
        isExternal: Boolean,
        webMode: WebViewMode,
        showShareButton: Boolean,
        subtitle: String?,
    ): Intent = if (isExternal) {
        Intent(Intent.ACTION_VIEW, Uri.parse(url))
    } else {
        WebViewActivity.newIntent(context, url, WebViewConfig(webMode))
            .putExtra(WebViewActivity.EXTRA_TITLE, title)
            .putExtra(WebViewActivity.EXTRA_SUBTITLE, subtitle)
    }
}
