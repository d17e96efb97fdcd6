/*
 * Shows a day label between chat messages. The factory inflates the separator layout without
 * attaching it to the parent. bind sets the label and shows or hides the top and bottom spacing
 * from the header's position flags.
 */
package app.chat.messages

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dravono.apps.core.ui.utils.layoutInflater
import chatmodel.DayHeader
import databinding.DateSeparatorBinding

class DateSeparatorViewHolder(private val binding: DateSeparatorBinding) :
    RecyclerView.ViewHolder(binding.root) {

    companion object DateSeparatorFactory {
        fun create(parent: ViewGroup): DateSeparatorViewHolder {
            val binding = DateSeparatorBinding.inflate(parent.layoutInflater, parent, false)
            return DateSeparatorViewHolder(binding)
        }
    }

    fun bind(message: DayHeader) {
        binding.dateText.text = message.label
        // Follows the same rule as message rows in MessageViewHolder: top space only when the
        // header flag is set, bottom space only when the footer flag is set.
        binding.topSpace.visibility = if (message.position.isHeaderVisible) View.VISIBLE else View.GONE
        binding.bottomSpace.visibility = if (message.position.isFooterVisible) View.VISIBLE else View.GONE
    }
}
