/*
 * Opens the launcher's Edit bio screen against the stub backend and checks what the screen shows
 * and what the backend then stores. The biography and field editors are driven through their
 * views, and the main looper is advanced so delayed saves run. Stored values are read back with
 * blocking Apollo queries for event-1's profile. The custom field section reached through the
 * fragment's communicator supplies field objects for the tests of view-holder rebinding and file
 * upload.
 */
package com.dravono.apps.feature.people.edit.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.customfield.edit.LimitedTextViewHolder
import coloring.Coloring
import com.dravono.apps.EventApplication
import com.dravono.apps.LauncherActivity
import com.dravono.apps.R
import com.dravono.apps.android.coreapi.MyProfileQuery
import com.dravono.apps.core.ui.adapter.customField.MediaCustomField
import com.dravono.apps.core.ui.adapter.customField.TextCustomField
import com.dravono.apps.core.ui.utils.colorFromAttr
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import resources.ThemeAttrs
import stubs.server.TestBackend
import stubs.server.TestFiles
import java.util.concurrent.TimeUnit

/** The biography page's rules, on the launcher's Edit bio screen and the event backend's stored profile. */
@RunWith(RobolectricTestRunner::class)
class EditBioFragmentTest {

    /**
     * Each test starts a fresh backend and launcher and waits until at least one field row is laid
     * out.
     */
    private fun openEditBio(): LauncherActivity {
        TestBackend.start()
        val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.editBioButton)!!.performClick()
        TestBackend.awaitUntil { fields(activity).isNotEmpty() }
        return activity
    }

    /** The field editors by their titles (all rows are laid out). */
    private fun fields(activity: Activity): Map<String, View> {
        val list = activity.findViewById<RecyclerView>(R.id.customFieldsRecyclerView)!!
        // An exact 480×10000 layout makes every row exist; rows without a label view are keyed
        // "media", and a later such row would replace an earlier one.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 10000)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.inputLabel)?.text?.toString() ?: "media" }
    }

    /**
     * Returns the field's single value, or its list values joined with ", ", with an empty join
     * turned into null.
     */
    private fun savedValue(id: String) = runBlocking {
        (RuntimeEnvironment.application as EventApplication).appComponent.apolloClient.query(MyProfileQuery("event-1")).execute()
            .dataOrThrow().profile.customFields.first { it.id == id }.let { it.value ?: it.values.joinToString().ifEmpty { null } }
    }

    private fun profile() = runBlocking {
        (RuntimeEnvironment.application as EventApplication).appComponent.apolloClient.query(MyProfileQuery("event-1")).execute()
            .dataOrThrow().profile
    }

    @Test
    fun editMyBioFromTheLauncher() {
        val activity = openEditBio()
        val bio = activity.findViewById<EditText>(R.id.aboutMeEditText)!!
        assertEquals("I look for cloud partners for our analytics product.", bio.text.toString())
        assertEquals(
            "These fields are shown to the people of Harbour Tech Expo 2026",
            activity.findViewById<TextView>(R.id.customFieldExplanation)!!.text.toString(),
        )
        // The keys keep row order, because `associateBy` builds an insertion-ordered map.
        assertEquals(listOf("Role in purchasing", "Team size", "Topics", "Elevator pitch", "Motto", "Website", "media"), fields(activity).keys.toList())
        bio.setText("Harbour analytics, cloud first.")
        // Advancing the looper by a second lets delayed work, such as the save, run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        TestBackend.awaitUntil { profile().biography == "Harbour analytics, cloud first." }
    }

    @Test
    fun aLimitedTextStopsAtItsLengthAndItsLabelShowsIt() {
        val activity = openEditBio()
        val pitch = fields(activity).getValue("Elevator pitch")
        val text = pitch.findViewById<EditText>(R.id.editText)!!
        text.setText("Analytics for harbours, ports, and all the ships in them")
        // The input stops at 40 characters: the 56-character text is cut after "all t".
        assertEquals("Analytics for harbours, ports, and all t", text.text.toString())
        // Once the limit is reached, the limit label takes the theme's accent colour.
        assertEquals(activity.colorFromAttr(ThemeAttrs.ACCENT), pitch.findViewById<TextView>(R.id.limitLabel)!!.currentTextColor)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        TestBackend.awaitUntil { savedValue("cf-pitch") == "Analytics for harbours, ports, and all t" }
    }

    @Test
    fun aRecycledLimitedTextShowsTheWholeValueOfTheFieldItShowsNext() {
        val activity = openEditBio()
        val page = activity.supportFragmentManager.findFragmentById(R.id.screenContainer) as EditBioFragment
        // `single` requires exactly one text field among the ungrouped fields, the ones stored
        // under the null key.
        val pitch = page.communicator.profile.customFieldSection!!.fieldsByGroup[null]!!.filterIsInstance<TextCustomField>().single()
        val view = fields(activity).getValue("Elevator pitch")
        val holder = activity.findViewById<RecyclerView>(R.id.customFieldsRecyclerView)!!.getChildViewHolder(view) as LimitedTextViewHolder
        // Binding first with a 10-character limit and then the real field must not keep that
        // limit: the 22-character "Analytics for harbours" must show in full.
        holder.bind(pitch.copy(id = "cf-short", characterLimit = 10, value = "Ports"), Coloring(0xFF3F51B5.toInt()))
        holder.bind(pitch, Coloring(0xFF3F51B5.toInt()))
        assertEquals("Analytics for harbours", view.findViewById<EditText>(R.id.editText)!!.text.toString())
    }

    @Test
    fun aSaveLeavesTheOtherEditorsAsTheUserLeftThem() {
        val activity = openEditBio()
        val page = activity.supportFragmentManager.findFragmentById(R.id.screenContainer) as EditBioFragment
        var profiles = 0
        // Counts every profile the communicator emits.
        page.communicator.observeProfile().subscribe { profiles++ }
        fields(activity).getValue("Team size").findViewById<View>(R.id.incrementButton)!!.performClick()
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        fields(activity).getValue("Motto").findViewById<EditText>(R.id.editText)!!.setText("Measure twice")
        // The two idle steps split time so the team size save has run while the motto's has not.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS) // the team size is saved, the motto not yet
        TestBackend.awaitUntil { profiles >= 3 } // the profile held, with the new team size, then the backend's answer
        // The backend's answer must not overwrite the motto the user typed while it was pending.
        assertEquals("Measure twice", fields(activity).getValue("Motto").findViewById<EditText>(R.id.editText)!!.text.toString())
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        TestBackend.awaitUntil { savedValue("cf-motto") == "Measure twice" }
        // One tap on increment is stored as "6".
        assertEquals("6", savedValue("cf-team"))
    }

    @Test
    fun anInvalidUrlIsNotSavedAndOneWithoutItsSchemeIs() {
        val activity = openEditBio()
        val site = fields(activity).getValue("Website").findViewById<EditText>(R.id.editText)!!
        site.setText("harbour analytics")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // An address that cannot be parsed tints the field and is not saved.
        assertNotNull(site.backgroundTintList)
        site.setText("harbour.example.org")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // An address without a scheme is saved as typed, and the tint is cleared.
        TestBackend.awaitUntil { savedValue("cf-site") == "harbour.example.org" }
        assertNull(site.backgroundTintList)
        // Spaces around a valid address are left out of what is saved.
        site.setText(" harbour.example.org/fair ")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        TestBackend.awaitUntil { savedValue("cf-site") == "harbour.example.org/fair" }
    }

    @Test
    fun onlyAFileOfAnAcceptedTypeIsUploadedAndThenServed() {
        val activity = openEditBio()
        val page = activity.supportFragmentManager.findFragmentById(R.id.screenContainer) as EditBioFragment
        val cv = page.communicator.profile.customFieldSection!!.fieldsByGroup[null]!!.filterIsInstance<MediaCustomField>().single()
        // Starts a file picker for a result, limited to the three accepted MIME types.
        page.onUploadFieldSet(cv)
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(listOf("image/jpeg", "image/png", "application/pdf"), picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
        // A text file is rejected: nothing is stored on the backend or in the communicator's
        // field.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(TestFiles.uri("notes.txt")))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertNull(savedValue("cf-cv"))
        assertNull(page.communicator.profile.customFieldSection!!.fieldsByGroup[null]!!.filterIsInstance<MediaCustomField>().single().value)

        page.onUploadFieldSet(cv)
        // The PDF is accepted, uploaded and recorded under its file name.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(TestFiles.uri("cv.pdf")))
        TestBackend.awaitUntil { profile().customFields.first { it.id == "cf-cv" }.fileName == "cv.pdf" }
        // The stored value is a URL, and reading it returns the uploaded contents.
        assertEquals("contents of cv.pdf", java.net.URL(savedValue("cf-cv")).readText())
    }
}
