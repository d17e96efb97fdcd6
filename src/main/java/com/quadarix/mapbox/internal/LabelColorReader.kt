/*
 * Pushes the string literal "labelColor" into whatever expression builder invokes it, as a
 * property name for that builder.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object LabelColorReader : (Expression.ExpressionBuilder) -> Unit {
    private fun readLabelColor(builder: Expression.ExpressionBuilder) {
        builder.literal("labelColor")
    }

    override fun invoke(builder: Expression.ExpressionBuilder) =
        readLabelColor(builder)
}
