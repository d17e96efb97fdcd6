package com.quadarix.mapbox.internal

import com.quadarix.core.MPLabelType
import com.quadarix.mapbox.attributes.GeneralAttributes
import expressions.StyleExpression

/**
 * A feature passes only when isFeature and hasCollision are both true and it either has a marker
 * or is a floating label.
 */
internal object AllConditionsMatch : (StyleExpression.Builder) -> Unit {
    fun configure(all: StyleExpression.Builder) {
        all.eq(IsFeatureMatch)
        all.eq(HasCollisionMatch)
        // The any-clause lets either one of a marker or a floating label type satisfy the last
        // condition.
        all.any(AnyMarkerOrLabelMatch)
    }

    override fun invoke(all: StyleExpression.Builder): Unit = configure(all)

    internal object IsFeatureMatch : (StyleExpression.Builder) -> Unit {
        fun configure(isFeatureEq: StyleExpression.Builder) {
            isFeatureEq.get(IsFeatureExpression)
            // The comparison is against literal true. A missing property reads as null, which
            // never equals true, so the feature fails.
            isFeatureEq.booleanLiteral(true)
        }

        override fun invoke(isFeatureEq: StyleExpression.Builder): Unit = configure(isFeatureEq)

        internal object IsFeatureExpression : (StyleExpression.Builder) -> Unit {
            override fun invoke(exp: StyleExpression.Builder) {
                // The key comes from GeneralAttributes, so it tracks whatever key that attribute
                // defines rather than a literal here.
                exp.stringLiteral(GeneralAttributes.ISFEATURE.attribute)
            }
        }
    }

    internal object HasCollisionMatch : (StyleExpression.Builder) -> Unit {
        fun configure(hasCollisionEq: StyleExpression.Builder) {
            hasCollisionEq.get(HasCollisionExpression)
            // Features without hasCollision fail here, because null never equals true.
            hasCollisionEq.booleanLiteral(true)
        }

        override fun invoke(hasCollisionEq: StyleExpression.Builder): Unit = configure(hasCollisionEq)

        internal object HasCollisionExpression : (StyleExpression.Builder) -> Unit {
            override fun invoke(exp: StyleExpression.Builder) {
                exp.stringLiteral("hasCollision")
            }
        }
    }

    internal object AnyMarkerOrLabelMatch : (StyleExpression.Builder) -> Unit {
        fun configure(any: StyleExpression.Builder) {
            any.eq(HasMarkerMatch)
            any.eq(FloatingLabelTypeMatch)
        }

        override fun invoke(any: StyleExpression.Builder): Unit = configure(any)

        internal object HasMarkerMatch : (StyleExpression.Builder) -> Unit {
            fun configure(hasMarkerEq: StyleExpression.Builder) {
                hasMarkerEq.get(HasMarkerExpression)
                // A missing hasMarker counts as no marker.
                hasMarkerEq.booleanLiteral(true)
            }

            override fun invoke(hasMarkerEq: StyleExpression.Builder): Unit = configure(hasMarkerEq)

            internal object HasMarkerExpression : (StyleExpression.Builder) -> Unit {
                override fun invoke(exp: StyleExpression.Builder) {
                    exp.stringLiteral("hasMarker")
                }
            }
        }

        internal object FloatingLabelTypeMatch : (StyleExpression.Builder) -> Unit {
            fun configure(floatingLabelTypeEq: StyleExpression.Builder) {
                floatingLabelTypeEq.get(LabelTypeExpression)
                // This must stay the same value FloatingLabelMatch tests, or the two expressions
                // would disagree on which labels count as floating.
                floatingLabelTypeEq.stringLiteral(MPLabelType.FLOATING.typeValue)
            }

            override fun invoke(floatingLabelTypeEq: StyleExpression.Builder): Unit = configure(floatingLabelTypeEq)

            /**
             * This repeats FloatingLabelMatch.LabelTypeExpression, so both must keep reading the
             * same labelType key.
             */
            internal object LabelTypeExpression : (StyleExpression.Builder) -> Unit {
                override fun invoke(exp: StyleExpression.Builder) {
                    exp.stringLiteral("labelType")
                }
            }
        }
    }

}
