/*
 * Adds the property key to a caller-supplied get builder, so it reads labelBearing per feature.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object LabelBearingGet {
    /** Reads the per-feature `labelBearing` property. */
    fun configure(get: Expression.ExpressionBuilder) {
        get.literal("labelBearing")
    }
}
