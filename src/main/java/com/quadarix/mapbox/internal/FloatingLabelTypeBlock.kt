/*
 * Appends a get of the labelType property and the FLOATING type value, so an enclosing eq compares
 * the two.
 */
package com.quadarix.mapbox.internal

import com.quadarix.core.MPLabelType
import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object FloatingLabelTypeBlock: (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.get(LabelTypeKeyBlock)
        builder.literal(MPLabelType.FLOATING.getTypeValue())
    }
}
