/*
 * Renders one participant row showing an avatar image, initials, a display name and a speaking
 * highlight. The local participant is shown with a localized label instead of its own name, and a
 * participant without audio gets an audio-off icon tinted with the coloring's primary color.
 */
package chat.video.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import com.dravono.apps.core.ui.utils.context
import com.dravono.apps.core.ui.utils.layoutInflater
import com.dravono.apps.core.ui.utils.toColorStateList
import com.dravono.apps.core.ui.utils.withIcon
import com.dravono.apps.feature.chat.video.LocalVideoParticipant
import com.dravono.apps.feature.chat.video.VideoParticipant
import databinding.ItemParticipantBinding
import de.hdodenhof.circleimageview.CircleImageView
import imageloading.loadImage
import recycler.BaseViewHolder
import resources.Icons
import resources.Strings
import coloring.Coloring
import coloring.primary

class VideoItemViewHolder private constructor(binding: ItemParticipantBinding) : BaseViewHolder<VideoParticipant>(binding.root) {

    private val audioHighlight: View = binding.audioHighlight
    private val image: CircleImageView = binding.image
    private val name: TextView = binding.name
    private val initials: TextView = binding.initials

    override fun bind(item: VideoParticipant, coloring: Coloring) {
        super.bind(item, coloring)

        image.loadImage(item.picture().url())
        // Initials come from the first character of each space-separated word. "Foo Bar" gives
        // "FB", and empty words from repeated spaces are dropped.
        initials.text = item.name().split(" ").mapNotNull { it.firstOrNull() }.joinToString("")

        name.text = when (item) {
            is LocalVideoParticipant -> context.getString(Strings.localParticipantName)
            else -> item.name()
        }

        if (!item.hasAudio()) {
            // Runs after the name is chosen, so the local label also gets the icon.
            name.text = name.text.toString().withIcon(context, Icons.audioOff, coloring.primary)
        }

        // The highlight is shown only while the participant is speaking, and is tinted with the
        // accent color on every bind.
        audioHighlight.isVisible = item.isSpeaking()
        audioHighlight.backgroundTintList = coloring.accentColor.toColorStateList()
    }

    companion object {
        fun create(parent: ViewGroup): VideoItemViewHolder {
            return VideoItemViewHolder(ItemParticipantBinding.inflate(parent.layoutInflater, parent, false))
        }
    }
}
