/*
 * Opens the event's home page from the launcher and finds the WebView inside the screen container.
 * The tests then drive its WebViewClient directly: link routing, keeping the view between
 * openings, reload on a repeat tap, the error page and its retry, and a guard against a double
 * tap. The page body itself is fetched with OkHttp from the stub backend, because the shadow
 * WebView does not render it. Of the helpers, `openHomePage` taps and searches the views for a
 * WebView, `request` builds a minimal main-frame GET, and `semantics` reads the Compose tree of
 * the container's first child.
 */
package com.dravono.apps.feature.community

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.lifecycle.lifecycleScope
import com.dravono.apps.ComposeSemantics
import com.dravono.apps.ComposeSemantics.click
import com.dravono.apps.ComposeSemantics.texts
import com.dravono.apps.LauncherActivity
import com.dravono.apps.R
import com.dravono.apps.core.ui.web.web.WebViewActivity
import com.dravono.apps.feature.community.event.details.pagebuilder.HomePageWebViewComposeView
import com.dravono.apps.core.ui.web.web.WebViewMode
import com.dravono.apps.feature.exhibitors.list.ExhibitorsFragment
import kotlinx.coroutines.job
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.TestBackend

@RunWith(RobolectricTestRunner::class)
class HomePageWebViewTest {
    /**
     * The same path is used for the URL the WebView loads and for the backend fetch.
     */
    private val path = "/event/harbour-tech-expo-2026/page/home-1/webview"

    @Test
    fun homePageFromTheLauncherInItsCachedWebView() {
        TestBackend.start()
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        val webView = openHomePage(launcher)
        assertEquals("https://127.0.0.1$path", shadowOf(webView).lastLoadedUrl)
        val page = OkHttpClient().newCall(Request.Builder().url(System.getProperty("event.backend")!!.substringBefore("/graphql") + path).build())
            .execute().body!!.string()
        assertTrue(page.contains("Harbour Tech Expo 2026"))
        // Fires the client's callbacks for a successful load, so the page counts as finished
        // before any links are followed.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks()

        // A link of the page goes to the redirect callback and the app's link router: a page of the event's web app
        // (on the web host: a universal link) opens embedded in the app's web page screen, another site in its own;
        // the event's exhibitors page is the launcher's own exhibitors screen.
        val legal = "https://127.0.0.1/legal/privacy-policy"
        // Each URL is paired with the mode expected for it: a page on the web host opens Embedded,
        // and another site opens as Default.
        for ((url, mode) in listOf(legal to WebViewMode.Embedded, "https://www.example.org/" to WebViewMode.Default)) {
            // A true result means the WebView does not load the link itself, because the app
            // handles it.
            assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request(url)))
            // Consuming the intent keeps each loop pass, and the null check later, looking only at
            // new starts.
            val opened = shadowOf(launcher).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, opened.component!!.className)
            // Pairing the two extras checks both in one assertion; the mode is compared by its
            // enum name.
            assertEquals(url to mode.name, opened.getStringExtra(WebViewActivity.EXTRA_URL) to opened.getStringExtra(WebViewActivity.EXTRA_MODE))
            // Embedded, the page shows alone; else under the screen's bar (its title and subtitle).
            val page = Robolectric.buildActivity(WebViewActivity::class.java, opened).setup().get()
            // The action bar shows only in Default mode.
            assertEquals(mode == WebViewMode.Default, page.supportActionBar!!.isShowing)
        }
        // The result is not asserted here; this link swaps the launcher's fragment instead of
        // starting an activity.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request("https://127.0.0.1/event/harbour-tech-expo-2026/exhibitors"))
        assertTrue(launcher.supportFragmentManager.findFragmentById(R.id.screenContainer) is ExhibitorsFragment)
        // Null confirms the exhibitors link started no activity.
        assertNull(shadowOf(launcher).nextStartedActivity)

        // Kept between openings; opening it again while shown forces a refresh.
        launcher.findViewById<View>(R.id.exhibitorsButton)!!.performClick()
        // Leaving for exhibitors and coming back returns the same WebView instance, so the page is
        // kept.
        assertSame(webView, openHomePage(launcher))
        // A second tap while the page is shown must reload it; idling runs the posted work, and
        // exactly one reload is expected.
        launcher.findViewById<View>(R.id.homePageButton)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, shadowOf(webView).getReloadInvocations())
    }

    @Test
    fun aLoadErrorShowsTheErrorPageUntilItsRetryLoadsThePage() {
        TestBackend.start()
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        val webView = openHomePage(launcher)
        val client = shadowOf(webView).webViewClient
        // The URL is captured before the error, because the later `loadUrl("about:blank")` changes
        // `webView.url`.
        val url = webView.url!!
        // The failed load is replayed as started, error, then finished, in the order the client
        // would see it.
        client.onPageStarted(webView, webView.url, null)
        client.onReceivedError(webView, request(webView.url!!), object : WebResourceError() {
            // ERROR_HOST_LOOKUP is -2, which is where the "-2" in the expected error text comes
            // from.
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        client.onPageFinished(webView, webView.url)
        webView.loadUrl("about:blank") // where the failed load left the web view
        ShadowLooper.idleMainLooper()
        val root = semantics(launcher)
        // The error text reads "WEB: <code> - <description>".
        assertTrue(texts(root).contains("WEB: -2 - net::ERR_NAME_NOT_RESOLVED"))

        // The node labelled "Back" acts as the retry: it loads the captured URL again.
        click(root, "Back")
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        client.onPageStarted(webView, url, null)
        client.onPageFinished(webView, url)
        // Idling for a second lets delayed work run before the error page is expected to be gone.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        // No text starting with "WEB:" means the error page has been replaced by the page.
        assertTrue(texts(semantics(launcher)).none { it.startsWith("WEB:") })
    }

    @Test
    fun aSecondTapBeforeThePageLoadsShowsItOnce() {
        TestBackend.start()
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        launcher.findViewById<View>(R.id.homePageButton)!!.performClick()
        launcher.findViewById<View>(R.id.homePageButton)!!.performClick()
        // With no child coroutines left in the launcher's lifecycle scope, the work started by
        // both taps has finished.
        TestBackend.awaitUntil { launcher.lifecycleScope.coroutineContext.job.children.none() }
        val container = launcher.findViewById<ViewGroup>(R.id.screenContainer)!!
        // Only one home page view may be among the container's direct children after two quick
        // taps.
        assertEquals(1, (0 until container.childCount).count { container.getChildAt(it) is HomePageWebViewComposeView })
    }

    private fun openHomePage(launcher: LauncherActivity): WebView {
        launcher.findViewById<View>(R.id.homePageButton)!!.performClick()
        var webView: WebView? = null
        // `webView` is reassigned on each poll, so the value returned is the one found by the poll
        // that succeeded.
        TestBackend.awaitUntil { webView = findWebView(launcher.findViewById<View>(R.id.screenContainer)!!); webView != null }
        return webView!!
    }

    /**
     * A fixed main-frame GET with a user gesture and no headers; only the URL varies.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Reads the Compose view at index 0 of the container, so the home page must be the container's
     * first child.
     */
    private fun semantics(launcher: LauncherActivity) =
        ComposeSemantics.root(launcher.findViewById<ViewGroup>(R.id.screenContainer)!!.getChildAt(0) as ViewGroup)

    /**
     * A depth-first search that returns the first WebView in child order, or null if there is
     * none.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }
}
