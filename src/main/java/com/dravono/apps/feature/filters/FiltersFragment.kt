/*
 * Shows the session filters in a list built in code, with one adapter kept for the fragment's
 * lifetime. Once the view exists, it fetches the filters for the event id held in a string
 * resource and hands them to the adapter.
 */
package com.dravono.apps.feature.filters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tree.filter.FilterSectionsAdapter
import com.dravono.apps.EventApplication
import com.dravono.apps.R
import kotlinx.coroutines.launch
import timber.log.Timber

/** The event's session filters: a tree of checks for each section. */
class FiltersFragment : Fragment() {

    private val adapter = FilterSectionsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            id = R.id.recyclerView
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = this@FiltersFragment.adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val repository = (requireActivity().application as EventApplication).appComponent.filterRepository
        // Runs in the view's lifecycle scope, so it stops with the view. On failure the error is
        // logged and the list stays as it was.
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching { repository.getFilters(getString(R.string.event_id)) }
                .onSuccess(adapter::setItems)
                .onFailure { Timber.e(it) }
        }
    }
}
