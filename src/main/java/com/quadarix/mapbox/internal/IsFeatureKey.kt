/*
 * Writes the attribute name held by GeneralAttributes.ISFEATURE as a literal; IsFeatureFilter
 * wraps it in a get.
 */
package com.quadarix.mapbox.internal

import com.quadarix.mapbox.attributes.GeneralAttributes
import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object IsFeatureKey {
    fun applyTo(builder: Expression.ExpressionBuilder) {
        builder.literal(GeneralAttributes.ISFEATURE.attribute)
    }
}
