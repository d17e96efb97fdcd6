/*
 * Pushes the attribute name from GeneralAttributes.ISPOLYGON as a string literal, which the
 * polygon filter wraps in get to read that property from each feature.
 */
package com.quadarix.mapbox.internal

import com.quadarix.mapbox.attributes.GeneralAttributes
import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MapRendererIsPolygonReader : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        readIsPolygon(builder)
    }

    private fun readIsPolygon(builder: Expression.ExpressionBuilder) {
        builder.literal(GeneralAttributes.ISPOLYGON.attribute)
    }
}
