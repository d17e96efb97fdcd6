package com.quadarix.mapbox.internal

import com.quadarix.core.MPLabelType
import expressions.StyleExpression

/**
 * Match on labelType: floating labels take their formattedLabel text, and every other label type
 * takes the fallback literal.
 */
internal object FloatingLabelMatch : (StyleExpression.Builder) -> Unit {
    fun configure(matchExp: StyleExpression.Builder) {
        // Arguments must stay in this order: input, case value, case output, fallback.
        matchExp.get(LabelTypeExpression)
        matchExp.stringLiteral(MPLabelType.FLOATING.typeValue)
        matchExp.get(FormattedLabelExpression)
        matchExp.stringLiteral("")
    }

    override fun invoke(matchExp: StyleExpression.Builder): Unit = configure(matchExp)

    internal object LabelTypeExpression : (StyleExpression.Builder) -> Unit {
        override fun invoke(exp: StyleExpression.Builder) {
            exp.stringLiteral("labelType")
        }
    }

    internal object FormattedLabelExpression : (StyleExpression.Builder) -> Unit {
        override fun invoke(exp: StyleExpression.Builder) {
            exp.stringLiteral("formattedLabel")
        }
    }
}
