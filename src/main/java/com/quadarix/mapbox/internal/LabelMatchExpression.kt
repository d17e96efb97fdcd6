package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Hands p1 four steps in fixed order: the max-width reader, 0.0, 9999999999.0, then the
 * labelMaxWidth getter.
 */
internal object LabelMatchExpression: (a_2.c_2)->Unit {
    override fun invoke(p1: a_2.c_2)= p1.run {
        h(MapRendererLabelMaxWidthReader)
        i(0.0)
        i(9999999999.0)
        h(LabelMaxWidthGetter)
    }
}
