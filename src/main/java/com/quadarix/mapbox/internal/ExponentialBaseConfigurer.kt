/*
 * Supplies the base-2 argument of an exponential interpolation: InterpolateConfigurer passes this
 * object to builder.exponential, which invokes it to add the literal.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object ExponentialBaseConfigurer : (Expression.ExpressionBuilder) -> Unit {
    /**
     * The exponential interpolation base.
     */
    private const val BASE = 2L

    private fun configureExponential(builder: Expression.ExpressionBuilder) {
        builder.literal(BASE)
    }

    override fun invoke(builder: Expression.ExpressionBuilder) =
        configureExponential(builder)
}
