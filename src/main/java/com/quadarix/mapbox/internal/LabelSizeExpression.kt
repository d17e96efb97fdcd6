package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 * Only emits the key; a get around it reads labelSize.
 */
internal object LabelSizeExpression : (StyleExpression.Builder) -> Unit {
    override fun invoke(exp: StyleExpression.Builder) {
        exp.stringLiteral("labelSize")
    }
}
