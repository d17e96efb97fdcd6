package com.quadarix.mapbox.internal

import com.quadarix.core.MPLabelType

import expressions.StyleExpression

/**
 *  ["==",
["get", "labelType"],
MPLabelType.FLAT.typeValue
]
 */
internal object FlatLabelTypeMatcher : (StyleExpression.Builder) -> Unit {
    override fun invoke(builder: StyleExpression.Builder) {
        // Compares against FLAT's typeValue, not the enum; operand order follows the doc.
        builder.get(LabelTypeGetter); builder.literal(MPLabelType.FLAT.typeValue)
    }
}
