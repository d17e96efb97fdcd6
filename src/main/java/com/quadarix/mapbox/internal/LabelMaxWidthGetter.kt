package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 *  ["get", "labelMaxWidth"]
 *
 * The expression body must evaluate to Unit to fit (Expression.ExpressionBuilder)->Unit, so the final call has to
 * return Unit.
 */
internal object LabelMaxWidthGetter : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        // Emits the key alone; ZoomRangeMatcher2 reads it as the match input.
        builder.literal("labelMaxWidth")
    }
}
