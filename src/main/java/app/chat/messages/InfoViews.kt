/*
 * Groups the views an info bubble needs, whichever of the two layouts they came from.
 */
package app.chat.messages

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

class InfoViews(
    val bubbleView: View,
    val icon: ImageView,
    val titleView: TextView,
    val textView: TextView,
    val voteButton: Button,
)
