package com.dravono.apps

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dravono.apps.core.ui.base.LinkHandler
import com.dravono.apps.core.ui.base.ListHost
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import com.dravono.apps.android.ui.me.MeFragment
import com.dravono.apps.feature.chat.chatroom.channel.ChannelFragment
import com.dravono.apps.feature.community.event.details.EventDetailsState
import com.dravono.apps.feature.community.event.details.pagebuilder.HomePageUrlBuilder
import com.dravono.apps.feature.community.event.details.pagebuilder.HomePageWebViewComposeView
import com.dravono.apps.feature.chat.chatroom.detail.group.GroupChatDetailsArgs
import com.dravono.apps.feature.chat.chatroom.detail.group.GroupChatDetailsFragment
import com.dravono.apps.feature.exhibitors.list.ExhibitorListContext
import com.dravono.apps.feature.exhibitors.list.ExhibitorsFragment
import com.dravono.apps.feature.exhibitors.list.ExhibitorsFragmentArgs
import com.dravono.apps.feature.filters.FiltersFragment
import com.dravono.apps.feature.items.list.ProductsFragment
import com.dravono.apps.feature.sessions.details.SessionsFragment
import com.dravono.apps.feature.people.edit.fragment.EditBioFragment
import com.dravono.apps.feature.people.list.PeopleListActivity
import coloring.Coloring
import com.dravono.apps.feature.hostedbuyer.HostedBuyerWebViewActivity
import com.dravono.apps.maps.lannelio.FloorPlanFragment
import com.dravono.apps.maps.MapFragment
import com.dravono.apps.maps.MapInitData
import kotlinx.coroutines.launch
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import timber.log.Timber

/**
 * The launcher: a button for each of the app's screens; the screen opens below them, and this Activity
 * shows its title and the event it belongs to in its action bar, which also holds the screen's menu. `EXTRA_SCREEN` opens one at once. Its Activity component serves the
 * screens it hosts.
 */
class LauncherActivity : AppCompatActivity(), ListHost, GeneratedComponentManagerHolder, LinkHandler {

    private val componentManager by lazy { ActivityComponentManager(this) }

    override fun componentManager() = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<TextView>(R.id.exhibitorsButton)!!.setOnClickListener { openExhibitors() }
        findViewById<TextView>(R.id.productsButton)!!.setOnClickListener { openProducts() }
        findViewById<TextView>(R.id.imageButton)!!.setOnClickListener { openImage() }
        findViewById<TextView>(R.id.filtersButton)!!.setOnClickListener { openFilters() }
        findViewById<TextView>(R.id.sessionButton)!!.setOnClickListener { openSession() }
        findViewById<TextView>(R.id.peopleButton)!!.setOnClickListener { openPeople() }
        findViewById<TextView>(R.id.hostedBuyerButton)!!.setOnClickListener { openHostedBuyer() }
        findViewById<TextView>(R.id.personButton)!!.setOnClickListener { openPerson() }
        findViewById<TextView>(R.id.editBioButton)!!.setOnClickListener { openEditBio() }
        findViewById<TextView>(R.id.chatButton)!!.setOnClickListener { openChat() }
        findViewById<TextView>(R.id.homePageButton)!!.setOnClickListener { openHomePage() }
        findViewById<TextView>(R.id.groupButton)!!.setOnClickListener { openGroupDetails(getString(R.string.chat_channel_id)) }
        findViewById<TextView>(R.id.meButton)!!.setOnClickListener { openMe() }
        findViewById<TextView>(R.id.floorPlanButton)!!.setOnClickListener { openFloorPlan() }
        findViewById<TextView>(R.id.mapButton)!!.setOnClickListener { openMap() }
        if (savedInstanceState == null) when (intent.getStringExtra(EXTRA_SCREEN)) {
            SCREEN_EXHIBITORS -> openExhibitors()
            SCREEN_PEOPLE -> openPeople()
            SCREEN_PRODUCTS -> openProducts()
            SCREEN_IMAGE -> openImage()
            SCREEN_FILTERS -> openFilters()
            SCREEN_SESSION -> openSession()
            SCREEN_PERSON -> openPerson(intent.getStringExtra(EXTRA_ID))
            SCREEN_EDIT_BIO -> openEditBio()
            SCREEN_CHAT -> openChat(intent.getStringExtra(EXTRA_ID), intent.getStringExtra(EXTRA_USER))
            SCREEN_EXHIBITOR -> openExhibitor(intent.getStringExtra(EXTRA_ID)!!)
        }
    }

    fun openProducts() {
        setToolbarLabel(getString(R.string.open_products))
        show(ProductsFragment.newInstance(getString(R.string.event_id)))
    }

    fun openImage() {
        setToolbarLabel(getString(R.string.open_image))
        show(OptimizedImageFragment())
    }

    fun openFilters() {
        setToolbarLabel(getString(R.string.open_filters))
        show(FiltersFragment())
    }

    fun openSession() {
        setToolbarLabel(getString(R.string.open_session))
        show(SessionsFragment())
    }

    private fun show(fragment: Fragment) {
        closeHomePage()
        supportFragmentManager.beginTransaction().replace(R.id.screenContainer, fragment).commitNow()
    }

    /** The indoor map of the event's venue (`R.string.map_venue_id`). */
    fun openMap() {
        setToolbarLabel(getString(R.string.open_map))
        val initData = MapInitData(
            getString(R.string.map_venue_id), getString(R.string.event_id), getString(R.string.map_title),
            getString(R.string.map_positioning_key), null,
        )
        show(MapFragment.newInstance(initData))
    }

    /** The event's floor plan, with the details of the exhibitor whose booth is tapped; [booth] selected, or routed to. */
    fun openFloorPlan(booth: String? = null, route: Boolean = false) {
        setToolbarLabel(getString(R.string.open_floor_plan))
        show(FloorPlanFragment.newInstance(getString(R.string.event_id), getString(R.string.event_slug), booth, route))
    }

    /** The details of one exhibitor of the event (by its id), as the floor plan's sheet shows them. */
    fun openExhibitor(exhibitorId: String) {
        setToolbarLabel(getString(R.string.exhibitor))
        show(ExhibitorFragment.newInstance(getString(R.string.event_id), exhibitorId))
    }

    fun openExhibitors() {
        closeHomePage()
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

    /** Of the event's web pages (universal links), the launcher shows its exhibitors page itself. */
    override fun handleLink(url: String): Boolean {
        if (Uri.parse(url).path != "/event/${getString(R.string.event_slug)}/exhibitors") return false
        openExhibitors()
        return true
    }

    /**
     * The chat with the user [userId] (the stored event's person `R.string.chat_user_id` unless named; its channel is
     * made when there is none), or the channel [channelId], in a [ChannelHostFragment].
     */
    fun openChat(channelId: String? = null, userId: String? = null) {
        val fragment = if (channelId != null) {
            ChannelFragment.newChatRoomInstance(channelId, false, false)
        } else {
            ChannelFragment.newUserInstance(userId ?: getString(R.string.chat_user_id), getString(R.string.event_id), false)
        }
        closeHomePage()
        setToolbarLabel(getString(R.string.chat_title))
        val host = ChannelHostFragment().apply { arguments = Bundle().apply { putString(ChannelHostFragment.ARG_CHANNEL_ID, channelId) } }
        supportFragmentManager.beginTransaction().replace(R.id.screenContainer, host).commitNow()
        host.childFragmentManager.beginTransaction().replace(R.id.channelContainer, fragment).commitNow()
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

    /** The page of a person of the event (by user id; none: the one `R.string.person_user_id` names), on the people screen. */
    fun openPerson(userId: String? = null) {
        startActivity(PeopleListActivity.createPersonIntent(this, getString(R.string.event_id), userId ?: getString(R.string.person_user_id)))
    }

    /** The biography page of the signed-in user's profile, alone (no pages before or after it). */
    fun openEditBio() {
        closeHomePage()
        val page = EditBioFragment.newInstance(null, null)
        supportFragmentManager.beginTransaction().replace(R.id.screenContainer, page).commitNow()
        setToolbarLabel(getString(R.string.open_edit_bio))
        page.applyColoring(Coloring(0xFF3F51B5.toInt()))
    }

    /** The Me screen of the signed-in user; the launcher signs in first when no one is. */
    fun openMe() {
        lifecycleScope.launch {
            if (!appComponent.sessionRepository.isUserLoggedIn()) {
                runCatching { appComponent.accessRepository.signIn(getString(R.string.user_email)) }.onFailure { Timber.e(it) }
            }
            closeHomePage()
            setToolbarLabel(getString(R.string.open_me))
            supportFragmentManager.beginTransaction().replace(R.id.screenContainer, MeFragment.newInstance()).commitNow()
        }
    }

    private var homePage: HomePageWebViewComposeView? = null

    /**
     * The event's home page in its cached web view, below the buttons in place of the screen shown; when it is
     * shown already, a forced refresh. A link it opens leaves the app's page for the system's viewer.
     */
    fun openHomePage() {
        homePage?.let { shown ->
            shown.state = shown.state?.copy(forceRefresh = true)
            return
        }
        lifecycleScope.launch {
            val config = runCatching { appComponent.configRepository.getAppConfig() }.onFailure { Timber.e(it) }.getOrNull()
                ?: return@launch
            if (homePage != null) return@launch
            supportFragmentManager.findFragmentById(R.id.screenContainer)?.let {
                supportFragmentManager.beginTransaction().remove(it).commitNow()
            }
            setToolbarLabel(getString(R.string.open_home_page))
            val slug = getString(R.string.event_slug)
            val view = HomePageWebViewComposeView(this@LauncherActivity)
            view.state = EventDetailsState.HomePage(
                url = HomePageUrlBuilder(config).buildWebViewUrl(slug, getString(R.string.home_page_id)),
                cacheKey = "home-$slug",
            )
            view.onForceRefreshStartedListener = { view.state = view.state?.copy(forceRefresh = false) }
            view.onEventDetailsRedirectionListener = { url -> appComponent.linkRouter().handleLinkInContext(this@LauncherActivity, url) }
            findViewById<ViewGroup>(R.id.screenContainer)!!.addView(view)
            homePage = view
        }
    }

    private fun closeHomePage() {
        homePage?.let { findViewById<ViewGroup>(R.id.screenContainer)!!.removeView(it) }
        homePage = null
    }

    /** A group channel's details, in a navigation host (the details close through it when the user leaves). */
    fun openGroupDetails(channelId: String) {
        closeHomePage()
        val host = NavHostFragment()
        supportFragmentManager.beginTransaction().replace(R.id.screenContainer, host).setPrimaryNavigationFragment(host).commitNow()
        val controller = host.navController
        val graph = NavGraph(controller.navigatorProvider.getNavigator(NavGraphNavigator::class.java))
        graph.addDestination(
            FragmentNavigator.Destination(controller.navigatorProvider.getNavigator(FragmentNavigator::class.java)).apply {
                id = R.id.groupChatDetails
                setClassName(GroupChatDetailsFragment::class.java.name)
            }
        )
        graph.setStartDestination(R.id.groupChatDetails)
        controller.setGraph(graph, GroupChatDetailsArgs(channelId).toBundle())
        setToolbarLabel(getString(R.string.group_details))
    }

    override fun setToolbarLabel(label: String) {
        supportActionBar!!.title = label
    }

    override fun setContextSubtitle(subtitle: CharSequence) {
        supportActionBar!!.subtitle = subtitle
    }

    companion object {
        const val EXTRA_SCREEN = "screen"
        const val SCREEN_EXHIBITORS = "exhibitors"
        const val SCREEN_PRODUCTS = "products"
        const val SCREEN_IMAGE = "image"
        const val SCREEN_FILTERS = "filters"
        const val SCREEN_SESSION = "session"
        const val SCREEN_CHAT = "chat"
        const val SCREEN_PERSON = "person"
        const val SCREEN_EXHIBITOR = "exhibitor"
        const val EXTRA_ID = "id"
        const val EXTRA_USER = "user"
        const val EXTRA_CHANNEL = "channel"
        const val EXTRA_CAN_DELETE = "can_delete"
        const val SCREEN_PEOPLE = "people"
        const val SCREEN_EDIT_BIO = "editBio"

        /** The launcher opened on the exhibitor screen of [exhibitorId]. */
        fun exhibitorIntent(context: Context, exhibitorId: String): Intent =
            Intent(context, LauncherActivity::class.java).putExtra(EXTRA_SCREEN, SCREEN_EXHIBITOR).putExtra(EXTRA_ID, exhibitorId)
    }
}
