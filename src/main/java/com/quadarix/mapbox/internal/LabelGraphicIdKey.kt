/*
 * Writes the literal "labelGraphicId" into the builder; LabelGraphicImage uses it as the get key.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** ["get", "labelGraphicId"] */
internal object LabelGraphicIdKey {
    fun applyTo(builder: Expression.ExpressionBuilder) {
        builder.literal("labelGraphicId")
    }
}
