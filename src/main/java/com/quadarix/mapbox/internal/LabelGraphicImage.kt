/*
 * Fills an image expression with a get whose key LabelGraphicIdKey supplies as "labelGraphicId".
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** image(["get", "labelGraphicId"]) */
internal object LabelGraphicImage {
    fun applyTo(builder: Expression.ImageBuilder) {
        builder.get(LabelGraphicIdKey::applyTo)
    }
}
