/*
 * Appends ["get","labelType"] and MPLabelType.GRAPHIC.typeValue as two arguments, which
 * AllOfFilter's eq compares for equality.
 */
package com.quadarix.mapbox.internal

import com.quadarix.core.MPLabelType
import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object GraphicLabelType : (Expression.ExpressionBuilder)->Unit{
    override fun invoke(p1: Expression.ExpressionBuilder) = p1.run {
        get(LabelTypeGetter)
        literal(MPLabelType.GRAPHIC.typeValue)
    }
}
