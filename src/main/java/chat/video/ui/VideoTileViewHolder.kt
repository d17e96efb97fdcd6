/*
 * Binds one participant into a grid tile created by VideoGridController. When video is available,
 * the participant's own video view is moved into the tile's card. Otherwise the card shows the
 * primary color with initials and, if present, a picture. It also shows a tinted speaking
 * background and the name, with an audio-off icon when there is no audio. After layout, remote
 * participants are asked for a resolution matching the tile's size.
 */
package chat.video.ui

import android.content.Context
import android.util.TypedValue
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.opentok.android.VideoUtils
import com.dravono.apps.core.ui.utils.getColorFromAttr
import com.dravono.apps.core.ui.utils.removeFromParent
import com.dravono.apps.core.ui.utils.toColorStateList
import com.dravono.apps.core.ui.utils.withAlpha
import com.dravono.apps.core.ui.utils.withIcon
import com.dravono.apps.feature.chat.video.LocalVideoParticipant
import com.dravono.apps.feature.chat.video.RemoteVideoParticipant
import com.dravono.apps.feature.chat.video.VideoParticipant
import databinding.ItemVideoStreamContainerBinding
import imageloading.loadImage
import resources.Attrs
import resources.Icons
import resources.Strings
import coloring.Coloring
import coloring.primary
import timber.log.Timber

class VideoTileViewHolder(
    binding: ItemVideoStreamContainerBinding
) {

    private val binding = binding.itemVideoStreamIncluded
    private val context: Context = binding.root.context

    fun bind(position: Int, item: VideoParticipant, coloring: Coloring) {
        Timber.d("Binding item at index $position, $item")

        val viewContainer = item.videoView()
        val container = binding.videoContainer

        if (item.hasVideo() && viewContainer != null) {
            // Re-adding is skipped when this view is already the first child. Otherwise the card
            // is emptied and the view is detached from any previous parent, because Android
            // refuses to add a view that still has one.
            if (container.getChildAt(0) != viewContainer) {
                container.removeAllViews()
                viewContainer.removeFromParent()
                container.addView(viewContainer)
            }
            // The frame's width and height are read in a posted block, after layout, so the
            // requested resolution matches the measured tile.
            binding.videoFrame.post {
                updatePreferredResolution(item, this)
            }
        } else {
            // Without video, the card keeps no child views and shows the primary color behind the
            // initials and picture.
            container.setCardBackgroundColor(coloring.primary)
            container.removeAllViews()
        }

        binding.initials.isVisible = !item.hasVideo()
        binding.image.isVisible = !item.hasVideo() && item.picture().url() != null
        binding.image.loadImage(item.picture().url())

        binding.speakingBackground.isGone = !item.isSpeaking()
        // The accent color is applied with alpha 200 so the speaking background stays partly
        // transparent.
        binding.speakingBackground.backgroundTintList = coloring.accentColor.withAlpha(200).toColorStateList()

        binding.initials.text = item.name().split(" ").mapNotNull { it.firstOrNull() }.joinToString("")
        binding.name.text = when (item) {
            is LocalVideoParticipant -> context.getString(Strings.localParticipantName)
            else -> item.name()
        }

        if (!item.hasAudio()) {
            // Unlike the participant list, this icon takes its color from a theme attribute rather
            // than from the coloring.
            binding.name.text = binding.name.text.toString()
                .withIcon(context, Icons.audioOff, context.getColorFromAttr(Attrs.audioOffColor))
        }
    }

    init {
        // Runs once per holder at construction, fixing the initials' size at 16 sp and clipping
        // the image to its outline.
        this.binding.initials.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        this.binding.image.clipToOutline = true
    }

    private companion object {
        private fun updatePreferredResolution(item: VideoParticipant, holder: VideoTileViewHolder) {
            // Only a RemoteVideoParticipant has a subscriber, so the local participant's video
            // gets no resolution request.
            val session = (item as? RemoteVideoParticipant)?.subscriber()

            session?.setPreferredResolution(VideoUtils.Size(holder.binding.videoFrame.width, holder.binding.videoFrame.height))
        }
    }
}
