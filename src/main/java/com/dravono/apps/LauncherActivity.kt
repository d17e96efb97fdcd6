package com.dravono.apps

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.dravono.apps.core.ui.base.ListHost
import com.dravono.apps.feature.exhibitors.list.ExhibitorListContext
import com.dravono.apps.feature.exhibitors.list.ExhibitorsFragment
import com.dravono.apps.feature.exhibitors.list.ExhibitorsFragmentArgs
import com.dravono.apps.feature.people.edit.fragment.EditBioFragment
import com.dravono.apps.feature.people.list.PeopleListActivity
import coloring.Coloring
import com.dravono.apps.feature.hostedbuyer.HostedBuyerWebViewActivity
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The launcher: a button for each of the app's screens; the screen opens below them, and this Activity
 * shows its title and the event it belongs to. `EXTRA_SCREEN` opens one at once.
 */
class LauncherActivity : AppCompatActivity(), ListHost {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)
        findViewById<TextView>(R.id.exhibitorsButton)!!.setOnClickListener { openExhibitors() }
        findViewById<TextView>(R.id.peopleButton)!!.setOnClickListener { openPeople() }
        findViewById<TextView>(R.id.hostedBuyerButton)!!.setOnClickListener { openHostedBuyer() }
        findViewById<TextView>(R.id.personButton)!!.setOnClickListener { openPerson() }
        findViewById<TextView>(R.id.editBioButton)!!.setOnClickListener { openEditBio() }
        if (savedInstanceState == null) when (intent.getStringExtra(EXTRA_SCREEN)) {
            SCREEN_EXHIBITORS -> openExhibitors()
            SCREEN_PEOPLE -> openPeople()
            SCREEN_PERSON -> openPerson()
            SCREEN_EDIT_BIO -> openEditBio()
        }
    }

    fun openExhibitors() {
        val args = ExhibitorsFragmentArgs(
            getString(R.string.exhibitors_view_id),
            getString(R.string.exhibitors_title),
            0xFF3F51B5.toInt(),
            ExhibitorListContext.Event(getString(R.string.event_id)),
        )
        supportFragmentManager.beginTransaction()
            .replace(R.id.screenContainer, ExhibitorsFragment().apply { arguments = args.toBundle() })
            .commitNow()
    }

    /** The people screen is an Activity of its own (its fragments are injected from it). */
    fun openPeople() {
        startActivity(PeopleListActivity.createIntent(this, getString(R.string.event_id), getString(R.string.people_view_id)))
    }

    private val appComponent get() = (application as EventApplication).appComponent

    /** The hosted buyers' meeting selection page of the event, on the web host the app config names. */
    fun openHostedBuyer() {
        lifecycleScope.launch {
            runCatching { appComponent.configRepository.getAppConfig() }
                .onSuccess {
                    startActivity(
                        HostedBuyerWebViewActivity.createIntent(
                            this@LauncherActivity, getString(R.string.event_slug), getString(R.string.hosted_buyers_view_id),
                        )
                    )
                }
                .onFailure { Timber.e(it) }
        }
    }

    /** The page of the person `R.string.person_user_id` names, on the people screen. */
    fun openPerson() {
        startActivity(PeopleListActivity.createPersonIntent(this, getString(R.string.event_id), getString(R.string.person_user_id)))
    }

    /** The biography page of the signed-in user's profile, alone (no pages before or after it). */
    fun openEditBio() {
        val page = EditBioFragment.newInstance(null, null)
        supportFragmentManager.beginTransaction().replace(R.id.screenContainer, page).commitNow()
        setToolbarLabel(getString(R.string.open_edit_bio))
        page.applyColoring(Coloring(0xFF3F51B5.toInt()))
    }

    override fun setToolbarLabel(label: String) {
        findViewById<TextView>(R.id.titleText)!!.text = label
    }

    override fun setContextSubtitle(subtitle: CharSequence) {
        findViewById<TextView>(R.id.subtitleText)!!.text = subtitle
    }

    companion object {
        const val EXTRA_SCREEN = "screen"
        const val SCREEN_EXHIBITORS = "exhibitors"
        const val SCREEN_PEOPLE = "people"
        const val SCREEN_PERSON = "person"
        const val SCREEN_EDIT_BIO = "editBio"
    }
}
