package com.quadarix.core

/**
 * The floor plan of a building floor: the derived floor plan geometry, styled by the floor plan
 * rule; the map draws it under everything else ("floorPlan").
 */
class MPFloorPlanViewMaker(
    location: MPLocation,
    displayRule: MPDisplayRule,
    zoom: Float,
    cameraBearing: Float,
    eGeometry: MPDerivedGeometry?,
    private val floorPlan: MPDerivedGeometry
) : MPViewMaker(location, displayRule, zoom, cameraBearing, eGeometry, null, false) {

    override val geometry: MPGeometry?
        get() = floorPlan.geometry

    override val hasMarker: Boolean
        get() = false

    override val isSelectable: Boolean
        get() = false

    override val locationType: String
        get() = "floorPlan"
}
