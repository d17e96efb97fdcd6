/*
 * Fills an image expression with a get whose key IconIdKey supplies as "iconId".
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** image(["get", "iconId"]) */
internal object IconIdImage {
    fun applyTo(builder: Expression.ImageBuilder) {
        builder.get(IconIdKey::applyTo)
    }
}
