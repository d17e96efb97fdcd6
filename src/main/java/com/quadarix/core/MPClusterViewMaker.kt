package com.quadarix.core

import android.graphics.Bitmap

/**
 * The marker of a location cluster: the cluster icon adapter's image, or else the representative
 * location's icon with the member count on a badge. Its id, the cluster key, is also its icon's id.
 */
class MPClusterViewMaker(
    location: MPLocation,
    displayRule: MPDisplayRule,
    zoom: Float,
    cameraBearing: Float,
    eGeometry: MPDerivedGeometry?,
    wGeometry: MPDerivedGeometry?,
    private val clusterImage: Bitmap?,
    private val count: Int
) : MPViewMaker(location, displayRule, zoom, cameraBearing, eGeometry, wGeometry, false) {

    override val image: Bitmap
        get() = clusterImage ?: BadgeRenderer2.renderBadge(IconCache.getInstance().getIconOrDefault(super.iconId).getIcon(), count)

    override val iconId: String
        get() = id

    override val hasMarker: Boolean
        get() = true

    override val hasPolygon: Boolean
        get() = false

    override val isMarkerClickable: Boolean
        get() = true
}
