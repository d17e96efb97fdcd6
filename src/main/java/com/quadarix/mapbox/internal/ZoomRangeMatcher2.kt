/*
 * Fills match arguments in order: input from LabelMaxWidthGetter, label 0.0, output 9999999999.0,
 * then fallback reading labelMaxWidth.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 *  ["match",
["get", "labelMaxWidth"],
0.0,
9999999999.0,
["get", "labelMaxWidth"]
]
 */
internal object ZoomRangeMatcher2 : (Expression.ExpressionBuilder) -> Unit {
    /**
     * An input equal to 0.0 yields 9999999999.0; an input of 12.0 matches no label, so the
     * labelMaxWidth fallback is returned.
     */
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.get(LabelMaxWidthGetter); builder.literal(0.0); builder.literal(9999999999.0); builder.get(LabelMaxWidthReader)
    }
}
