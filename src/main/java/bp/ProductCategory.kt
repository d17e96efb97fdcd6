package bp

import androidx.annotation.ColorInt

/** A category of the event's products, drawn as a card in its colour. */
data class ProductCategory(val id: String, val title: String, val iconUrl: String?, @ColorInt val color: Int)
