package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 * Only emits the key; a get around it reads model3DScale.
 */
internal object Model3DScaleExpression : (StyleExpression.Builder) -> Unit {
    override fun invoke(exp: StyleExpression.Builder) {
        exp.stringLiteral("model3DScale")
    }
}
