package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object IconImageExpression {
    /** Selects the image by the per-feature `iconId` property. */
    fun configure(image: Expression.ImageBuilder) {
        // A feature without iconId yields null, so no image is selected.
        image.get { literal("iconId") }
    }
}
