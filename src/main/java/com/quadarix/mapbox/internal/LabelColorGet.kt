/*
 * Gives a caller-supplied get builder its only argument: the labelColor property key.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object LabelColorGet {
    /** Reads the per-feature `labelColor` property. */
    fun configure(get: Expression.ExpressionBuilder) {
        get.literal("labelColor")
    }
}
