/*
 * Exercises the Me screen opened from the launcher. It covers the profile and team sections, the
 * language prompt, the profile and team-picker actions, pages opened in the web screen with a
 * session cookie, and logging out. `openMe` first stores a language on the stub backend through a
 * raw GraphQL call, then opens the screen and waits for the user's name. The screen is Compose
 * content, so `screen` returns a function that reads the current semantics root on every call.
 * `graphql` posts straight to the backend address in the `event.backend` system property, to read
 * or set what the app sees there.
 */
package com.dravono.apps.android.ui.me

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dravono.apps.ComposeSemantics
import com.dravono.apps.ComposeSemantics.click
import com.dravono.apps.ComposeSemantics.texts
import com.dravono.apps.EventApplication
import com.dravono.apps.LauncherActivity
import com.dravono.apps.R
import com.dravono.apps.core.ui.web.web.WebViewActivity
import com.dravono.apps.feature.people.list.PeopleListActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.TestBackend

@RunWith(RobolectricTestRunner::class)
class MeFragmentTest {

    @Test
    fun meScreenFromTheLauncher() {
        // A stored French language differs from the device's English, so the language prompt is
        // expected.
        val launcher = openMe(storedLanguage = "FR")
        val screen = screen(launcher)
        TestBackend.awaitUntil { texts(screen()).contains("Brightloom AI") } // the team section follows the profile
        // The event has bookmark tabs: the bookmarks button stays once the team section comes.
        assertTrue(texts(screen()).containsAll(listOf("Sam Reyes", "Buyer, Nordhavn Retail", "My bookmarks", "My exhibitor team", "Brightloom AI", "Privacy policy")))

        // The stored user reads French, the device English: kept, the user's language becomes the app's.
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Polls the backend itself: after the negative button, the stored user language reads EN.
        TestBackend.awaitUntil { graphql("""{"query":"{ me { language } }"}""").contains("\"EN\"") }

        // "My profile" opens the user's own person page; the team picker names the user's teams.
        click(screen(), "My profile")
        // Runs the work the click posted to the main looper, so the started intent exists before
        // it is read.
        ShadowLooper.idleMainLooper()
        // The launcher's started intent is replayed into `PeopleListActivity` to show the user's
        // own page.
        val profile = Robolectric.buildActivity(PeopleListActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        TestBackend.awaitUntil { profile.findViewById<TextView>(R.id.nameText)?.text.toString() == "Sam Reyes" }
        click(screen(), "Brightloom AI")
        ShadowLooper.idleMainLooper()
        // The picker is a dialog whose content view's first child hosts the Compose content.
        val picker = ComposeSemantics.root(ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup)
        // The title comes first, then each team, with the current team marked by a check.
        assertEquals(listOf("Choose your team", "Brightloom AI ✓", "Gridmind"), texts(picker))
        click(picker, "Brightloom AI ✓")

        // Each page opens in the app's web page screen, through the link router.
        click(screen(), "Privacy policy")
        ShadowLooper.idleMainLooper()
        // `openedPage` gives the URL only if the next started activity is the web screen, so a
        // different activity fails this assertion.
        assertEquals("https://127.0.0.1/legal/privacy-policy", openedPage(launcher))
        click(screen(), "Team meetings")
        ShadowLooper.idleMainLooper()
        // The intent is read here rather than through `openedPage`, because it is still needed to
        // build the page below.
        val meetings = shadowOf(launcher).nextStartedActivity
        assertEquals("https://127.0.0.1/exhibitor-center/ex-4/meetings", meetings.getStringExtra(WebViewActivity.EXTRA_URL))
        // It opens signed in (the user's web token as a cookie on the web host), with JavaScript.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, meetings).setup().get()
        // The web screen's first content child is the WebView itself.
        assertTrue((page.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView).settings.javaScriptEnabled)
        // The cookie is looked up for the same address the page was opened with.
        assertEquals("webToken=wt-user-1-5f3a", CookieManager.getInstance().getCookie("https://127.0.0.1/exhibitor-center/ex-4/meetings"))

        click(screen(), "Log out")
        // Logging out finishes asynchronously; the test waits until an activity has been started.
        TestBackend.awaitUntil { shadowOf(launcher).peekNextStartedActivity() != null }
        assertEquals(LauncherActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
        // After logout the session repository no longer holds a user.
        assertNull((launcher.application as EventApplication).appComponent.sessionRepository.user)
    }

    @Test
    fun noLanguagePromptWhenTheUsersLanguageIsTheDevicesOne() {
        val launcher = openMe(storedLanguage = "EN")
        // With matching languages the name is present once `openMe` returns, and no dialog was
        // ever shown.
        assertTrue(texts(screen(launcher)()).contains("Sam Reyes"))
        assertNull(ShadowDialog.getLatestDialog())
    }

    private fun openMe(storedLanguage: String): LauncherActivity {
        TestBackend.start()
        // The language is written before the launcher is built, so the app reads it on first load.
        graphql("""{"query":"mutation { updateUser(input: {language: \"$storedLanguage\"}) { language } }"}""")
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        launcher.findViewById<View>(R.id.meButton)!!.performClick()
        // `runCatching` turns the failure while `screenContainer` has no child yet into false, so
        // polling continues until the screen is composed.
        TestBackend.awaitUntil { runCatching { texts(screen(launcher)()).contains("Sam Reyes") }.getOrDefault(false) }
        return launcher
    }

    private fun openedPage(launcher: LauncherActivity): String? = shadowOf(launcher).nextStartedActivity
        .takeIf { it.component?.className == WebViewActivity::class.java.name }?.getStringExtra(WebViewActivity.EXTRA_URL)

    /**
     * Returns a lambda so each call reads the composition as it is at that moment, not a stale
     * tree.
     */
    private fun screen(launcher: LauncherActivity): () -> androidx.compose.ui.semantics.SemanticsNode =
        { ComposeSemantics.root(launcher.findViewById<ViewGroup>(R.id.screenContainer)!!.getChildAt(0) as ViewGroup) }

    /**
     * A blocking OkHttp call whose response body is returned as a string, used to set and check
     * state on the backend.
     */
    private fun graphql(body: String): String = OkHttpClient().newCall(
        Request.Builder().url(System.getProperty("event.backend")!!).post(body.toRequestBody("application/json".toMediaType())).build()
    ).execute().body!!.string()
}
