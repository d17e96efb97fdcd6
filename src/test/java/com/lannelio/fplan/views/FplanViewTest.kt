/*
 * Drives the plan view on its own: loading the page, the JavaScript bridge turning page calls into
 * listener events, commands sent to the page, errors while loading, the geolocation prompt and
 * file reads from the unpacked plan. Robolectric loads no real page, so the tests call the web
 * view client's and chrome client's callbacks themselves and answer evaluated scripts through the
 * captured callback. Every listener event is recorded as a string in events, so whole sequences
 * can be compared at once. The view state moves through Loading, Initializing, Ready, Error and
 * Destroyed as these calls arrive.
 */
package com.lannelio.fplan.views

import android.Manifest
import android.app.Activity
import android.app.Application
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.lannelio.fplan.views.model.Booth
import com.lannelio.fplan.views.model.Exhibitor
import com.lannelio.fplan.views.model.FplanSettings
import com.lannelio.fplan.views.model.ViewState
import com.lannelio.fplan.views.position.CurrentPosition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FplanViewTest {
    /**
     * A new folder is made for each test and deleted after it.
     */
    @get:Rule val folder = TemporaryFolder()

    private val url = "http://127.0.0.1:8123/plan/"
    private val events = LinkedBlockingQueue<String>()
    /**
     * JUnit creates a new instance for each test, so each test gets a fresh activity and plan
     * view.
     */
    private val view = FplanView(Robolectric.buildActivity(Activity::class.java).setup().get())
    /**
     * The settings are built once per instance; the geolocation test changes them after init and
     * relies on the view reading them again.
     */
    private val settings = FplanSettings().setUrl(url).setListener(object : FplanEventListener {
        override fun onFpConfigured(positioningEnabled: Boolean) { events += "configured $positioningEnabled" }
        override fun onBoothClick(booth: Booth) { events += "booth ${booth.name} on ${booth.layerName}" }
        override fun onError(code: Int, description: String) { events += "error $code $description" }
    })

    /**
     * The plan view's first child is its web view; the shadow exposes the last loaded URL, the
     * last evaluated script and its callback.
     */
    private fun web() = shadowOf(view.getChildAt(0) as FplanWebView)

    @Test
    fun thePlanLoadsBridgesItsEventsAndIsDrivenByCommands() {
        view.init(settings)
        assertEquals(url, web().lastLoadedUrl)
        val webView = view.getChildAt(0) as FplanWebView
        // Page start and finish are called by hand, since no real page loads.
        webView.webViewClient.onPageStarted(webView, url, null)
        webView.webViewClient.onPageFinished(webView, url)
        assertEquals(ViewState.Initializing, view.state)
        // Once the page has finished, the view evaluates a script that waits for the page's plan
        // object to be ready.
        assertTrue(web().lastEvaluatedJavascript.startsWith("___fp.ready.then"))
        val bridge = web().getJavascriptInterface("fplanView") as FplanJavascriptInterface
        // The string "1" arrives as positioningEnabled true.
        bridge.callOnFpConfigured("1")
        bridge.callOnBoothClick("""{"id":"b1","name":"A12","layer":{"name":"Hall A"}}""")
        assertEquals(ViewState.Ready, view.state)
        assertEquals(listOf("configured true", "booth A12 on Hall A"), events.toList())

        view.highlightExhibitors(arrayOf("a", "b"))
        // Commands are guarded by window.___fp &&, so the page skips them while that object is
        // missing; the array is written as a JSON array.
        assertEquals("""window.___fp && window.___fp.highlightExhibitors(["a","b"]);""", web().lastEvaluatedJavascript)
        view.selectCurrentPosition(CurrentPosition(1.5, 2.0, "L1", null, null, null), true)
        // Null fields are written as JavaScript null, and the floor as a quoted string.
        assertEquals("window.___fp && window.___fp.selectCurrentPosition({ x: 1.5, y: 2.0, z: \"L1\", angle: null, " +
            "lat: null, lng: null }, true);", web().lastEvaluatedJavascript)

        val lists = LinkedBlockingQueue<List<String>>()
        view.loadExhibitors { lists += it.map(Exhibitor::getName) }
        assertEquals("___fp.exhibitorsList();", web().lastEvaluatedJavascript)
        // The list result is fed in by hand as JSON; only the names are collected.
        web().lastEvaluatedJavascriptCallback.onReceiveValue("""[{"id":"e1","name":"Acme"}]""")
        // Delivery may happen on another thread, so the result is polled with a timeout.
        assertEquals(listOf("Acme"), lists.poll(5, TimeUnit.SECONDS))
        view.selectCategory(null)
        view.loadExhibitors { lists += it.map(Exhibitor::getName) }
        assertEquals(listOf("Acme"), lists.poll(5, TimeUnit.SECONDS))
        // The last script is still the category command, so the second list came without a new
        // call to the page.
        assertEquals("window.___fp && window.___fp.selectCategory(null);", web().lastEvaluatedJavascript)

        view.destroy()
        bridge.callOnBoothClick("""{"id":"b2"}""")
        assertEquals(ViewState.Destroyed, view.state)
        // After destroy, a booth tap from the page reaches no listener: the count stays at the two
        // events from before.
        assertEquals(2, events.size)
    }

    @Test
    fun onlyAMainPageErrorWhileLoadingFailsTheViewAndAFailedListIsNotCached() {
        view.init(settings)
        val client = (view.getChildAt(0) as FplanWebView).webViewClient
        val webView = view.getChildAt(0) as FplanWebView
        // Every request is reported as for the main frame, so only the URL decides whether the
        // error counts.
        fun request(u: String) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(u)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val notFound = WebResourceResponse("text/html", "utf-8", 404, "Not Found", emptyMap(), null)
        client.onReceivedHttpError(webView, request(url + "logo.png"), notFound)
        // An error on a file inside the plan does not fail the view.
        assertEquals(ViewState.Loading, view.state)
        // The URL is upper-cased and its scheme put back, so only the host and path differ in
        // case; the view still treats it as the main page and fails.
        client.onReceivedHttpError(webView, request(url.uppercase().replace("HTTP", "http")), notFound)
        assertEquals(ViewState.Error, view.state)
        assertEquals("error 404 Not Found", events.poll(5, TimeUnit.SECONDS))

        val lists = LinkedBlockingQueue<String>()
        view.loadCategories { lists += it?.size.toString() }
        web().lastEvaluatedJavascriptCallback.onReceiveValue("null")
        // The page answered null, so the callback gets a null list.
        assertEquals("null", lists.poll(5, TimeUnit.SECONDS))
        view.loadCategories { lists += it?.size.toString() }
        // The failed list is asked for again rather than served from a cache.
        assertEquals("___fp.categoriesList();", web().lastEvaluatedJavascript)
    }

    @Test
    fun aLocationProviderDeniesThePageGeolocationWhichItOtherwiseGetsWithPermission() {
        view.init(settings.setLocationProvider(object : FplanSettings.LocationProvider {}))
        val chrome = (view.getChildAt(0) as FplanWebView).webChromeClient!!
        val answers = mutableListOf<Boolean>()
        // With a location provider set, the page's geolocation request is denied.
        chrome.onGeolocationPermissionsShowPrompt(url) { _, allow, _ -> answers += allow }
        settings.setLocationProvider(null)
        shadowOf(view.context.applicationContext as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        chrome.onGeolocationPermissionsShowPrompt(url) { _, allow, _ -> answers += allow }
        // Without a provider and with the permission granted, the same request is allowed.
        assertEquals(listOf(false, true), answers)
    }

    @Test
    fun thePageReadsOnlyFilesOfTheUnpackedPlan() {
        val plan = folder.newFolder("plan").apply { File(this, "data.json").writeText("""{"booths":[]}""") }
        folder.newFile("secret.txt").writeText("no")
        // readFile resolves names against zipDirectoryPath.
        view.zipDirectoryPath = plan.path
        val bridge = FplanJavascriptInterface(view)
        assertEquals("""{"booths":[]}""", bridge.readFile("data.json"))
        // A plain name and a file URL into the plan folder read the same file.
        assertEquals("""{"booths":[]}""", bridge.readFile("file://${plan.path}/data.json"))
        assertNull(bridge.readFile("../secret.txt"))
        // A parent-folder path and a file URL outside the plan folder both give null, though the
        // file exists.
        assertNull(bridge.readFile("file://${folder.root.path}/secret.txt"))
    }
}
