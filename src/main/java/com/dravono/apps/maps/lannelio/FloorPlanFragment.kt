/*
 * Builds a FrameLayout with the plan filling it and a Compose sheet at its bottom. Once the app
 * config arrives, it points the plan at the event's page with the listener below. Plan events
 * arrive on the WebView's JavaScript thread and are posted to the view. A booth tap fetches its
 * exhibitor, and showDetails then sets the sheet's content, the back callback and the plan's
 * visibility together. The sheet, the listener and the bookmark toggle share details and
 * selectedBooth, and fplanView lives from onCreateView until it is destroyed in onDestroyView.
 */
package com.dravono.apps.maps.lannelio

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dravono.apps.EventApplication
import com.dravono.apps.LauncherActivity
import com.dravono.apps.maps.lannelio.bottomsheet.ExhibitorDetail
import com.lannelio.fplan.views.FplanEventListener
import com.lannelio.fplan.views.FplanView
import com.lannelio.fplan.views.model.Bookmark
import com.lannelio.fplan.views.model.Booth
import com.lannelio.fplan.views.model.FplanSettings
import com.lannelio.fplan.views.model.VisibilityState
import exhibitor.ExhibitorDetailsModel
import kotlinx.coroutines.launch
import theme.ColoredTheme
import timber.log.Timber

/**
 * The event's floor plan: the plan's page (on the app config's web host) in an [FplanView], driven by its commands.
 * A booth tapped on it opens its exhibitor's details in a sheet over the plan's own panels; back closes the sheet.
 * Opened for a booth (from the exhibitor screen), it selects the booth, or the route to it, once the plan is ready.
 */
class FloorPlanFragment : Fragment() {

    /**
     * Resolved through the activity's application on every read, so it throws if the fragment is
     * not attached.
     */
    private val appComponent get() = (requireActivity().application as EventApplication).appComponent
    /**
     * Set only by newInstance; a fragment built without that argument throws here.
     */
    private val eventId get() = requireArguments().getString(ARG_EVENT_ID)!!

    /**
     * Assigned in onCreateView; reading it before then throws. Other classes can read it but only
     * this fragment replaces it.
     */
    lateinit var fplanView: FplanView
        private set
    /**
     * Compose state: assigning it recomposes the sheet, and null leaves the sheet with nothing to
     * compose.
     */
    private var details by mutableStateOf<ExhibitorDetailsModel?>(null)
    /** The name of the booth last tapped, on the plan or in the sheet: the one "Directions" routes to. */
    private var selectedBooth: String? = null

    /**
     * Starts disabled; showDetails enables it only while a model is shown, so otherwise back goes
     * to the activity's other handlers.
     */
    private val closeSheet = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = showDetails(null)
    }

    /**
     * Events come in off the main thread, so work that touches views is posted to the view;
     * without a view the event is dropped.
     */
    private val listener = object : FplanEventListener {
        override fun onBoothClick(booth: Booth) {
            view?.post { openBooth(booth) }
        }

        /** The plan is ready: the booth it was opened for is selected, or routed to. */
        override fun onFpConfigured(positioningEnabled: Boolean) {
            // Opened without a booth, the ready plan is left as it is.
            val booth = requireArguments().getString(ARG_BOOTH) ?: return
            // Reads ARG_ROUTE, which newInstance defaults to false, to pick a route to the booth
            // over selecting it.
            view?.post { if (requireArguments().getBoolean(ARG_ROUTE)) fplanView.selectRoute("", booth, false) else fplanView.selectBooth(booth) }
        }

        // Load and page errors are only logged; the plan stays as it was.
        override fun onError(code: Int, description: String) = Timber.e("Floor plan: $code $description")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(requireContext())
        fplanView = FplanView(requireContext())
        // Added first so the sheet, added after it, draws above the plan.
        root.addView(fplanView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val sheet = ComposeView(requireContext()).apply {
            id = R.id.exhibitorDetailsSheet
            setContent {
                ColoredTheme(appComponent.appColoringManager) {
                    // The sheet's height is capped at two thirds of the root: a root 1800 px tall
                    // caps it at 1200 px, and a root of 0 px (before layout) means no cap.
                    // Directions use the last tapped booth, else the exhibitor's first booth; with
                    // neither, nothing happens.
                    details?.let { model ->
                        ExhibitorDetail(
                            exhibitorDetails = model,
                            modifier = Modifier,
                            mainContentVisibleHeightInPxProvider = { root.height * 2 / 3 },
                            onExhibitorDetailsClick = { startActivity(LauncherActivity.exhibitorIntent(requireContext(), it)) },
                            onBoothItemClicked = { boothName, _ -> selectedBooth = boothName; fplanView.selectBooth(boothName) },
                            onDirectionClicked = {
                                (selectedBooth ?: model.booths?.firstOrNull()?.name)?.let { fplanView.selectRoute("", it, false) }
                            },
                            onBookmarkButtonClicked = { toggleBookmark(model) },
                        )
                    }
                }
            }
        }
        // Full width, only as tall as its content, pinned to the bottom edge.
        root.addView(sheet, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        // Bound to the view's lifecycle, so the callback is removed with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, closeSheet)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs in the view's scope, so it is cancelled if the view goes first. On failure the plan
        // is never initialised and shows nothing.
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching { appComponent.configRepository.getAppConfig() }
                .onSuccess { config ->
                    val url = "https://${config.webHost}/event/${requireArguments().getString(ARG_EVENT_SLUG)}/floor-plan"
                    fplanView.init(FplanSettings().setUrl(url).setListener(listener))
                }
                .onFailure { Timber.e(it) }
        }
    }

    /** The exhibitor of the booth (by its external id, the backend's booth id) in the sheet. */
    private fun openBooth(booth: Booth) {
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching {
                // The booth's layer name stands in as the floor name with no floor index. The
                // external id is preferred over the plan's own id. A failed lookup closes the
                // sheet.
                appComponent.getExhibitorDetailsUseCase.execute(booth.layerName, null, booth.externalId ?: booth.id, eventId)
            }.onSuccess { selectedBooth = booth.name; showDetails(it.model) }.onFailure { Timber.e(it); showDetails(null) }
        }
    }

    private fun showDetails(model: ExhibitorDetailsModel?) {
        // Deselects only when closing a sheet that is open, not when it is already closed.
        if (model == null && details != null) fplanView.deselectBooth()
        details = model
        closeSheet.isEnabled = model != null
        fplanView.setVisibility(if (model == null) VisibilityState.Visible else VisibilityState.Hidden)
    }

    private fun toggleBookmark(model: ExhibitorDetailsModel) {
        // A null bookmark state counts as not bookmarked, so the toggle sets it to true.
        val bookmarked = model.isBookmarked != true
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching { appComponent.exhibitorRepository.setBookmark(model.key.exhibitorId, model.key.eventId, bookmarked) }
                .onSuccess {
                    // Updates the sheet only if it still shows this exhibitor, and uses the state
                    // the repository returned rather than the one asked for.
                    if (details?.key == model.key) details = details?.copy(isBookmarked = it.isBookmarked)
                    // Keeps the plan's bookmark markers in step with the repository.
                    fplanView.setBookmarks(arrayOf(Bookmark(model.key.exhibitorId, it.isBookmarked)))
                }
                .onFailure { Timber.e(it) }
        }
    }

    override fun onDestroyView() {
        // Releases the plan before the view hierarchy is torn down.
        fplanView.destroy()
        super.onDestroyView()
    }

    companion object {
        private const val ARG_EVENT_ID = "eventId"
        private const val ARG_EVENT_SLUG = "eventSlug"
        private const val ARG_BOOTH = "booth"
        private const val ARG_ROUTE = "route"

        /**
         * Without a booth, the plan opens with nothing selected, and route matters only with a
         * booth.
         */
        fun newInstance(eventId: String, eventSlug: String, booth: String? = null, route: Boolean = false) = FloorPlanFragment().apply {
            arguments = bundleOf(ARG_EVENT_ID to eventId, ARG_EVENT_SLUG to eventSlug, ARG_BOOTH to booth, ARG_ROUTE to route)
        }
    }
}
