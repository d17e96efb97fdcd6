/*
 * Wraps a picture bubble whose layout root is itself the image view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dravono.apps.R
import com.google.android.material.imageview.ShapeableImageView

/** The views of layout image_bubble: a picture bubble. */
class ImageBubbleBinding private constructor(
    val root: ShapeableImageView,
    val image: ShapeableImageView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ImageBubbleBinding =
            bind(inflater.inflate(R.layout.image_bubble, parent, false).also { if (attachToParent) parent!!.addView(it) })

        /**
         * The same view fills both root and image, so both name one ShapeableImageView. A root of
         * any other type makes the cast throw.
         */
        fun bind(view: View) = ImageBubbleBinding(
            view as ShapeableImageView,
            view,
        )
    }
}
