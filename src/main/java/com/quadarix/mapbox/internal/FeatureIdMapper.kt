/*
 * Suspending mapper returning a feature's id, or null when none is set.
 */
package com.quadarix.mapbox.internal

import com.mapbox.geojson.Feature

object FeatureIdMapper {
  internal suspend operator fun invoke(feature: Feature): String? = feature.id()
}
