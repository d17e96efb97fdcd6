/*
 * Adds the attribute string of GeneralAttributes.ISFEATURE as a literal, the key that
 * IsFeatureTrueBlock reads; changing that attribute changes the filter.
 */
package com.quadarix.mapbox.internal

import com.quadarix.mapbox.attributes.GeneralAttributes
import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object IsFeatureKeyBlock: (Expression.ExpressionBuilder) -> Unit  {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(GeneralAttributes.ISFEATURE.attribute)
    }
}
