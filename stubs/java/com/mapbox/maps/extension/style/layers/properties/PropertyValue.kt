// Stand-in for the Mapbox Maps SDK (not served by any registry): a layer property by its style name.
package com.mapbox.maps.extension.style.layers.properties

class PropertyValue<T>(val propertyName: String, val value: T)
