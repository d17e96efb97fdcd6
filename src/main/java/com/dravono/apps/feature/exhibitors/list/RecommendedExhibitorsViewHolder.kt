/*
 * Shows a RecommendedExhibitors row by hosting Compose content inside an inflated
 * MediaFieldBinding. bind passes the item's list and the current Coloring to the composable under
 * CurrentMediaTheme. Taps on exhibitors flow back by id through Callbacks. create inflates the
 * layout without attaching it to the parent.
 */
package com.dravono.apps.feature.exhibitors.list

import android.view.ViewGroup
import com.dravono.apps.core.ui.compose.components.exhibitor.RecommendedExhibitorsList
import com.dravono.apps.core.ui.utils.layoutInflater
import coloring.Coloring
import recycler.BaseViewHolder
import databinding.MediaFieldBinding
import theme.CurrentMediaTheme

class RecommendedExhibitorsViewHolder(
    private val binding: MediaFieldBinding,
    private val callbacks: Callbacks,
): BaseViewHolder<RecommendedExhibitors>(binding.root) {
    interface Callbacks {
        fun onRecommendedExhibitorClicked(exhibitorId: String)
    }

    override fun bind(item: RecommendedExhibitors, coloring: Coloring) {
        super.bind(item, coloring)

        // setContent replaces any earlier composition, so a recycled holder shows only the newly
        // bound item.
        binding.composeView.setContent {
            CurrentMediaTheme(coloring = coloring) {
                RecommendedExhibitorsList(
                    recommendedExhibitors = item.recommendedExhibitors,
                    onExhibitorClicked = callbacks::onRecommendedExhibitorClicked,
                )
            }
        }
    }

    companion object {
        fun create(parent: ViewGroup, callbacks: Callbacks): RecommendedExhibitorsViewHolder {
            val inflater = parent.layoutInflater
            return RecommendedExhibitorsViewHolder(MediaFieldBinding.inflate(inflater, parent, false), callbacks)
        }
    }
}
