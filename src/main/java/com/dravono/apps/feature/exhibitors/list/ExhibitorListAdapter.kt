/*
 * Feeds a RecyclerView with loading, exhibitor, recommended-exhibitor and header rows, mapping
 * each row kind to a view type code that onCreateViewHolder and onBindViewHolder depend on. A
 * filter mode disables all rows except headers and recommended blocks, and makes newly created
 * exhibitor holders selectable. Clicks and bookmark changes go back through
 * ExhibitorListAdapterCallbacks.
 */
package com.dravono.apps.feature.exhibitors.list

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import adapters.LoadingHolder
import adapters.LoadingViewHolder
import adapters.DiffListAdapter
import header.HeaderViewHolder
import exhibitor.ExhibitorViewHolder
import adapters.ItemInteractionListener

class ExhibitorListAdapter(private val callbacks: ExhibitorListAdapterCallbacks) :
        DiffListAdapter<ListItem, RecyclerView.ViewHolder>(),
        ItemInteractionListener,
        ExhibitorViewHolder.Callbacks {

    /**
     * Read when holders are created and when rows are asked whether they are enabled; only
     * setFilterEnabled changes it.
     */
    private var filterEnabled = false
    private val filterableTypes = listOf(
            Header::class.java,
            RecommendedExhibitors::class.java
    )

    override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
        if (oldItem is ExhibitorContent && newItem is ExhibitorContent) {
            // Two exhibitor rows count as unchanged when their ids match, whatever else in them
            // differs.
            return oldItem.exhibitor.id == newItem.exhibitor.id
        }
        if (oldItem is RecommendedExhibitors && newItem is RecommendedExhibitors) {
            return true
        }
        return super.areContentsTheSame(oldItem, newItem)
    }

    override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem) = false

    /**
     * With the filter off every row is enabled. With it on, only rows whose exact class is listed
     * in filterableTypes are enabled, so an ExhibitorContent row returns false.
     */
    override fun isEnabled(position: Int) = !filterEnabled || filterableTypes.contains(items[position]::class.java)

    /**
     * These codes must match the branches of onCreateViewHolder. With no else branch, this
     * compiles only while the four cases cover every ListItem.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is Empty -> 0
        is ExhibitorContent -> 1
        is RecommendedExhibitors -> 2
        is Header -> Int.MAX_VALUE
    }

    override fun onItemClicked(position: Int) {
        if (items[position] !is ExhibitorContent) {
            return
        }
        callbacks.onExhibitorIdSelected((items[position] as ExhibitorContent).exhibitor.id)
    }

    fun setFilterEnabled(value: Boolean) {
        if (filterEnabled == value) return
        filterEnabled = value
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder = when (type) {
        0 -> LoadingViewHolder.create(filterEnabled, parent)
        1 -> if (filterEnabled) {
            ExhibitorViewHolder.createSelectable(parent, this)
        } else {
            ExhibitorViewHolder.create(parent, this)
        }
        2 -> RecommendedExhibitorsViewHolder.create(parent, callbacks)
        Int.MAX_VALUE -> HeaderViewHolder.create(parent)
        else -> throw IllegalArgumentException("Not supported view type: $type")
    }

    /**
     * Each cast relies on the holder having been made for the view type of the item at that
     * position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ExhibitorViewHolder -> {
                val item = items[position] as ExhibitorContent
                holder.bind(item.exhibitor, isBookmarkEnabled)
            }
            is HeaderViewHolder -> {
                val header = items[position] as Header
                holder.bind(header, isBookmarkEnabled)
            }
            is LoadingHolder -> holder.bindLoading()
            is RecommendedExhibitorsViewHolder -> {
                val item = items[position] as RecommendedExhibitors
                holder.bind(item, coloring)
            }
        }
    }

    override fun onBookmarkChanged(position: Int, isBookmarked: Boolean) {
        // Unlike onItemClicked, this checks the position before indexing.
        if(isValidPosition(position)) {
            val item = items[position]

            if (item is ExhibitorContent) {
                callbacks.onExhibitorSelected(item)
            }
        }
    }

    /**
     * Extends the recommended holder callbacks so the same object can be handed to
     * RecommendedExhibitorsViewHolder.create.
     */
    interface ExhibitorListAdapterCallbacks : RecommendedExhibitorsViewHolder.Callbacks {
        fun onExhibitorSelected(exhibitorContent: ExhibitorContent)
        fun onExhibitorIdSelected(exhibitorId: String?)
    }

    private companion object
}
