/*
 * Writes the literal "iconId" into the builder; IconIdImage uses it as the get key.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** ["get", "iconId"] */
internal object IconIdKey {
    fun applyTo(builder: Expression.ExpressionBuilder) {
        builder.literal("iconId")
    }
}
