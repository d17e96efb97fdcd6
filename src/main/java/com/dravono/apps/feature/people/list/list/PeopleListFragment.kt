/*
 * Shows one people view of an event and turns the user's input into view-model calls. Typing runs
 * a delayed search, the sort button cycles orders, checkboxes build filter groups, and scrolling
 * near the end asks for the next page. Results come back through render, which fills the adapter,
 * the visibility switch, the banner and the message line. Navigation requests arrive through
 * viewModel.events, and filter options arrive through the ListCommunicator. root and adapter are
 * set in onCreateView, so render needs the view to exist.
 */
package com.dravono.apps.feature.people.list.list

import com.dravono.apps.core.ui.utils.LocationProperties
import com.dravono.apps.core.ui.utils.linkRouter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravono.apps.R
import com.dravono.apps.core.data.model.ContentContext
import com.dravono.apps.feature.people.PeopleNavigator
import filters.FilterGroup
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import items.PeopleListItem
import items.PersonItem
import javax.inject.Inject
import listing.ListCommunicator
import sorting.SortOrder

/**
 * The people of one view of an event: search, sort, filters, my visibility, the banner and the list
 * [PeopleListAdapter] draws, driven by [PeopleListViewModel].
 */
class PeopleListFragment : PeopleListFragmentBase<PeopleListItem, PeopleListState, PeopleListViewModel>() {

    @Inject
    lateinit var peopleNavigator: PeopleNavigator

    override val viewModelClass = PeopleListViewModel::class.java
    /**
     * Filter options for the checkboxes arrive through this, the instance handed to the view model
     * when it is first set up.
     */
    private val communicator = ListCommunicator()
    private val subscriptions = CompositeDisposable()
    /**
     * Chosen value ids per filter id. They are kept outside the view so redrawn checkboxes keep
     * their state. Insertion order means filter groups go out in the order the filters were first
     * touched.
     */
    private val selectedFilterValues = linkedMapOf<String, MutableSet<String>>()
    private lateinit var adapter: PeopleListAdapter
    private lateinit var root: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model may already be set up, so the two initialize calls, onStart and the first
        // page run only once for it, in this order.
        if (!viewModel.isInitialized) {
            viewModel.initialize()
            viewModel.initialize(ContentContext.Event(requireArguments().getString(ARG_EVENT_ID)!!), requireArguments().getString(ARG_VIEW_ID)!!, communicator)
            viewModel.onStart()
            viewModel.loadFirstPage()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        root = inflater.inflate(R.layout.fragment_people_list, container, false)
        adapter = PeopleListAdapter(object : PeopleListAdapter.Callbacks {
            override fun onPersonClicked(item: PersonItem) = viewModel.onPersonClicked(item.person.simpleEventPerson)
            override fun onPersonStatusClicked(item: PersonItem) = viewModel.onPersonStatusClicked(item.person.simpleEventPerson)
            override fun onPersonShown(item: PersonItem) = viewModel.trackPersonImpression(item.id, item.type)
        })
        val list = root.findViewById<RecyclerView>(R.id.recyclerView)!!
        list.layoutManager = LinearLayoutManager(inflater.context)
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val last = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Asks for more once the last visible row is within two of the end, for example
                // row 18 of 20. This may fire on each scroll step while that holds.
                if (last >= adapter.itemCount - 2) viewModel.loadNextPage()
            }
        })
        val searchInput = root.findViewById<EditText>(R.id.searchInput)!!
        // A search runs once typing pauses, so each keystroke neither asks the backend nor is tracked.
        val search = Runnable { viewModel.search(searchInput.text.toString()) }
        searchInput.doAfterTextChanged {
            searchInput.removeCallbacks(search)
            searchInput.postDelayed(search, SEARCH_DELAY_MS)
        }
        val sortButton = root.findViewById<Button>(R.id.sortButton)!!
        sortButton.text = getString(R.string.sort_by, sortLabel(viewModel.sortOrder))
        sortButton.setOnClickListener {
            // Moves to the next SortOrder entry, wrapping from the last back to the first: with
            // three entries, ordinal 2 gives (2 + 1) % 3 = 0. The list is then reloaded from the
            // first page.
            viewModel.sortOrder = SortOrder.entries[(viewModel.sortOrder.ordinal + 1) % SortOrder.entries.size]
            sortButton.text = getString(R.string.sort_by, sortLabel(viewModel.sortOrder))
            viewModel.loadFirstPage()
        }
        // Navigation requests from the view model, handled only while the view is alive.
        viewModel.events.observe(viewLifecycleOwner) { event ->
            when (event) {
                is PeopleListEvent.PersonClicked ->
                    peopleNavigator.openPerson(requireActivity(), event.userId, event.personContext, event.person)
                is PeopleListEvent.PersonStatusClicked ->
                    peopleNavigator.openChat(requireActivity(), event.userId, event.shouldStartNewConversation)
                is PeopleListEvent.AdClicked ->
                    requireContext().linkRouter.handleLinkInFragment(this, event.bannerAd.ad.url, LocationProperties(isExternal = true))
            }
        }
        // Observed on the main thread because it changes views; cleared with the view.
        subscriptions.add(
            communicator.filterOptions.observeOn(AndroidSchedulers.mainThread()).subscribe { options ->
                val container = root.findViewById<LinearLayout>(R.id.filtersContainer)!!
                // Each emission rebuilds all checkboxes, one per value of each option, ticked from
                // selectedFilterValues.
                container.removeAllViews()
                options.forEach { option ->
                    option.values.forEach { value ->
                        container.addView(CheckBox(requireContext()).apply {
                            text = value.name
                            isChecked = selectedFilterValues[option.id]?.contains(value.id) == true
                            setOnCheckedChangeListener { _, checked -> onFilterChecked(option.id, value.id, checked) }
                        })
                    }
                }
            }
        )
        return root
    }

    /**
     * Kept as one instance so render can detach it and attach it again.
     */
    private val onVisibilityChecked = CompoundButton.OnCheckedChangeListener { _, checked -> viewModel.updateMyVisibility(checked) }

    override fun render(state: PeopleListState) {
        val list = root.findViewById<RecyclerView>(R.id.recyclerView)!!
        // Switches to a two-column grid once, the first time the view model enables it; nothing
        // switches back to a list.
        if (viewModel.isGridViewEnabled() && list.layoutManager !is GridLayoutManager) {
            // A grid puts two people in a row; the recommended row and the loading rows span it.
            list.layoutManager = GridLayoutManager(requireContext(), 2).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // Person rows take one column; the recommended row and the loading rows take
                    // both.
                    override fun getSpanSize(position: Int) = if (adapter.items[position] is PersonItem) 1 else 2
                }
            }
        }
        adapter.items = state.items
        root.findViewById<CheckBox>(R.id.visibilityCheck)!!.apply {
            // Detached while the state is written, so showing the state is not sent back as the
            // user changing visibility.
            setOnCheckedChangeListener(null)
            isChecked = state.isVisible
            setOnCheckedChangeListener(onVisibilityChecked)
        }
        val banner = state.banner
        root.findViewById<TextView>(R.id.bannerText)!!.apply {
            visibility = if (banner == null) View.GONE else View.VISIBLE
            if (banner != null) {
                text = banner.title
                setOnClickListener { viewModel.onAdClicked(banner.id) }
                // Reported on every render that shows the banner, not only the first.
                viewModel.onAdViewed(banner.id)
            }
        }
        // The error comes first, then the next-page message, then no results for an empty list.
        // With rows and no messages, the line is hidden.
        val message = state.errorMessage ?: state.messageNextPage ?: getString(R.string.no_results).takeIf { state.items.isEmpty() }
        root.findViewById<TextView>(R.id.messageText)!!.apply {
            text = message
            visibility = if (message == null) View.GONE else View.VISIBLE
        }
    }

    private fun sortLabel(order: SortOrder) = getString(
        when (order) {
            SortOrder.DEFAULT -> R.string.sort_default
            SortOrder.FIRST_NAME -> R.string.sort_first_name
            SortOrder.LAST_NAME -> R.string.sort_last_name
        }
    )

    private fun onFilterChecked(filterId: String, valueId: String, checked: Boolean) {
        val values = selectedFilterValues.getOrPut(filterId) { mutableSetOf() }
        if (checked) values.add(valueId) else values.remove(valueId)
        // Each change sends the whole selection, but only filters with at least one value.
        // Unchecking the last value of a filter drops its group.
        viewModel.applyFilters(selectedFilterValues.filterValues { it.isNotEmpty() }.map { FilterGroup(it.key, it.value.toList()) })
    }

    override fun onDestroyView() {
        // Uses clear rather than dispose, so the container can take new subscriptions when the
        // view is created again.
        subscriptions.clear()
        super.onDestroyView()
    }

    companion object {
        private const val ARG_EVENT_ID = "eventId"
        private const val ARG_VIEW_ID = "viewId"
        private const val SEARCH_DELAY_MS = 400L

        /**
         * Both ids are required; onCreate reads them with a non-null assertion.
         */
        fun create(eventId: String, viewId: String) =
            PeopleListFragment().apply { arguments = bundleOf(ARG_EVENT_ID to eventId, ARG_VIEW_ID to viewId) }
    }
}
