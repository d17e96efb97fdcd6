package com.quadarix.mapbox.internal

import com.quadarix.core.MPLabelType
import expression.FilterExpression

/**
 * Two eq operands: the labelType property and the floating type's value.
 */
internal object FloatingLabelTypeBlock: (FilterExpression.Builder) -> Unit {
    override fun invoke(builder: FilterExpression.Builder) {
        builder.get(LabelTypeKeyBlock)
        builder.stringLiteral(MPLabelType.FLOATING.getTypeValue())
    }
}
