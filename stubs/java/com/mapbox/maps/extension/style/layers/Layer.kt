// Stand-in for the Mapbox Maps SDK (not served by any registry): the style layer and the style's
// layer calls. A layer keeps its properties by their style names; added to a style, it is the
// style's own layer, so later setters change what the style holds.
@file:JvmName("LayerUtils")

package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.LayerPosition
import com.mapbox.maps.MapboxLogger
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.properties.PropertyValue
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

abstract class Layer {
    abstract val layerId: String
    internal var internalSourceId: String? = null
    private val properties = LinkedHashMap<String, PropertyValue<*>>()

    /** The style type name ("fill", "line", "symbol", ...). */
    abstract fun getType(): String

    internal fun setProperty(property: PropertyValue<*>) {
        synchronized(properties) { properties[property.propertyName] = property }
    }

    /** Whether the layer is drawn. */
    fun visibility(visibility: Visibility): Layer = apply { setProperty(PropertyValue("visibility", visibility)) }

    /** The value set for the property [propertyName] (its style name), or null. */
    fun getPropertyValue(propertyName: String): Any? = synchronized(properties) { properties[propertyName]?.value }
}

fun Style.addLayer(layer: Layer, position: LayerPosition? = null) {
    addLayer(layer, position).error?.let { MapboxLogger.logW("Mbgl-Layer", "Add layer failed: $it") }
}

fun Style.addLayerAbove(layer: Layer, above: String?) = addLayer(layer, LayerPosition(above, null, null))

fun Style.addLayerBelow(layer: Layer, below: String?) = addLayer(layer, LayerPosition(null, below, null))

fun Style.getLayer(layerId: String): Layer? = layer(layerId)

inline fun <reified T : Layer> Style.getLayerAs(layerId: String): T? = getLayer(layerId) as? T
