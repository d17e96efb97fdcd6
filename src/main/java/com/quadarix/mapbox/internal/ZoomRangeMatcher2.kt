package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 *  ["match",
["get", "labelMaxWidth"],
0.0,
9999999999.0,
["get", "labelMaxWidth"]
]
 */
internal object ZoomRangeMatcher2 : (StyleExpression.Builder) -> Unit {
    override fun invoke(builder: StyleExpression.Builder) {
        // A labelMaxWidth of 0.0 becomes 9999999999.0; every other value passes through unchanged.
        builder.get(LabelMaxWidthGetter); builder.literal(0.0); builder.literal(9999999999.0); builder.get(LabelMaxWidthReader)
    }
}
