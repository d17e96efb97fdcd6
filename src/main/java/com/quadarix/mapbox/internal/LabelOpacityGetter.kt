/*
 * Appends the string literal labelOpacity; passed to builder.get, it reads that feature property.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 *  ["get", "labelOpacity"]
 */
internal object LabelOpacityGetter : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal("labelOpacity")
    }
}
