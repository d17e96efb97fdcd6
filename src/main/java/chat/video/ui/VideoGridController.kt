/*
 * Lays out video participant tiles in a FlexboxLayout whose column count and cell size depend on
 * how many participants there are. attach must run first because container is lateinit. setItems
 * rebinds changed tiles in place when the count is unchanged, and otherwise posts syncViews to
 * rebuild every tile. Each tile view caches its VideoTileViewHolder in its tag, so rebuilds reuse
 * existing children.
 */
package chat.video.ui

import android.content.Context
import com.google.android.flexbox.FlexboxLayout
import com.dravono.apps.core.ui.utils.dpToPx
import com.dravono.apps.core.ui.utils.layoutInflater
import com.dravono.apps.core.ui.utils.loadColoring
import com.dravono.apps.feature.chat.video.VideoParticipant
import databinding.ItemVideoStreamContainerBinding
import kotlin.math.ceil
import coloring.Coloring
import timber.log.Timber

class VideoGridController {
    private lateinit var container: FlexboxLayout
    private var items: List<VideoParticipant> = listOf()
    private var coloring: Coloring = Coloring(0, 0)

    private val context: Context
        get() = container.context

    private fun createChildView(position: Int, item: VideoParticipant) {
        Timber.d("Creating view at position: $position, $item")

        // Reuses the child already at this index, and inflates and inserts a new one only when the
        // container has fewer children.
        val layout = container.getChildAt(position)
            ?: ItemVideoStreamContainerBinding.inflate(container.layoutInflater, container, false).root.also {
                container.addView(it, position)
            }
        // For 5 items there are 2 columns and ceil(5/2) = 3 rows, so a 900 px tall container gives
        // 300 px cells. With a 1000 px width, half the width (500) exceeds 300, so the width
        // factor becomes 300/1000 = 0.3.
        val colsCount: Int = when {
            itemCount <= 2 -> 1
            itemCount > 6 -> 3
            else -> 2
        }
        val rowsCount: Int = ceil(itemCount.toFloat() / colsCount).toInt()
        val cellHeight: Int = (container.height / (1.0 * rowsCount)).toInt()

        // 1/cols = width
        var cellWidthFactor = 1f / colsCount

        // Prevent views from growing too big
        if (cellWidthFactor * container.width > cellHeight) {
            cellWidthFactor = (1f * cellHeight / container.width)
        }

        // A single tile fills the area without padding, while several tiles get 4 dp of spacing
        // each.
        val padding = if (itemCount > 1) {
            context.dpToPx(4f)
        } else {
            0
        }

        layout.setPadding(padding, padding, padding, padding)

        val layoutParams = (layout.layoutParams as FlexboxLayout.LayoutParams)
        layoutParams.flexBasisPercent = cellWidthFactor
        layoutParams.height = cellHeight
        layout.layoutParams = layoutParams

        // The holder is created once per view and stored in the tag, so later binds and diffItems
        // can find it.
        val tileViewHolder = layout.tag as? VideoTileViewHolder ?: VideoTileViewHolder(ItemVideoStreamContainerBinding.bind(layout))
        layout.tag = tileViewHolder

        tileViewHolder.bind(position, item, coloring)
    }

    private fun syncViews() {
        items.forEachIndexed { index, item -> createChildView(index, item) }
        // Children beyond the item count are dropped. For example, 4 children and 2 items remove 2
        // views starting at index 2.
        val extraViewCount = container.childCount - items.size
        if (extraViewCount > 0) {
            container.removeViews(items.size, extraViewCount)
        }
    }

    // Rebinds only the changed items when the count stays the same, otherwise rebuilds the grid
    private fun diffItems(old: List<VideoParticipant>, list: List<VideoParticipant>) {
        // A change in count alters the column and row sizes of every tile, so a full rebuild is
        // needed. Equal counts keep the same geometry.
        if (old.size != list.size) {
            scheduleRebuild()
        } else {
            list.forEachIndexed { index, item ->
                if (!item.isSameAs(old[index])) {
                    val viewHolder = container.getChildAt(index)?.tag as? VideoTileViewHolder
                    if (viewHolder == null) {
                        createChildView(index, item)
                    } else {
                        viewHolder.bind(index, item, coloring)
                    }
                }
            }
        }
    }

    fun setColoring(value: Coloring) {
        // An equal coloring schedules no rebuild.
        if (value == coloring) return

        coloring = value
        scheduleRebuild()
    }

    fun attach(container: FlexboxLayout) {
        this.container = container
        this.setColoring(context.loadColoring())
    }

    fun setItems(value: List<VideoParticipant>) {
        // diffItems runs before items is replaced, yet a posted rebuild still sees the new list
        // because it runs later. In the same-size branch, itemCount is unaffected by the order.
        diffItems(items, value)
        items = value
    }

    val itemCount: Int
        get() = items.size

    fun clear() {
        container.removeAllViews()
        scheduleRebuild()
    }

    fun scheduleRebuild() {
        // Posting defers the work until the container is laid out, so its width and height are
        // known when cells are sized.
        container.post {
            syncViews()
        }
    }
}
