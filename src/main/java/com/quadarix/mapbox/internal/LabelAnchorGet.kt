/*
 * Fills in the key for a get expression whose builder the caller passes in.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object LabelAnchorGet {
    /** Reads the per-feature `labelAnchor` property. */
    fun configure(get: Expression.ExpressionBuilder) {
        get.literal("labelAnchor")
    }
}
