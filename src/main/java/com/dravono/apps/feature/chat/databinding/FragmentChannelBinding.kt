/*
 * Holds the channel screen's views, found once by id in bind, including the custom message input
 * and a nested binding for the sticky date header. inflate inflates without attaching and then
 * adds the root to the parent itself when asked, so both paths build the same object.
 */
package com.dravono.apps.feature.chat.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dravono.apps.R
import com.dravono.apps.feature.chat.chatroom.MessageInputEditText
import com.dravono.apps.feature.chat.databinding.StickyDateBinding

/** The views of layout fragment_channel: the channel screen. */
class FragmentChannelBinding private constructor(
    val root: FrameLayout,
    val contentLayout: LinearLayout,
    val errorLayout: View,
    val emptyView: View,
    val dimOverlay: View,
    val selectedMessageImage: ImageView,
    val attachButton: ImageButton,
    val participantsContainer: FrameLayout,
    val recyclerView: RecyclerView,
    val sendButton: ImageButton,
    val stickyHeader: StickyDateBinding,
    val swipeRefreshLayout: SwipeRefreshLayout,
    val messageInput: MessageInputEditText,
) {
    companion object {
        /**
         * With attachToParent true the parent must be non-null, or !! throws.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentChannelBinding =
            bind(inflater.inflate(R.layout.fragment_channel, parent, false).also { if (attachToParent) parent!!.addView(it) })

        /**
         * Arguments follow the constructor's order, and participantsContainer is read from the
         * participants_container id. The stickyHeader view is wrapped in its own binding. The root
         * cast and each !! throw if the layout differs.
         */
        fun bind(view: View) = FragmentChannelBinding(
            view as FrameLayout,
            view.findViewById(R.id.contentLayout)!!,
            view.findViewById(R.id.errorLayout)!!,
            view.findViewById(R.id.emptyView)!!,
            view.findViewById(R.id.dimOverlay)!!,
            view.findViewById(R.id.selectedMessageImage)!!,
            view.findViewById(R.id.attachButton)!!,
            view.findViewById(R.id.participants_container)!!,
            view.findViewById(R.id.recyclerView)!!,
            view.findViewById(R.id.sendButton)!!,
            StickyDateBinding.bind(view.findViewById(R.id.stickyHeader)!!),
            view.findViewById(R.id.swipeRefreshLayout)!!,
            view.findViewById(R.id.messageInput)!!,
        )
    }
}
