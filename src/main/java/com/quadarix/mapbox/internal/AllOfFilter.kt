package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Hands three conditions to g in turn: graphic label type, collision true, feature true.
 */
internal object AllOfFilter: (a_2.c_2)->Unit {
    override fun invoke(p1: a_2.c_2) = p1.run{
        g(GraphicLabelType)
        g(HasCollisionTrue)
        g(IsFeatureTrue)
    }
}
