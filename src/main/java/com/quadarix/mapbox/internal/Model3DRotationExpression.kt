package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 * Only emits the key; a get around it reads model3DRotation.
 */
internal object Model3DRotationExpression : (StyleExpression.Builder) -> Unit {
    override fun invoke(exp: StyleExpression.Builder) {
        exp.stringLiteral("model3DRotation")
    }
}
