/*
 * Builds condition arguments for a Mapbox expression from nested builder objects, each a function
 * on Expression.ExpressionBuilder whose invoke forwards to configure. The top level adds three
 * arguments: the property named by GeneralAttributes.ISFEATURE equals true, hasCollision equals
 * true, and an any of two tests, hasMarker equals true or labelType equals the floating label type
 * value. Placed under an all expression, a feature passes only when all three hold.
 */
package com.quadarix.mapbox.internal

import com.quadarix.core.MPLabelType
import com.quadarix.mapbox.attributes.GeneralAttributes
import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object AllConditionsMatch : (Expression.ExpressionBuilder) -> Unit {
    fun configure(all: Expression.ExpressionBuilder) {
        // Each eq call opens a nested == expression whose two operands come from the passed
        // object, here a get of a feature property followed by the literal true.
        all.eq(IsFeatureMatch)
        all.eq(HasCollisionMatch)
        // The any groups two alternatives, so a feature whose hasMarker test fails still passes
        // this argument when its labelType is the floating value, and the reverse.
        all.any(AnyMarkerOrLabelMatch)
    }

    override fun invoke(all: Expression.ExpressionBuilder): Unit = configure(all)

    internal object IsFeatureMatch : (Expression.ExpressionBuilder) -> Unit {
        fun configure(isFeatureEq: Expression.ExpressionBuilder) {
            // get receives a block rather than a string, so the property name comes from the
            // nested expression object; the get operand is added first, then the literal.
            isFeatureEq.get(IsFeatureExpression)
            isFeatureEq.literal(true)
        }

        override fun invoke(isFeatureEq: Expression.ExpressionBuilder): Unit = configure(isFeatureEq)

        internal object IsFeatureExpression : (Expression.ExpressionBuilder) -> Unit {
            override fun invoke(exp: Expression.ExpressionBuilder) {
                exp.literal(GeneralAttributes.ISFEATURE.attribute)
            }
        }
    }

    internal object HasCollisionMatch : (Expression.ExpressionBuilder) -> Unit {
        fun configure(hasCollisionEq: Expression.ExpressionBuilder) {
            hasCollisionEq.get(HasCollisionExpression)
            hasCollisionEq.literal(true)
        }

        override fun invoke(hasCollisionEq: Expression.ExpressionBuilder): Unit = configure(hasCollisionEq)

        internal object HasCollisionExpression : (Expression.ExpressionBuilder) -> Unit {
            override fun invoke(exp: Expression.ExpressionBuilder) {
                exp.literal("hasCollision")
            }
        }
    }

    internal object AnyMarkerOrLabelMatch : (Expression.ExpressionBuilder) -> Unit {
        fun configure(any: Expression.ExpressionBuilder) {
            any.eq(HasMarkerMatch)
            any.eq(FloatingLabelTypeMatch)
        }

        override fun invoke(any: Expression.ExpressionBuilder): Unit = configure(any)

        internal object HasMarkerMatch : (Expression.ExpressionBuilder) -> Unit {
            fun configure(hasMarkerEq: Expression.ExpressionBuilder) {
                hasMarkerEq.get(HasMarkerExpression)
                hasMarkerEq.literal(true)
            }

            override fun invoke(hasMarkerEq: Expression.ExpressionBuilder): Unit = configure(hasMarkerEq)

            internal object HasMarkerExpression : (Expression.ExpressionBuilder) -> Unit {
                override fun invoke(exp: Expression.ExpressionBuilder) {
                    exp.literal("hasMarker")
                }
            }
        }

        internal object FloatingLabelTypeMatch : (Expression.ExpressionBuilder) -> Unit {
            fun configure(floatingLabelTypeEq: Expression.ExpressionBuilder) {
                floatingLabelTypeEq.get(LabelTypeExpression)
                floatingLabelTypeEq.literal(MPLabelType.FLOATING.typeValue)
            }

            override fun invoke(floatingLabelTypeEq: Expression.ExpressionBuilder): Unit = configure(floatingLabelTypeEq)

            internal object LabelTypeExpression : (Expression.ExpressionBuilder) -> Unit {
                override fun invoke(exp: Expression.ExpressionBuilder) {
                    exp.literal("labelType")
                }
            }
        }
    }

}
