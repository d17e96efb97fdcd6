package com.quadarix.mapbox.internal

import ni.a_2

/**
 * The expression body must evaluate to Unit to fit (a_2.c_2)->Unit, so the final call has to
 * return Unit.
 */
internal object LabelMaxWidthGetter: (a_2.c_2)->Unit{
    override fun invoke(p1: a_2.c_2) = p1.run {
        k( "labelMaxWidth")
    }
}
