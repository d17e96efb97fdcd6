package com.quadarix.mapbox.internal

import expressions.StyleExpression

/**
 * Only emits the key; a get around it reads sortKey.
 */
internal object SortKeyExpression : (StyleExpression.Builder) -> Unit {
    override fun invoke(exp: StyleExpression.Builder) {
        exp.stringLiteral("sortKey")
    }
}
