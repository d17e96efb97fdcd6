package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 * Only emits the key; a get around it reads model2DBearing.
 */
internal object Model2DBearingExpression : (StyleExpression.Builder) -> Unit {
    override fun invoke(exp: StyleExpression.Builder) {
        exp.stringLiteral("model2DBearing")
    }
}
