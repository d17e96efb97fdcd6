/*
 * Adds the literal labelType, the key that FloatingLabelTypeBlock reads through get.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object LabelTypeKeyBlock : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal("labelType")
    }
}
