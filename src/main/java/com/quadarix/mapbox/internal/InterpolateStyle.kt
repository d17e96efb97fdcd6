/*
 * Builds an exponential interpolation over zoom through five stops, the last two at zooms 24 and
 * 25.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

object InterpolateStyle : (Expression.InterpolatorBuilder) -> Unit {
  override fun invoke(p1: Expression.InterpolatorBuilder) {
    configure(p1)
  }

  internal fun configure(interpolate: Expression.InterpolatorBuilder): Unit {
    interpolate.exponential(ExponentialBase2)
    // The interpolation type, then the zoom input, then stops in ascending zoom order, is the
    // order an interpolate expression requires.
    interpolate.zoom()
    interpolate.stop(Model2DScaleStopOne)
    interpolate.stop(Model2DScaleStopTwo)
    interpolate.stop(Model2DScaleStopThree)
    interpolate.stop {
      literal(24L)
      product(Model2DScaleProductFourth)
    }
    // At zoom 25 the output is the feature's model2DScale times 8, so a scale of 0.5 yields 4.
    interpolate.stop {
      literal(25L)
      product {
        get {
          literal("model2DScale")
        }
        literal(8L)
      }
    }
  }
}
