/*
 * Adds four arguments that, inside a match expression, test each feature's labelType against the
 * floating label type value: on a hit the result is the feature's formattedLabel property, and the
 * last literal is the fallback for every other label type.
 */
package com.quadarix.mapbox.internal

import com.quadarix.core.MPLabelType
import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object FloatingLabelMatch : (Expression.ExpressionBuilder) -> Unit {
    fun configure(matchExp: Expression.ExpressionBuilder) {
        matchExp.get(LabelTypeExpression)
        matchExp.literal(MPLabelType.FLOATING.typeValue)
        matchExp.get(FormattedLabelExpression)
        matchExp.literal("")
    }

    override fun invoke(matchExp: Expression.ExpressionBuilder): Unit = configure(matchExp)

    internal object LabelTypeExpression : (Expression.ExpressionBuilder) -> Unit {
        override fun invoke(exp: Expression.ExpressionBuilder) {
            exp.literal("labelType")
        }
    }

    /**
     * Inside FloatingLabelMatch this nested object shadows the package-level
     * FormattedLabelExpression; both add the same literal.
     */
    internal object FormattedLabelExpression : (Expression.ExpressionBuilder) -> Unit {
        override fun invoke(exp: Expression.ExpressionBuilder) {
            exp.literal("formattedLabel")
        }
    }
}
