/*
 * Draws the people list from a flat list of items. Each item's class picks a layout whose resource
 * id doubles as the view type. Person rows and recommended cards share one binding that reports
 * clicks and impressions to Callbacks.
 */
package com.dravono.apps.feature.people.list.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravono.apps.R
import items.BannerPlaceholder
import items.PeopleListItem
import items.PersonItem
import items.RecommendedPeopleItem

/** The rows of the people list: the recommended people, the people, and loading rows. */
class PeopleListAdapter(private val callbacks: Callbacks) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<PeopleListItem> = emptyList()
        set(value) {
            field = value
            // Any assignment redraws every row, even when the new list is equal to the old one.
            notifyDataSetChanged()
        }

    override fun getItemCount() = items.size

    /**
     * Returning the layout id lets onCreateViewHolder inflate viewType directly, with no second
     * mapping.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is PersonItem -> R.layout.item_person
        is RecommendedPeopleItem -> R.layout.item_recommended_people
        BannerPlaceholder -> R.layout.item_loading
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is PersonItem -> bindPerson(holder.itemView, item)
            is RecommendedPeopleItem -> {
                val row = holder.itemView.findViewById<LinearLayout>(R.id.peopleContainer)!!
                // Holders are reused, so cards from an earlier recommended row are removed first.
                row.removeAllViews()
                item.people.forEach { person ->
                    val card = LayoutInflater.from(row.context).inflate(R.layout.item_person, row, false)
                    bindPerson(card, person)
                    // Each card is two thirds of the screen width, for example 720 px on a 1080 px
                    // screen.
                    row.addView(card, LinearLayout.LayoutParams(row.resources.displayMetrics.widthPixels * 2 / 3, ViewGroup.LayoutParams.WRAP_CONTENT))
                }
            }
            BannerPlaceholder -> Unit
        }
    }

    private fun bindPerson(view: View, item: PersonItem) {
        val person = item.person.simpleEventPerson
        view.findViewById<TextView>(R.id.nameText)!!.text = person.data.fullName()
        view.findViewById<TextView>(R.id.statusText)!!.text = person.data.status()
        view.findViewById<View>(R.id.onlineBadge)!!.visibility = if (person.isOnline) View.VISIBLE else View.GONE
        view.findViewById<ImageView>(R.id.connectionIcon)!!.apply {
            // Hidden when the person has no status; the click listener is set either way.
            visibility = if (person.status == null) View.GONE else View.VISIBLE
            person.status?.let { setImageResource(it.icon) }
            setOnClickListener { callbacks.onPersonStatusClicked(item) }
        }
        view.setOnClickListener { callbacks.onPersonClicked(item) }
        // Runs on every bind, so a person scrolled back into view is reported again, and cards in
        // the recommended row are reported too.
        callbacks.onPersonShown(item)
    }

    interface Callbacks {
        fun onPersonClicked(item: PersonItem)
        fun onPersonStatusClicked(item: PersonItem)
        fun onPersonShown(item: PersonItem)
    }
}
