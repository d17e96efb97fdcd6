package spark

import android.widget.ImageView

/** Hears a [com.dravono.apps.core.ui.utils.SparkButton]: [onBookmarkClick] on a tap, with the state the tap gave it. */
interface SparkButtonListener {
    fun onBookmarkChanged(button: ImageView?, buttonState: Boolean)
    fun onBookmarkReleased(button: ImageView?, buttonState: Boolean)
    fun onBookmarkClick(button: ImageView?, buttonState: Boolean)
}
