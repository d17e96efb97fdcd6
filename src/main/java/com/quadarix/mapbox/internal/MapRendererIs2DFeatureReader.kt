/*
 * Pushes the attribute name from GeneralAttributes.IS2DFEATURE as a string literal, which the
 * is-2D filter wraps in get to read that property from each feature.
 */
package com.quadarix.mapbox.internal

import com.quadarix.mapbox.attributes.GeneralAttributes
import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MapRendererIs2DFeatureReader : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        readIs2DFeature(builder)
    }

    private fun readIs2DFeature(builder: Expression.ExpressionBuilder) {
        builder.literal(GeneralAttributes.IS2DFEATURE.attribute)
    }
}
