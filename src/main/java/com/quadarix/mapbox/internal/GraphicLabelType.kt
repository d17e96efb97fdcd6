package com.quadarix.mapbox.internal

import com.quadarix.core.MPLabelType
import ni.a_2

/**
 * Pairs the labelType getter with MPLabelType.GRAPHIC.typeValue, getter first and value second.
 */
internal object GraphicLabelType : (a_2.c_2)->Unit{
    override fun invoke(p1: a_2.c_2) = p1.run {
        h(LabelTypeGetter)
        k(MPLabelType.GRAPHIC.typeValue)
    }
}
