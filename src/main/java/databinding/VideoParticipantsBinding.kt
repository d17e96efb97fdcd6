/*
 * Typed references to a call participant list, a FrameLayout root around one RecyclerView; inflate
 * builds it, and bind casts the root and finds the list by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.dravono.apps.R

/** The views of layout video_participants: the list of a call's participants. */
class VideoParticipantsBinding private constructor(
    val root: FrameLayout,
    val recyclerView: RecyclerView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): VideoParticipantsBinding =
            bind(inflater.inflate(R.layout.video_participants, parent, false).also { if (attachToParent) parent!!.addView(it) })

        /**
         * A layout without the recyclerView id throws a NullPointerException here.
         */
        fun bind(view: View) = VideoParticipantsBinding(
            view as FrameLayout,
            view.findViewById(R.id.recyclerView)!!,
        )
    }
}
