/*
 * Holds a media field's root and its ComposeView; it has only inflate, with no bind, and its root
 * keeps the plain View type, so any root layout works.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import com.dravono.apps.R

/** The views of layout media_field: one Compose view. */
class MediaFieldBinding private constructor(val root: View, val composeView: ComposeView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): MediaFieldBinding {
            val view = inflater.inflate(R.layout.media_field, parent, false)
            if (attachToParent) parent!!.addView(view)
            return MediaFieldBinding(view, view.findViewById(R.id.composeView)!!)
        }
    }
}
