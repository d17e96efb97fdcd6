/*
 * Typed references to the twenty child views of a session summary, from its image and live badge
 * through timing, place and tags to its action and bookmark buttons. inflate builds the layout and
 * hands it to bind, which casts the root to LinearLayout and resolves each child by id into the
 * constructor position of the same name.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import com.dravono.apps.R
import com.dravono.apps.core.ui.utils.SparkButton
import com.dravono.apps.core.ui.widget.TimerCountDown
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton

/** The views of layout session_summary. */
class SessionSummaryBinding private constructor(
    val root: LinearLayout,
    val imageCard: View,
    val image: ImageView,
    val typeText: TextView,
    val liveBadgeWithTimeLeftContainer: View,
    val liveBadge: TextView,
    val timeLeft: TextView,
    val title: TextView,
    val counter: TimerCountDown,
    val startAtText: TextView,
    val timeText: TextView,
    val timeConflictButton: ImageView,
    val placeText: TextView,
    val seeOnMap: TextView,
    val limitText: TextView,
    val tagsComposeView: ComposeView,
    val mainButton: MaterialButton,
    val videoButton: ImageView,
    val discussionButton: ImageView,
    val bookmarkButton: FloatingActionButton,
    val bookmarkSparkButton: SparkButton,
) {
    companion object {
        /**
         * Inflates detached to get parent's layout params, then attaches only if attachToParent is
         * true; that branch asserts parent non-null.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SessionSummaryBinding =
            bind(inflater.inflate(R.layout.session_summary, parent, false).also { if (attachToParent) parent!!.addView(it) })

        /**
         * Arguments are positional, and the generic findViewById takes its type from each
         * position, so adding, removing or reordering a field needs its lookup moved with it, or a
         * view gets cast to its neighbour's type and throws. imageCard and
         * liveBadgeWithTimeLeftContainer are typed only as View, so any view type passes for them.
         */
        fun bind(view: View) = SessionSummaryBinding(
            view as LinearLayout,
            view.findViewById(R.id.imageCard)!!,
            view.findViewById(R.id.image)!!,
            view.findViewById(R.id.typeText)!!,
            view.findViewById(R.id.liveBadgeWithTimeLeftContainer)!!,
            view.findViewById(R.id.liveBadge)!!,
            view.findViewById(R.id.timeLeft)!!,
            view.findViewById(R.id.title)!!,
            view.findViewById(R.id.counter)!!,
            view.findViewById(R.id.startAtText)!!,
            view.findViewById(R.id.timeText)!!,
            view.findViewById(R.id.timeConflictButton)!!,
            view.findViewById(R.id.placeText)!!,
            view.findViewById(R.id.seeOnMap)!!,
            view.findViewById(R.id.limitText)!!,
            view.findViewById(R.id.tagsComposeView)!!,
            view.findViewById(R.id.mainButton)!!,
            view.findViewById(R.id.videoButton)!!,
            view.findViewById(R.id.discussionButton)!!,
            view.findViewById(R.id.bookmarkButton)!!,
            view.findViewById(R.id.bookmarkSparkButton)!!,
        )
    }
}
