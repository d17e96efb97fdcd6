/*
 * Appends the key given by GeneralAttributes.ISFEATURE, so renaming that attribute also changes
 * the property IsFeatureTrue reads.
 */
package com.quadarix.mapbox.internal

import com.quadarix.mapbox.attributes.GeneralAttributes
import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object IsFeatureGetter: (Expression.ExpressionBuilder)->Unit{
    override fun invoke(p1: Expression.ExpressionBuilder) = p1.run{
        literal(GeneralAttributes.ISFEATURE.getAttribute())
    }
}
