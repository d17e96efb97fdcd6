/*
 * Appends the string literal labelHaloWidth, producing exactly the same arguments as
 * LabelHaloWidthReader.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 *  ["get", "labelHaloWidth"]
 */
internal object LabelHaloWidthGetter : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal("labelHaloWidth")
    }
}
