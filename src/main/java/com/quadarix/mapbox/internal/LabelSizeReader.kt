/*
 * Pushes the string literal "labelSize" into whatever expression builder invokes it, as a property
 * name for that builder.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object LabelSizeReader : (Expression.ExpressionBuilder) -> Unit {
    private fun readLabelSize(builder: Expression.ExpressionBuilder) {
        builder.literal("labelSize")
    }

    override fun invoke(builder: Expression.ExpressionBuilder) =
        readLabelSize(builder)
}
