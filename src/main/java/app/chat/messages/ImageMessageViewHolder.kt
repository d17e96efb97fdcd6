/*
 * Shows an image message inside the shared message layout, with the image itself passed as the
 * bubble and bubble tinting turned off. The Factory inflates the base layout, then inflates the
 * image bubble straight into its messageContainer. When corner radii are applied, the image's clip
 * shape is rebuilt from those radii and the image is loaded from the message's URL with the
 * default placeholder and radius. Clicks on received or sent messages go to onImageClick; other
 * statuses fall back to the base handling.
 */
package app.chat.messages

import android.view.ViewGroup
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily
import com.dravono.apps.core.common.CornerRadiiDp
import com.dravono.apps.core.ui.utils.dpToPx
import com.dravono.apps.core.ui.utils.layoutInflater
import databinding.ImageBubbleBinding
import defaults.ImageDefaults
import imageloading.ImageLoading
import chatmodel.ImageMessage
import chatmodel.MessageStatus

class ImageMessageViewHolder private constructor(
    private val imageView: ShapeableImageView,
    baseMessageViews: BaseMessageViews,
    private val callbacks: Callbacks
) : MessageViewHolder<ImageMessage>(imageView, tintBubble = false, baseMessageViews) {

    interface Callbacks : MessageViewHolder.MessageCallbacks {
        fun onImageClick(message: ImageMessage)
    }

    companion object Factory {

        fun create(parent: ViewGroup, isIncoming: Boolean, callbacks: Callbacks): ImageMessageViewHolder {
            val baseViews = BaseMessageViewsFactory.create(parent, isIncoming)

            // attachToRoot is true, so the image view is added to the base layout's container at
            // once.
            val binding = ImageBubbleBinding.inflate(parent.layoutInflater, baseViews.messageContainer, true)

            return ImageMessageViewHolder(
                imageView = binding.image,
                baseMessageViews = baseViews,
                callbacks = callbacks
            )
        }
    }

    /**
     * Starts from the view's current shape model so only the four corners change; each dp radius
     * is converted to pixels and set as a rounded corner.
     */
    private fun buildShapeAppearance(imageView: ShapeableImageView, cornersRadiusInDp: CornerRadiiDp) = with(imageView) {
        shapeAppearanceModel
            .toBuilder()
            .setTopLeftCorner(CornerFamily.ROUNDED, context.dpToPx(cornersRadiusInDp.topLeft).toFloat())
            .setTopRightCorner(CornerFamily.ROUNDED, context.dpToPx(cornersRadiusInDp.topRight).toFloat())
            .setBottomRightCorner(CornerFamily.ROUNDED, context.dpToPx(cornersRadiusInDp.bottomRight).toFloat())
            .setBottomLeftCorner(CornerFamily.ROUNDED, context.dpToPx(cornersRadiusInDp.bottomLeft).toFloat())
            .build()
    }

    /**
     * The image load is requested here as well, so each call sets the clip shape first and then
     * asks ImageLoading for item.imageUrl.
     */
    override fun applyCornerRadii(item: ImageMessage, cornersRadiusInDp: CornerRadiiDp) {
        imageView.apply {
            shapeAppearanceModel = buildShapeAppearance(imageView, cornersRadiusInDp)

            ImageLoading.load(
                imageView = imageView,
                data = item.imageUrl,
                placeholderRes = ImageDefaults.placeholder,
                radiiDp = ImageDefaults.radius
            )
        }
    }

    override fun getCallbacks() = callbacks

    /**
     * For example, a SENT message goes to onImageClick, while any other status goes to the base
     * class handler.
     */
    override fun handleClick(item: ImageMessage) {
        if (item.status in arrayOf(MessageStatus.RECEIVED, MessageStatus.SENT)) {
            callbacks.onImageClick(item)
        } else {
            super.handleClick(item)
        }
    }
}
