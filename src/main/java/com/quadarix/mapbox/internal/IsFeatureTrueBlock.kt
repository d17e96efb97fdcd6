package com.quadarix.mapbox.internal

import expression.FilterExpression

/**
 * Two eq operands: the is-feature property value, then literal true.
 */
internal object IsFeatureTrueBlock: (FilterExpression.Builder) -> Unit {
    override fun invoke(builder: FilterExpression.Builder) {
        builder.get(IsFeatureKeyBlock)
        builder.booleanLiteral(true)
    }
}
