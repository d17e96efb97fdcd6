package com.quadarix.mapbox

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.quadarix.core.models.MPIMarker
import com.quadarix.mapbox.attributes.GeneralAttributes

/**
 * A clicked marker of the map: the id of its location (or route marker) among the features the
 * renderer drew.
 */
class MPPointAnnotation(private val featureCollection: FeatureCollection, private val id: String) : MPIMarker {

    override fun getId(): String = id

    /** The drawn marker feature of this id, if it is still drawn. */
    val feature: Feature?
        get() = featureCollection.features()?.firstOrNull {
            it.getStringProperty(GeneralAttributes.LOCATIONID.attribute) == id && it.hasProperty(GeneralAttributes.ISFEATURE.attribute)
        }
}
