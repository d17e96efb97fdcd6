package com.dravono.apps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.dravono.apps.feature.chat.chatroom.channel.ChannelFragment

/**
 * The launcher's holder of a chat channel (its child, which reaches its host as its parent fragment): the channel's
 * name is the title, its "details" entry opens the group's details, and a channel left leaves the screen empty.
 */
class ChannelHostFragment : Fragment(), ChannelFragment.ChannelListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.channelContainer }

    override fun setTitle(title: String) = (requireActivity() as LauncherActivity).setToolbarLabel(title)

    override fun onCloseRequested() {
        arguments?.getString(ARG_CHANNEL_ID)?.let((requireActivity() as LauncherActivity)::openGroupDetails)
    }

    override fun showEmptyState() {
        childFragmentManager.findFragmentById(R.id.channelContainer)?.let { childFragmentManager.beginTransaction().remove(it).commit() }
    }

    override fun onNewMessage() {
    }

    companion object {
        const val ARG_CHANNEL_ID = "channelId"
    }
}
