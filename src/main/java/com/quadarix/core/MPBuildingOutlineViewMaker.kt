package com.quadarix.core

/**
 * The outline of the current building, drawn as a polygon only, by the building outline rule.
 */
class MPBuildingOutlineViewMaker(
    location: MPLocation,
    displayRule: MPDisplayRule,
    zoom: Float,
    cameraBearing: Float,
    eGeometry: MPDerivedGeometry?,
    wGeometry: MPDerivedGeometry?
) : MPViewMaker(location, displayRule, zoom, cameraBearing, eGeometry, wGeometry, false) {

    override val hasMarker: Boolean
        get() = false

    override val isSelectable: Boolean
        get() = false

    override val locationType: String
        get() = "buildingOutline"
}
