/*
 * Wraps a call tile for the grid: a FrameLayout root holding an included item_video_stream, whose
 * own views are reached through itemVideoStreamIncluded.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dravono.apps.R
import databinding.ItemVideoStreamBinding

/** The views of layout item_video_stream_container: a tile of a call in the grid. */
class ItemVideoStreamContainerBinding private constructor(
    val root: FrameLayout,
    val itemVideoStreamIncluded: ItemVideoStreamBinding,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemVideoStreamContainerBinding =
            bind(inflater.inflate(R.layout.item_video_stream_container, parent, false).also { if (attachToParent) parent!!.addView(it) })

        /**
         * The child with id itemVideoStreamIncluded becomes the root of the nested
         * ItemVideoStreamBinding, so it must be a FrameLayout that carries all of that binding's
         * ids.
         */
        fun bind(view: View) = ItemVideoStreamContainerBinding(
            view as FrameLayout,
            ItemVideoStreamBinding.bind(view.findViewById(R.id.itemVideoStreamIncluded)!!),
        )
    }
}
