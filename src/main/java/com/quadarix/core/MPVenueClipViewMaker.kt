package com.quadarix.core

/**
 * The outline of a venue, where the map clips its own models (buildings, trees) so they do not
 * cover the venue's drawing.
 */
class MPVenueClipViewMaker(
    location: MPLocation,
    displayRule: MPDisplayRule,
    zoom: Float,
    cameraBearing: Float,
    eGeometry: MPDerivedGeometry?,
    wGeometry: MPDerivedGeometry?
) : MPViewMaker(location, displayRule, zoom, cameraBearing, eGeometry, wGeometry, false) {

    override val isClipMapModels: Boolean
        get() = true

    override val hasMarker: Boolean
        get() = false

    override val isSelectable: Boolean
        get() = false

    override val locationType: String
        get() = "venueClip"
}
