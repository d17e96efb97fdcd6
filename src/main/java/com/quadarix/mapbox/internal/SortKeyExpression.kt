/*
 * Adds the string literal sortKey to an expression builder, as a property name for get.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object SortKeyExpression : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(exp: Expression.ExpressionBuilder) {
        exp.literal("sortKey")
    }
}
