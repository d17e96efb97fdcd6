/*
 * Typed references to a call tile's card, speaking background, initials, image and name; inflate
 * builds it, and bind casts the root and looks up the children by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.dravono.apps.R

/** The views of layout item_video_stream: a tile of a call. */
class ItemVideoStreamBinding private constructor(
    val root: FrameLayout,
    val videoFrame: FrameLayout,
    val videoContainer: CardView,
    val speakingBackground: View,
    val initials: TextView,
    val image: ImageView,
    val name: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemVideoStreamBinding =
            bind(inflater.inflate(R.layout.item_video_stream, parent, false).also { if (attachToParent) parent!!.addView(it) })

        /**
         * videoFrame is not looked up: it is the root view itself, so root and videoFrame are the
         * same FrameLayout and a change to one shows on the other.
         */
        fun bind(view: View) = ItemVideoStreamBinding(
            view as FrameLayout,
            view,
            view.findViewById(R.id.videoContainer)!!,
            view.findViewById(R.id.speakingBackground)!!,
            view.findViewById(R.id.initials)!!,
            view.findViewById(R.id.image)!!,
            view.findViewById(R.id.name)!!,
        )
    }
}
