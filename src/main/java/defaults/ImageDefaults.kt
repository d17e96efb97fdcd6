package defaults

import com.dravono.apps.R
import com.dravono.apps.core.common.CornerRadiiDp

/** What a picture in a message shows while it loads, and its corners. */
object ImageDefaults {
    val placeholder = R.drawable.ic_image_placeholder
    val radius = CornerRadiiDp(8f)
}
