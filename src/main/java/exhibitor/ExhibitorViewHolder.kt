/*
 * Binds one exhibitor row and turns its taps into callbacks carrying the row's adapter position;
 * the holder only reports a bookmark change and redraws only when bind runs again.
 */
package exhibitor

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dravono.apps.R
import com.dravono.apps.core.ui.utils.layoutInflater
import adapters.ItemInteractionListener
import databinding.ItemExhibitorBinding

/**
 * An exhibitor row: name, booth and bookmark. A tap on the row goes to [Callbacks.onItemClicked], one on the
 * bookmark to [Callbacks.onBookmarkChanged]. A selectable row (filter mode) has no bookmark and takes no tap.
 */
class ExhibitorViewHolder private constructor(
    private val binding: ItemExhibitorBinding,
    private val callbacks: Callbacks,
    private val selectable: Boolean,
) : RecyclerView.ViewHolder(binding.root) {

    interface Callbacks : ItemInteractionListener {
        fun onBookmarkChanged(position: Int, isBookmarked: Boolean)
    }

    /**
     * The last exhibitor given to bind; it is null until then, so a bookmark tap before the first
     * bind is ignored.
     */
    private var exhibitor: Exhibitor? = null

    init {
        // Set once here, not in bind, so a holder created as selectable never gains a row click
        // listener.
        if (!selectable) {
            binding.root.setOnClickListener { callbacks.onItemClicked(bindingAdapterPosition) }
        }
        binding.bookmarkButton.setOnClickListener {
            // Sends the opposite of the bound state: a row bound with isBookmarked false reports
            // true. The icon is not changed here; the row must be bound again for it to switch.
            // bindingAdapterPosition is RecyclerView.NO_POSITION once the row is no longer bound.
            val isBookmarked = exhibitor?.context?.isBookmarked ?: return@setOnClickListener
            callbacks.onBookmarkChanged(bindingAdapterPosition, !isBookmarked)
        }
    }

    fun bind(exhibitor: Exhibitor, isBookmarkEnabled: Boolean) {
        this.exhibitor = exhibitor
        binding.nameText.text = exhibitor.name
        // A booth of "B12" is formatted through the booth string resource; a null booth leaves the
        // text empty.
        binding.boothText.text = exhibitor.booth?.let { binding.root.context.getString(R.string.booth, it) }.orEmpty()
        // isBookmarkEnabled true on a selectable row still hides the button.
        binding.bookmarkButton.visibility = if (isBookmarkEnabled && !selectable) ViewGroup.VISIBLE else ViewGroup.GONE
        binding.bookmarkButton.isSelected = exhibitor.context.isBookmarked
        binding.bookmarkButton.setImageResource(
            if (exhibitor.context.isBookmarked) R.drawable.ic_bookmarked else R.drawable.ic_bookmark
        )
    }

    companion object {
        fun create(parent: ViewGroup, callbacks: Callbacks) =
            ExhibitorViewHolder(ItemExhibitorBinding.inflate(parent.layoutInflater, parent, false), callbacks, false)

        fun createSelectable(parent: ViewGroup, callbacks: Callbacks) =
            ExhibitorViewHolder(ItemExhibitorBinding.inflate(parent.layoutInflater, parent, false), callbacks, true)
    }
}
