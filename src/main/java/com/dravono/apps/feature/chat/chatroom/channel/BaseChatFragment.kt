/*
 * Wires a paginated list screen around a subclass's views, list and view model. onCreateView
 * builds the views and list, then onViewCreated applies a fixed default colouring, calls
 * onLoadingStarted and observes the view model's state. Each state goes through onStateChanged,
 * whose open hooks let subclasses react to empty and error cases. The views are held only between
 * onCreateView and onDestroyView, so recyclerView and swipeRefreshLayout may only be read in that
 * span. defaultViewModelProviderFactory hands every requested class to the application context,
 * which must implement ViewModelSource or the cast throws.
 */
package com.dravono.apps.feature.chat.chatroom.channel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import adapter.BaseChatAdapter
import coloring.Coloring
import com.dravono.apps.core.ui.base.ViewModelSource
import listscreen.ListScreenViews
import pagination.PaginatedViewModel
import state.ListState

/**
 * A chat list screen: its views come from [createViewHolder], its list from [createAdapter], its view model (made by
 * the app's [ViewModelSource]) from [createViewModel]. Each state fills the list; pulling refreshes it; an error is
 * told in a toast, and with nothing listed the error view shows.
 */
abstract class BaseChatFragment<ITEM : Any, S : ListState<ITEM>, VM : PaginatedViewModel<ITEM, S>> : Fragment() {

    /**
     * Built on first access rather than at construction; a pull to refresh or the observe call in
     * onViewCreated may be that first access.
     */
    protected val viewModel: VM by lazy { createViewModel() }

    private var views: ListScreenViews? = null
    protected val recyclerView: RecyclerView get() = views!!.recyclerView
    protected val swipeRefreshLayout: SwipeRefreshLayout get() = views!!.swipeRefreshLayout

    /**
     * The last error seen, so a message repeated in later states toasts only once; a state with no
     * error resets it, letting the same text toast again afterwards.
     */
    private var shownError: String? = null

    abstract fun createViewHolder(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ListScreenViews

    abstract fun createAdapter(): BaseChatAdapter<ITEM, *>

    abstract fun createViewModel(): VM

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                (requireContext().applicationContext as ViewModelSource).create(modelClass)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val views = createViewHolder(inflater, container, savedInstanceState)
        this.views = views
        views.recyclerView.layoutManager = LinearLayoutManager(inflater.context)
        views.recyclerView.adapter = createAdapter()
        views.swipeRefreshLayout.setOnRefreshListener { viewModel.refresh() }
        return views.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Applied before any state arrives, so a subclass overriding applyColoring receives this
        // call too.
        applyColoring(Coloring(0xFF3F51B5.toInt()))
        onLoadingStarted()
        viewModel.viewState.observe(viewLifecycleOwner, ::onStateChanged)
        // Back reaches the screen first; what it does not handle goes on as if the screen were not there.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            // A true from onBackPressed consumes back here. Otherwise this callback disables
            // itself and re-dispatches, so back passes to the next callback or the activity's
            // default, then re-enables for the next press.
            override fun handleOnBackPressed() {
                if (onBackPressed()) return
                isEnabled = false
                requireActivity().onBackPressedDispatcher.onBackPressed()
                isEnabled = true
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this the recyclerView and swipeRefreshLayout getters throw, because views!! finds
        // null.
        views = null
    }

    open fun applyColoring(coloring: Coloring) {
        createAdapter().coloring = coloring
    }

    open fun onStateChanged(state: S) {
        createAdapter().submitList(state.items)
        swipeRefreshLayout.isRefreshing = state.isRefreshing
        val error = state.errorMessage
        if (error != null && error != shownError) Toast.makeText(requireContext(), error, Toast.LENGTH_LONG).show()
        shownError = error
        // With no items, an error calls onErrorShown and no error calls onContentHidden; with
        // items neither hook runs.
        if (state.items.isEmpty() && error != null) onErrorShown() else if (state.items.isEmpty()) onContentHidden()
        // Visible only when the list is empty, no error is set and no refresh runs; e.g. empty,
        // null error, isRefreshing false gives VISIBLE, while any item, error or refresh hides it.
        views?.lottieErrorView?.visibility = if (state.items.isEmpty() && error == null && !state.isRefreshing) View.VISIBLE else View.GONE
    }

    open fun onLoadingStarted() = Unit

    open fun onContentHidden() = Unit

    open fun onErrorShown() = Unit

    /** True when the screen handled back itself. */
    open fun onBackPressed(): Boolean = false
}
