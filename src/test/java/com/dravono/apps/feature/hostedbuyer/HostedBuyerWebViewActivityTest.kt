/*
 * A launcher button starts the hosted buyer web activity, and the test builds that activity from
 * the captured intent and checks the URL its WebView loads. The page is fetched from the stub
 * backend to pull out the message that its button posts. Calling the JavaScript bridge registered
 * as "AndroidWebViewCallback" directly shows that another message type leaves the activity open
 * and the page's own message finishes it.
 */
package com.dravono.apps.feature.hostedbuyer

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.dravono.apps.LauncherActivity
import com.dravono.apps.R
import com.dravono.apps.feature.hostedbuyer.customcallback.AndroidWebViewCallback
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.TestBackend

@RunWith(RobolectricTestRunner::class)
class HostedBuyerWebViewActivityTest {
    @Test
    fun meetingSelectionPageFromTheLauncherClosesOnThePagesBackMessage() {
        TestBackend.start()
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        launcher.findViewById<View>(R.id.hostedBuyerButton)!!.performClick()
        var intent: android.content.Intent? = null
        // `intent ?:` keeps the first captured intent across polls, because `nextStartedActivity`
        // consumes it.
        TestBackend.awaitUntil { intent = intent ?: shadowOf(launcher).nextStartedActivity; intent != null }

        val activity = Robolectric.buildActivity(HostedBuyerWebViewActivity::class.java, intent).setup().get()
        // Idling runs the work the activity posted, including its page load.
        ShadowLooper.idleMainLooper()
        val webView = findWebView(activity.window.decorView)!!
        val backend = System.getProperty("event.backend")!!.substringBefore("/graphql")
        val path = "/event/harbour-tech-expo-2026/meetings-selection/view-hosted-buyers"
        // The loaded URL adds the mobile redirection and in-app render mode query parameters to
        // the path.
        assertEquals("https://127.0.0.1$path?isMobileRedirection=true&renderMode=in-app-webview", shadowOf(webView).lastLoadedUrl)

        // The page as the web host serves it; its button posts the message through the app's bridge.
        val page = OkHttpClient().newCall(Request.Builder().url("$backend$path").build()).execute().body!!.string()
        assertTrue(page.contains("Choose your meetings"))
        // Takes the first `postMessage("…")` literal, matched non-greedily, and turns each \" into
        // ": `postMessage("{\"type\":\"x\"}")` gives {"type":"x"}.
        val message = Regex("postMessage\\(\"(.*?)\"\\)").find(page)!!.groupValues[1].replace("\\\"", "\"")
        // Returns the object added to the WebView under that name.
        val bridge = shadowOf(webView).getJavascriptInterface("AndroidWebViewCallback") as AndroidWebViewCallback

        bridge.postMessage("""{"type":"open_meeting"}""")
        ShadowLooper.idleMainLooper()
        // A message of another type does not close the activity.
        assertFalse(activity.isFinishing)

        bridge.postMessage(message)
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }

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
