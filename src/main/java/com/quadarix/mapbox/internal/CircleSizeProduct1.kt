/*
 * Supplies the two factors of a product: a get of circleSize built by CircleSizeGetter1, then the
 * double constant 2.384185791015625E-7.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * ["*",
["get", "circleSize"],
2.384185791015625E-7
]
 */
internal object CircleSizeProduct1 : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.get(CircleSizeGetter1); builder.literal(2.384185791015625E-7)
    }
}
