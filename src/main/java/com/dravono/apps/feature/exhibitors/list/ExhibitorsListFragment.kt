/*
 * Shows one view's exhibitors. The view model is set up once per ViewModel instance from the
 * fragment's arguments. Its view-state observer redraws the list, the banner and the empty-list
 * line, and its one-off events open the carousel or an ad's link. Search text is debounced.
 * Checked filter values are kept in selectedFilterValues and sent as filter groups, and the
 * checkboxes are rebuilt whenever the communicator publishes options. Scrolling near the end asks
 * for the next page.
 */
package com.dravono.apps.feature.exhibitors.list

import com.dravono.apps.core.ui.utils.LocationProperties
import com.dravono.apps.core.ui.utils.linkRouter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravono.apps.LauncherActivity
import com.dravono.apps.R
import com.dravono.apps.core.ui.base.ViewModelSource
import databinding.FragmentExhibitorsListBinding
import filters.FilterGroup
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import listing.ListCommunicator

/**
 * The exhibitors of one view: search, filters, the banner and the list [ExhibitorListAdapter] draws,
 * driven by [ExhibitorsListViewModel].
 */
class ExhibitorsListFragment : Fragment() {

    private lateinit var viewModel: ExhibitorsListViewModel
    private val communicator = ListCommunicator()
    private val subscriptions = CompositeDisposable()
    /**
     * Maps a filter id to its checked value ids, in the order the filters were first touched. It
     * outlives the view, so rebuilt checkboxes keep their checks.
     */
    private val selectedFilterValues = linkedMapOf<String, MutableSet<String>>()
    /**
     * The error message last toasted, so an unchanged error is not toasted again with each new
     * state.
     */
    private var shownError: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The application context must implement ViewModelSource, which creates the view model for
        // the factory below.
        val source = requireContext().applicationContext as ViewModelSource
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = source.create(modelClass)
        })[ExhibitorsListViewModel::class.java]
        // The ViewModel outlives a recreated fragment, so only a fresh one is set up. The
        // arguments must hold the list context and the view id, as create puts them. The order is
        // initialize, then the context, then the first page.
        if (!viewModel.isInitialized) {
            val args = requireArguments()
            @Suppress("DEPRECATION")
            val listContext = args.getParcelable<ExhibitorListContext>(ARG_CONTEXT)!!
            viewModel.initialize()
            viewModel.setListContext(listContext, args.getString(ARG_VIEW_ID)!!, communicator)
            viewModel.loadFirstPage()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentExhibitorsListBinding.inflate(inflater, container, false)
        val adapter = ExhibitorListAdapter(object : ExhibitorListAdapter.ExhibitorListAdapterCallbacks {
            override fun onExhibitorSelected(exhibitorContent: ExhibitorContent) = viewModel.toggleBookmarkState(exhibitorContent)
            override fun onExhibitorIdSelected(exhibitorId: String?) {
                // A null id from the adapter is ignored.
                exhibitorId?.let(viewModel::scrollToExhibitor)
            }
            override fun onRecommendedExhibitorClicked(exhibitorId: String) = viewModel.scrollToExhibitorFromSummaries(exhibitorId)
        })
        binding.recyclerView.layoutManager = LinearLayoutManager(inflater.context)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // This cast also holds after the switch to a grid, because GridLayoutManager is a
                // LinearLayoutManager.
                val last = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // More is requested when the last visible row is one of the last two. With 20
                // rows, showing row 18 or 19 loads the next page, and each scroll past that point
                // asks again.
                if (last >= adapter.itemCount - 2) viewModel.loadNextPage()
            }
        })
        // A search runs once typing pauses, so each keystroke neither asks the backend nor is tracked.
        val search = Runnable { viewModel.search(binding.searchInput.text.toString()) }
        binding.searchInput.doAfterTextChanged {
            // Dropping the pending run restarts the 400 ms wait, so only the text present after
            // the last keystroke is searched.
            binding.searchInput.removeCallbacks(search)
            binding.searchInput.postDelayed(search, SEARCH_DELAY_MS)
        }
        // The grid manager replaces the linear one once, on the first state after the view model
        // asks for a grid.
        viewModel.viewState.observe(viewLifecycleOwner) { state ->
            if (viewModel.isGridLayout && binding.recyclerView.layoutManager !is GridLayoutManager) {
                // A grid view puts two exhibitors in a row; headers, recommendations and placeholders span it.
                binding.recyclerView.layoutManager = GridLayoutManager(inflater.context, 2).apply {
                    spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        // Of the two spans in a row, an exhibitor takes one and any other row
                        // takes both.
                        override fun getSpanSize(position: Int) = if (adapter.items[position] is ExhibitorContent) 1 else 2
                    }
                }
            }
            adapter.items = state.items
            val ad = state.ad
            binding.bannerText.visibility = if (ad == null) View.GONE else View.VISIBLE
            if (ad != null) {
                binding.bannerText.text = ad.title
                binding.bannerText.setOnClickListener { viewModel.onAdClicked(ad.id) }
                // The view is reported each time a state with an ad arrives, including when the
                // state is delivered again to a recreated view.
                viewModel.onAdViewed(ad.id)
            }
            // The state keeps its last error: it is shown once, when it is set, so that it does not sit under a later
            // success; the line under an empty list says why it is empty.
            if (state.errorMessage != shownError) {
                shownError = state.errorMessage
                shownError?.let { Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show() }
            }
            // The line shows only under an empty list: the error if there is one, otherwise the
            // no-results text. When there are rows, it hides.
            val message = (state.errorMessage ?: getString(R.string.no_results)).takeIf { state.items.isEmpty() }
            binding.messageText.text = message
            binding.messageText.visibility = if (message == null) View.GONE else View.VISIBLE
        }
        // The carousel event opens the exhibitor at startIndex, which must lie within exhibitors.
        // The ad event opens the ad's link as external.
        viewModel.state.observe(viewLifecycleOwner) { event ->
            when (event) {
                is ExhibitorsListEvent.OpenExhibitorCarousel ->
                    startActivity(LauncherActivity.exhibitorIntent(requireContext(), event.exhibitors[event.startIndex].id))
                is ExhibitorsListEvent.AdOpenEvent ->
                    requireContext().linkRouter.handleLinkInFragment(this, event.bannerEvent.ad.url, LocationProperties(isExternal = true))
            }
        }
        // Each new list of options rebuilds all the checkboxes and restores their checks from
        // selectedFilterValues.
        subscriptions.add(
            communicator.filterOptions.observeOn(AndroidSchedulers.mainThread()).subscribe { options ->
                binding.filtersContainer.removeAllViews()
                options.forEach { option ->
                    option.values.forEach { value ->
                        binding.filtersContainer.addView(CheckBox(requireContext()).apply {
                            text = value.name
                            // The check is set before the listener is attached, so restoring it
                            // does not apply the filters again.
                            isChecked = selectedFilterValues[option.id]?.contains(value.id) == true
                            setOnCheckedChangeListener { _, checked -> onFilterChecked(option.id, value.id, checked) }
                        })
                    }
                }
            }
        )
        return binding.root
    }

    private fun onFilterChecked(filterId: String, valueId: String, checked: Boolean) {
        val values = selectedFilterValues.getOrPut(filterId) { mutableSetOf() }
        if (checked) values.add(valueId) else values.remove(valueId)
        // Filters whose set is now empty are left out. With brand {a} and hall {}, only
        // FilterGroup(brand, [a]) reaches the view model.
        viewModel.applyFilters(selectedFilterValues.filterValues { it.isNotEmpty() }.map { FilterGroup(it.key, it.value.toList()) })
    }

    override fun onDestroyView() {
        // The options subscription draws into this view's binding, so it ends with the view.
        // clear, unlike dispose, lets the container take the next view's subscription.
        subscriptions.clear()
        super.onDestroyView()
    }

    companion object {
        private const val ARG_CONTEXT = "listContext"
        private const val ARG_VIEW_ID = "viewId"
        private const val SEARCH_DELAY_MS = 400L

        fun create(listContext: ExhibitorListContext, viewId: String): Fragment =
            ExhibitorsListFragment().apply { arguments = bundleOf(ARG_CONTEXT to listContext, ARG_VIEW_ID to viewId) }
    }
}
