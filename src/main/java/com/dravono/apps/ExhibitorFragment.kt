/*
 * Loads one exhibitor's details in the background and stores them in Compose state, and the sheet
 * is composed only once that state is set. newInstance puts the event and exhibitor ids into the
 * arguments, and onCreateView reads them back. Toggling the bookmark writes to the repository and
 * then replaces the state with a copy of the model that carries the stored flag.
 */
package com.dravono.apps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dravono.apps.maps.lannelio.bottomsheet.ExhibitorDetail
import exhibitor.ExhibitorDetailsModel
import kotlinx.coroutines.launch
import theme.ColoredTheme
import timber.log.Timber

/**
 * The launcher's exhibitor screen: the details of one exhibitor of the event (name, booths, description, bookmark), read
 * and shown as the floor plan's sheet reads and shows them. A booth row opens the floor plan with the booth selected,
 * Directions with the route to the exhibitor's first booth.
 */
class ExhibitorFragment : Fragment() {

    /**
     * Looked up on each access, so it works only while the fragment is attached to an activity
     * whose application is an EventApplication.
     */
    private val appComponent get() = (requireActivity().application as EventApplication).appComponent
    /**
     * Assigning this from the load or from the bookmark toggle recomposes the content. It stays
     * null before the load finishes and after a failed load, so the screen stays empty.
     */
    private var details by mutableStateOf<ExhibitorDetailsModel?>(null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = ComposeView(inflater.context).apply {
        setContent {
            ColoredTheme(appComponent.appColoringManager) {
                // Inside apply, `height` is this ComposeView's current height in pixels, read each
                // time the provider is called. A booth click ignores its second value and opens
                // the floor plan with that booth selected, not routed. Directions does nothing
                // when the model has no booths.
                details?.let { model ->
                    ExhibitorDetail(
                        exhibitorDetails = model,
                        mainContentVisibleHeightInPxProvider = { height },
                        onExhibitorDetailsClick = {},
                        onBoothItemClicked = { boothName, _ -> (requireActivity() as LauncherActivity).openFloorPlan(boothName, false) },
                        onDirectionClicked = { model.booths?.firstOrNull()?.name?.let { (requireActivity() as LauncherActivity).openFloorPlan(it, true) } },
                        onBookmarkButtonClicked = { toggleBookmark(model) },
                    )
                }
            }
        }
        // Throws if the fragment was not created through newInstance, because then it has no
        // arguments.
        val args = requireArguments()
        lifecycleScope.launch {
            runCatching {
                // A missing exhibitor id throws inside runCatching, so it is logged rather than
                // crashing. The event id may be null. The load starts again on every onCreateView.
                appComponent.getExhibitorDetailsUseCase.execute(null, null, args.getString(ARG_EXHIBITOR_ID)!!, args.getString(ARG_EVENT_ID))
            }.onSuccess { details = it.model }.onFailure { Timber.e(it) }
        }
    }

    /**
     * Sends the opposite of the current flag, counting null as not bookmarked: null or false
     * requests true. The state then takes the flag the repository returns.
     */
    private fun toggleBookmark(model: ExhibitorDetailsModel) {
        lifecycleScope.launch {
            runCatching { appComponent.exhibitorRepository.setBookmark(model.key.exhibitorId, model.key.eventId, model.isBookmarked != true) }
                .onSuccess { details = model.copy(isBookmarked = it.isBookmarked) }
                .onFailure { Timber.e(it) }
        }
    }

    companion object {
        /**
         * Keys shared by newInstance and onCreateView.
         */
        private const val ARG_EVENT_ID = "eventId"
        private const val ARG_EXHIBITOR_ID = "exhibitorId"

        fun newInstance(eventId: String, exhibitorId: String) = ExhibitorFragment().apply {
            arguments = bundleOf(ARG_EVENT_ID to eventId, ARG_EXHIBITOR_ID to exhibitorId)
        }
    }
}
