/*
 * Appends the string literal labelHaloWidth, producing exactly the same arguments as
 * LabelHaloWidthGetter.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 *  ["get", "labelHaloWidth"]
 */
internal object LabelHaloWidthReader : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal("labelHaloWidth")
    }
}
