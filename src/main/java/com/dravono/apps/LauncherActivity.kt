package com.dravono.apps

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.dravono.apps.core.ui.base.ListHost
import com.dravono.apps.feature.chat.chatroom.channel.ChannelFragment
import com.dravono.apps.feature.exhibitors.list.ExhibitorListContext
import com.dravono.apps.feature.exhibitors.list.ExhibitorsFragment
import com.dravono.apps.feature.exhibitors.list.ExhibitorsFragmentArgs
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
        findViewById<TextView>(R.id.hostedBuyerButton)!!.setOnClickListener { openHostedBuyer() }
        findViewById<TextView>(R.id.chatButton)!!.setOnClickListener { openChat() }
        if (savedInstanceState == null) when (intent.getStringExtra(EXTRA_SCREEN)) {
            SCREEN_EXHIBITORS -> openExhibitors()
            SCREEN_CHAT -> openChat(intent.getStringExtra(EXTRA_ID))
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

    /**
     * The chat with the stored event's person `R.string.chat_user_id` (its channel is made when there is none), or
     * the channel [channelId].
     */
    fun openChat(channelId: String? = null) {
        val fragment = if (channelId != null) {
            ChannelFragment.newChatRoomInstance(channelId, false, false)
        } else {
            ChannelFragment.newUserInstance(getString(R.string.chat_user_id), getString(R.string.event_id), false)
        }
        setToolbarLabel(getString(R.string.chat_title))
        supportFragmentManager.beginTransaction().replace(R.id.screenContainer, fragment).commitNow()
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

    override fun setToolbarLabel(label: String) {
        findViewById<TextView>(R.id.titleText)!!.text = label
    }

    override fun setContextSubtitle(subtitle: CharSequence) {
        findViewById<TextView>(R.id.subtitleText)!!.text = subtitle
    }

    companion object {
        const val EXTRA_SCREEN = "screen"
        const val SCREEN_EXHIBITORS = "exhibitors"
        const val SCREEN_CHAT = "chat"
        const val SCREEN_PERSON = "person"
        const val SCREEN_EXHIBITOR = "exhibitor"
        const val EXTRA_ID = "id"
        const val EXTRA_CHANNEL = "channel"
        const val EXTRA_CAN_DELETE = "can_delete"
    }
}
