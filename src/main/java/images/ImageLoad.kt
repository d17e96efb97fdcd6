package images

import android.widget.ImageView
import coil3.load

/** Loads the picture at [url] through the app's image loader (none: the view is cleared). */
fun ImageView.loadUrl(url: String?) {
    load(url)
}
