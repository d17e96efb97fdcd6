package com.quadarix.mapbox.internal

import ni.a_2

/**
 * GraphicLabelType reuses this object, so changing "labelType" here changes that pairing too.
 */
internal object LabelTypeGetter : (a_2.c_2)->Unit {
    override fun invoke(p1: a_2.c_2) = p1.run { k("labelType") }
}
