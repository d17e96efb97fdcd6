package com.quadarix.mapbox.internal

import ni.a_2

/**
 * Entries are added in call order, so the stop inputs must keep rising: the three named stops come
 * first, then 24, then 25.
 */
object InterpolateStyle : (a_2.e_2) -> Unit {
  override fun invoke(p1: a_2.e_2) {
    configure(p1)
  }

  internal fun configure(interpolate: a_2.e_2): Unit {
    interpolate.p(ExponentialBase2)
    interpolate.o()
    interpolate.n(Model2DScaleStopOne)
    interpolate.n(Model2DScaleStopTwo)
    interpolate.n(Model2DScaleStopThree)
    interpolate.n {
      j(24L)
      m(Model2DScaleProductFourth)
    }
    interpolate.n {
      j(25L)
      // At input 25 the output combines the feature's "model2DScale" value with 8.
      m {
        h {
          k("model2DScale")
        }
        j(8L)
      }
    }
  }
}
