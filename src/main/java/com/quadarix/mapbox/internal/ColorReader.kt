/*
 * Pushes the string literal "color" into whatever expression builder invokes it, so the object can
 * be passed wherever a builder block is expected.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object ColorReader : (Expression.ExpressionBuilder) -> Unit {
    private fun readColor(builder: Expression.ExpressionBuilder) {
        builder.literal("color")
    }

    override fun invoke(builder: Expression.ExpressionBuilder) =
        readColor(builder)
}
