/*
 * Pushes the attribute name from GeneralAttributes.ISCLIPLAYER as a string literal, which the
 * clip-layer filter wraps in get to read that property from each feature.
 */
package com.quadarix.mapbox.internal

import com.quadarix.mapbox.attributes.GeneralAttributes
import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object MapRendererIsClipLayerReader : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        readIsClipLayer(builder)
    }

    private fun readIsClipLayer(builder: Expression.ExpressionBuilder) {
        builder.literal(GeneralAttributes.ISCLIPLAYER.attribute)
    }
}
