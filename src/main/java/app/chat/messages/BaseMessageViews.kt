/*
 * Groups the views common to both message layouts, plus a SpecificViews slot holding the
 * direction-dependent views.
 */
package app.chat.messages

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class BaseMessageViews(
    val root: View,
    val messageContainer: ViewGroup,
    val timeText: TextView,
    val reactionText: TextView,
    val topSpace: View,
    val bottomSpace: View,
    val specificViews: SpecificViews,
)
