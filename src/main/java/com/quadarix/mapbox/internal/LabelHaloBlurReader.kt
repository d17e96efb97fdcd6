/*
 * Pushes the string literal "labelHaloBlur" into whatever expression builder invokes it, as a
 * property name for that builder.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object LabelHaloBlurReader : (Expression.ExpressionBuilder) -> Unit {
    private fun readLabelHaloBlur(builder: Expression.ExpressionBuilder) {
        builder.literal("labelHaloBlur")
    }

    override fun invoke(builder: Expression.ExpressionBuilder) =
        readLabelHaloBlur(builder)
}
