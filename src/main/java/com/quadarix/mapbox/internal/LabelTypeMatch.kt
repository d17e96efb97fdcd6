package com.quadarix.mapbox.internal

import com.quadarix.core.MPLabelType
import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object LabelTypeMatch {
    /** Compares the per-feature `labelType` with the graphic label type value. */
    fun configure(eq: Expression.ExpressionBuilder) {
        eq.get { literal("labelType") }
        // Only features whose labelType equals the graphic value pass; others don't.
        eq.literal(MPLabelType.GRAPHIC.typeValue)
    }
}
