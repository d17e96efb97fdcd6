/*
 * Renders the rows built from a filter tree as a RecyclerView list, each with a checkbox, a title,
 * an optional description and an expand arrow, indented by level. The list is diffed by row id and
 * then by every other displayed field. User input goes out through Callbacks: a checkbox change
 * reports the new value, and tapping the arrow, or the texts of a branch, reports an expand
 * toggle. The adapter keeps no tree state and relies on its owner to submit a rebuilt list.
 */
package app.tree.filter

import adapters.BaseListAdapter
import recycler.BaseViewHolder
import android.graphics.Typeface
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.isVisible
import app.tree.filter.CheckState.UNCHECKED
import coloring.Coloring
import com.dravono.apps.core.ui.utils.colorFromAttr
import com.dravono.apps.core.ui.utils.context
import com.dravono.apps.core.ui.utils.dpToPx
import com.dravono.apps.core.ui.utils.inflater
import com.dravono.apps.core.ui.utils.setTextOrGone
import databinding.ItemFilterTreeBinding
import filters.ExpandState.EXPANDED
import filters.ExpandState.NOT_EXPANDABLE
import kotlin.math.min
import theme.R

class FilterAdapter(
    private val callbacks: Callbacks
) : BaseListAdapter<FilterRow, FilterAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemFilterTreeBinding.inflate(parent.inflater(), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(currentList[position], coloring)
    }

    /**
     * Rows keep their identity by id, so a toggled row is updated in place rather than removed and
     * reinserted.
     */
    override fun areItemsTheSame(oldItem: FilterRow, newItem: FilterRow) = oldItem.id == newItem.id

    /**
     * Every displayed field except id is compared, and a change in any of them rebinds the row.
     */
    override fun areContentsTheSame(oldItem: FilterRow, newItem: FilterRow): Boolean {
        return newItem.title == oldItem.title
                && newItem.description == oldItem.description
                && newItem.checkState == oldItem.checkState
                && newItem.level == oldItem.level
                && newItem.expandState == oldItem.expandState
    }

    interface Callbacks {
        /**
         * Callback invoked when an item's checkbox changes.
         * @param item The modified row.
         * @param isChecked True when item was checked, false otherwise.
         */
        fun onItemChecked(item: FilterRow, isChecked: Boolean)

        /**
         * Callback invoked when a row is expanded or collapsed.
         * @param item The modified row.
         */
        fun onItemExpandToggled(item: FilterRow)
    }

    inner class ViewHolder(binding: ItemFilterTreeBinding) : BaseViewHolder<FilterRow>(binding.root) {
        /**
         * The listener registered by the latest bind, kept so that a rebind can unregister it
         * before the holder shows another row.
         */
        private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
        private val checkbox = binding.checkbox
        private val titleText = binding.titleText
        private val descriptionText = binding.descriptionText
        private val collapseButton = binding.collapseButton
        /**
         * Resolved once per holder, while the leaf color is looked up on every bind.
         */
        private val expandableTextColor =
            context.colorFromAttr(R.attr.expandableTitleColor)

        /**
         * The indent is 16dp per level above 1, capped at half the row width. Level 1 gets 0, and
         * level 3 gets 32dp unless the row is narrower than 64dp.
         */
        private fun applyIndent(itemLevel: Int) {
            val half = itemView.width / 2
            val x = context
                .dpToPx(16f)
                .times(itemLevel - 1)
            itemView.setPaddingRelative(
                min(x, half),
                itemView.paddingTop,
                itemView.paddingEnd,
                itemView.paddingBottom
            )
        }

        /**
         * Creates and registers a one-shot listener that applies the indent on the next layout
         * pass, when itemView.width is known, and then unregisters itself.
         */
        private fun onGlobalLayoutListener(itemLevel: Int): ViewTreeObserver.OnGlobalLayoutListener =
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    applyIndent(itemLevel)
                    itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }.also { listener ->
                itemView.viewTreeObserver.addOnGlobalLayoutListener(listener)
            }

        private fun removeOnGlobalLayoutListener() {
            globalLayoutListener?.let { itemView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
            globalLayoutListener = null
        }

        /**
         * Flips the arrow between 0 and 180 degrees around X over 200 ms before notifying. The
         * next bind sets the rotation directly from expandState, so the arrow ends up matching the
         * rebuilt row.
         */
        private fun toggleExpanded(item: FilterRow) {
            collapseButton.animate().setDuration(200L).rotationX(
                if (collapseButton.rotationX == 0f) 180f else 0f
            )
            callbacks.onItemExpandToggled(item)
        }

        override fun bind(item: FilterRow, coloring: Coloring) {
            super.bind(item, coloring)

            // Set without animation, so a recycled holder does not carry over the previous row's
            // arrow angle.
            collapseButton.rotationX = if (item.expandState == EXPANDED) 180f else 0f
            // The old listener is removed first; otherwise a layout pass for this row could run a
            // listener still holding another row's level.
            removeOnGlobalLayoutListener()
            globalLayoutListener = onGlobalLayoutListener(item.level)
            titleText.text = item.title
            checkbox.setCheckByCheckState(item.checkState)
            // The lambda captures this bind's item, so the callback reports the row that is shown
            // now.
            checkbox.setOnCheckedChangeListener { checked ->
                callbacks.onItemChecked(
                    item,
                    checked
                )
            }
            collapseButton.isVisible = item.expandState != NOT_EXPANDABLE
            collapseButton.setOnClickListener { toggleExpanded(item) }

            descriptionText.setTextOrGone(item.description)
            // Tapping either text checks a leaf but expands or collapses a branch.
            listOf(titleText, descriptionText).onEach { view ->
                view.setOnClickListener {
                    if (item.expandState == NOT_EXPANDABLE) {
                        checkbox.toggle()
                    } else {
                        toggleExpanded(item)
                    }
                }
            }

            // The color is set after setTextAppearance, so it overrides any color the style
            // brings.
            if (item.expandState == NOT_EXPANDABLE) {
                titleText.setTextAppearance(R.style.LeafTitleText)
                titleText.setTextColor(
                    context.colorFromAttr(R.attr.leafTitleColor)
                )
                titleText.letterSpacing = 0f
            } else {
                titleText.setTextAppearance(R.style.ExpandableTitleText)
                titleText.setTextColor(expandableTextColor)
                titleText.letterSpacing = 0.025f
            }
            // Bold marks only leaves that are not unchecked. A leaf's state is only ever CHECKED
            // or UNCHECKED, because its subtree is itself.
            val titleTextStyle = if (item.checkState != UNCHECKED
                && item.expandState == NOT_EXPANDABLE
            ) {
                Typeface.BOLD
            } else {
                Typeface.NORMAL
            }
            titleText.setTextStyle(titleTextStyle)
        }
    }
}
