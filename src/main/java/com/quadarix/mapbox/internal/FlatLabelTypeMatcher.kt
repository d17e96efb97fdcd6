/*
 * Supplies both operands of an equality: the value built by LabelTypeGetter, then
 * MPLabelType.FLAT.typeValue, so the comparison is true only for that type value.
 */
package com.quadarix.mapbox.internal

import com.quadarix.core.MPLabelType

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 *  ["==",
["get", "labelType"],
MPLabelType.FLAT.typeValue
]
 */
internal object FlatLabelTypeMatcher : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.get(LabelTypeGetter); builder.literal(MPLabelType.FLAT.typeValue)
    }
}
