/*
 * Groups a vote bubble's views from either layout. The text is a TextMessageTextView, so it can
 * take a message and a mention listener.
 */
package app.chat.messages

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.dravono.apps.feature.chat.chatroom.TextMessageTextView

class VoteViews(
    val bubbleView: View,
    val icon: ImageView,
    val titleView: TextView,
    val textView: TextMessageTextView,
    val voteButton: Button)
