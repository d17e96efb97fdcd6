package com.quadarix.core

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Paint
import java.util.regex.Matcher
import kotlin.math.abs
import kotlin.math.cos

/**
 * Collects the rendering properties of a location under a display rule.
 */

open class MPViewMaker(
    private val location: MPLocation,
    private val displayRule: MPDisplayRule,
    private val zoom: Float,
    private val cameraBearing: Float,
    private val eGeometry: MPDerivedGeometry? = null,
    private val wGeometry: MPDerivedGeometry? = null,
    /**
     * @return whatever the location is selected or not
     */
    val isSelected: Boolean = false
) {
    /**
     * Java-friendly overload that builds a maker without derived wall or extrusion geometry and as
     * not selected.
     */
    constructor(
        location: MPLocation,
        displayRule: MPDisplayRule,
        zoom: Float,
        cameraBearing: Float
    ) : this(location, displayRule, zoom, cameraBearing, null, null, false)

    /**
     * @return sort key. It could be either the area of the polygon ('size'), the length of the text, or -0.5 if it has no properties.
     */
    open val sortKey: Double
        get() {
            // A location with no geometry, or a point, sorts by label length. Without a label it
            // gets a key in (-1.5, -0.5], spread by a hash of its id so ties still order the same
            // way each time.
            if (this.location.geometry == null || this.location.geometry is MPPoint) {
                this.label?.let { return it.length.toDouble() }
                return -0.5 - abs(location.locationId.hashCode()).toDouble() / Integer.MAX_VALUE
            }

            // Polygons sort by negative area, so larger ones come first. The id-hash tie-breaker
            // is capped at 0.1, which keeps it below one unit of area: an area of 20 gives a key
            // between -20.1 and -20.
            return (-this.location.geometry!!.area.toDouble() - abs(location.locationId.hashCode()).toDouble() / Integer.MAX_VALUE / 10)
        }

    /**
     * @return raw geometry region or null
     */
    open val geometry: MPGeometry?
        get() = location.getGeometry()

    /** Built once, so that the image registered for a pass and the id its feature names are the same while a rule's icon loads. */
    open val iconId: String by lazy { location.buildIconResult().id }

    val isPartOfCluster: Boolean
        get() = location.visible

    /**
     * @return returns the locationId.
     */
    val id: String
        get() = location.locationId

    /**
     * @return the string to be used as logic rule identifier.
     */
    val displayRuleName: String
        get() = displayRule.id

    /**
     * @return the string to be used as polygon fill color.
     */
    val polygonFillColor: String
        get() {
            // Falls back to the unadjusted fill color when no adjusted color comes back, and
            // throws if the rule has no fill color.
            val polygonFillColor = CollectionUtils.adjustLightness(displayRule.polygonLightnessFactor, displayRule.polygonFillColor);
            return polygonFillColor ?: displayRule.polygonFillColor!!;
        }

    /**
     * @return whatever the location is visible or not
     */
    open val isVisible: Boolean?
        get() = displayRule.isVisible

    /**
     * @return value between 0 and 1 representing the opacity of the image. A value of 0 means that the image is completely transparent
     */
    val iconOpacity: Float
        get() {
            // Null icon visibility counts as hidden. Being visible at the current zoom as either
            // an icon or a marker is enough.
            val iconVisible = displayRule.isIconVisible == true
                    && (displayRule.isIconVisibleAt(zoom)
                            || displayRule.isMarkerVisibleAt(zoom))

            // Opacity is only ever fully on or fully off.
            return if (iconVisible) 1.0f else 0.0f;
        }

    /**
     * @return the opacity of the fill color.
     */
    open val polygonFillOpacity: Double
        get() = (displayRule.polygonFillOpacity ?: -1).toDouble()

    /**
     * @return the opacity of the stroke color
     */
    val polygonStrokeOpacity: Double
        get() = (displayRule.polygonStrokeOpacity ?: -1).toDouble()

    /**
     * @return the width of the stroke of the polygon, or -1 if not set.
     */
    val polygonStrokeWidth: Double
        get() = (displayRule.polygonStrokeWidth ?: -1).toDouble()

    /**
     * @return returns the bearing of the label style set in the display rule, aligned with the camera bearing.
     */
    val labelBearing: Float
        get() = CollectionUtils.alignHeading(displayRule.labelStyleBearing!!, cameraBearing)

    /**
     * @return the icon to be used for marker shapes.
     */
    open val image: Bitmap
        get() = IconCache.getInstance().getIconOrDefault(iconId).getIcon()

    /**
     * @return the offset of the label or [0, 0]
     */
    val labelOffset: List<Double>
        get() {
            // The label is only offset when both the placement and the position are set and an
            // icon can be shown. Otherwise it sits on the anchor point.
            return if (displayRule.iconPlacement != null
                && displayRule.labelStylePosition != null
                && (displayRule.isIconVisibleAt(zoom) || iconOpacity != 0f)
            ) {
                calcLabelOffset(
                    image,
                    labelTextSize.toDouble(),
                    displayRule.iconPlacement!!,
                    displayRule.labelStylePosition!!
                )
            } else {
                listOf(0.0, 0.0)
            }
        }

    /**
     * @return the string to be used as wall fill color.
     */
    val wallColor: String?
        get() = CollectionUtils.adjustLightness(displayRule.wallLightnessFactor, displayRule.wallColor)

    /**
     * @return How the label should be anchored.
     */
    val labelAnchor: String
        get() {
            // With no icon drawn at this zoom there is nothing to move away from, so the label is
            // centred.
            if(!displayRule.isIconVisibleAt(zoom) && iconOpacity == 0.0f) return "center";
            return labelPositionToAnchor(displayRule.labelStylePosition)
        }

    /**
     * @return Font size of labels
     */
    val labelTextSize: Int
        get() = displayRule.labelStyleTextSize!!

    /**
     * @return whatever the location is clickable or not
     */
    open val isMarkerClickable: Boolean
        get() = displayRule.isMarkerClickableAt(zoom)

    /**
     * @return the string to be used as polygon stroke color.
     */
    val polygonStrokeColor: String
        get() = displayRule.polygonStrokeColor!!

    /**
     * @return which IconPlacement to apply to the marker or 'center' if none set
     */
    val iconPlacement: String
        get() {
            val placement = displayRule.iconPlacement
            return if (placement != null) placement.convertToString() ?: "center" else "center"
        }

    /**
     * @return Maximum width of label or -1 if not set.
     */
    val labelMaxWidth: Int
        get() = displayRule.labelMaxWidth ?: -1

    /**
     * Collision is applied only while the location is in the NONE state.
     */
    val hasCollision: Boolean
        get() = location.state == SelectionState.NONE

    val extrusionColor: String?
        get() = CollectionUtils.adjustLightness(displayRule.extrusionLightnessFactor, displayRule.extrusionColor)

    val labelOpacity: Float
        get() = displayRule.labelStyleTextOpacity!!

    val isModel2DVisible: Boolean
        get() = displayRule.isModel2DVisibleAt(zoom)

    val isPolygonVisible: Boolean
        get() = displayRule.isPolygonVisibleAt(zoom)

    open val hasPolygon: Boolean
        get() = displayRule.isPolygonVisible == true

    open val isModel2DClickable: Boolean
        get() = displayRule.isModel2DVisibleAt(zoom)

    val model2DWidthMeters: Double
        get() = displayRule.model2DWidthMeters!!

    val model2DHeightMeters: Double
        get() = displayRule.model2DHeightMeters!!

    val model2DImage: Bitmap
        get() =  IconCache.getInstance().getBitmapScaled(model2DImageId, zoom.toDouble())

    val model2DBearing: Double
        get() = displayRule.model2DBearing!!

    val model2DImageId: String
        get() = displayRule.model2DImageId

    val anchor: MPPoint?
        get() = location.properties?.anchor

    val graphicStretchX: Array<IntArray>?
        get() = displayRule.labelStyleGraphic?.stretchX

    val graphicStretchY: Array<IntArray>?
        get() = displayRule.labelStyleGraphic?.stretchY

    val labelHaloColor: String?
        get() = displayRule.labelStyleHaloColor

    open val isClipMapModels: Boolean
        get() = false

    val labelTextColor: String
        get() = displayRule.labelStyleTextColor!!

    val labelHaloWidth: Float
        get() = displayRule.labelStyleHaloWidth!!.toFloat()

    val labelHaloBlur: Float
        get() = displayRule.labelStyleHaloBlur!!.toFloat()

    /**
     * Returns null when the rule hides labels at this zoom or has no label text.
     */
    val label: String?
        get() {
            val label = if (displayRule.isLabelVisibleAt(zoom)) displayRule.label else null
            if (label != null) {
                // Fill in the location name and the external id
                val nameMatcher = MPConstants.LABEL_NAME_PATTERN.matcher(label)
                // The name is quoted because replaceAll reads '$' and '\' in the replacement. A
                // missing name becomes an empty string.
                val name = if (location.properties?.name == null) "" else Matcher.quoteReplacement(location.properties?.name!!)
                val labelWithName = nameMatcher.replaceAll(name)
                // The external-id placeholder is replaced after the name, so a name that contains
                // that placeholder is also substituted.
                val externalIdMatcher = MPConstants.LABEL_EXTERNAL_ID_PATTERN.matcher(labelWithName)
                var externalId = ""
                if (location.externalId != null) {
                    externalId = location.externalId!!
                }
                return externalIdMatcher.replaceAll(Matcher.quoteReplacement(externalId))
            }
            return label
        }

    val labelType: MPLabelType
        get() = displayRule.labelType!!

    val graphicImage: Bitmap?
        get() {
            return if (displayRule.isLabelVisibleAt(zoom) && graphicImageId != null) {
                IconCache.getInstance().getCachedIcon(graphicImageId!!).getIcon()
            } else null
        }

    val graphicContent: IntArray?
        get() = displayRule.labelStyleGraphic?.content

    /**
     * Offsets are in label units: x in multiples of labelTextSize, y in multiples of the font's
     * line height (descent - ascent). A null image gives [0, 0].
     */
    fun calcLabelOffset(
        image: Bitmap?,
        labelSize: Double,
        iconPlacement: MPIconPlacement,
        labelPosition: MPLabelPosition
    ): List<Double> {
        val labelTopPadding = 10f
        image?.let {
            val textPaint = Paint()
            textPaint.textSize = labelSize.toFloat()

            // Converts bitmap pixels to density-independent units. Example: a 60 px wide icon at
            // density 2 has a half-width of 15, plus 10 padding gives 25, and with text size 12
            // the x offset is about 2.08.
            val scale = Resources.getSystem().displayMetrics.density

            //Position label next to icon
            val widthOffset =
                ((image.width / scale / 2 + labelTopPadding).toDouble()) / labelTextSize / 1
            val heightOffset =
                (image.height / scale / 2 + labelTopPadding).toDouble() / (textPaint.fontMetrics.descent - textPaint.fontMetrics.ascent) / 1

            // The extra padding moves the label by half the icon along the placement axis only.
            // LEFT and ABOVE negate it, and any other placement adds none.
            var xIconPadding = ((image.width / scale / 2).toDouble() / labelTextSize) / 1
            var yIconPadding =
                (image.height.toDouble() / scale / 2) / (textPaint.fontMetrics.descent - textPaint.fontMetrics.ascent) / 1
            when (iconPlacement) {
                MPIconPlacement.RIGHT -> yIconPadding = 0.0
                MPIconPlacement.BELOW -> xIconPadding = 0.0
                MPIconPlacement.LEFT -> {
                    xIconPadding = -1 * xIconPadding
                    yIconPadding = 0.0
                }

                MPIconPlacement.ABOVE -> {
                    yIconPadding = -1 * yIconPadding
                    xIconPadding = 0.0
                }

                else -> {
                    yIconPadding = 0.0
                    xIconPadding = 0.0
                }
            }

            return when (labelPosition) {
                MPLabelPosition.LEFT -> listOf(-widthOffset + xIconPadding, yIconPadding)
                MPLabelPosition.TOP -> listOf(
                    xIconPadding,
                    -heightOffset + yIconPadding
                )

                MPLabelPosition.RIGHT -> listOf(widthOffset + xIconPadding, yIconPadding)
                MPLabelPosition.BOTTOM -> listOf(xIconPadding, heightOffset + yIconPadding)
            }
        }
        return listOf(0.0, 0.0)
    }

    val model2DScale: Double?
        get() {
            // Returns 1.0 when the image size is unknown or the location has no anchor.
            val iconSize = IconCache.getInstance().getIconSize(displayRule.model2DImageId)
            iconSize?.let { size ->
                if (this.anchor != null) {
                    // Meters per pixel are scaled by the cosine of the anchor latitude and by
                    // screen density. The factor of 4 applies only when IconCache reports the
                    // image as downscaled.
                    return if (IconCache.needsDownscale(zoom, size.height, size.width)) {
                        4 * (this.displayRule.model2DHeightMeters!! / (size.height
                                .toDouble() * (0.019 * cos(Math.toRadians(this.anchor!!.lat))))) * Resources.getSystem().displayMetrics.density.toDouble();
                    } else {
                        (this.displayRule.model2DHeightMeters!! / (size.height
                                .toDouble() * (0.019 * cos(Math.toRadians(this.anchor!!.lat))))) * Resources.getSystem().displayMetrics.density.toDouble();
                    }
                }
            }
            return 1.0;
        }

    /**
     * @return returns the image id used for a label
     */
    val graphicImageId: String?
        get() = if (displayRule.isLabelVisibleAt(zoom)) displayRule.labelGraphicImageId else null

    /**
     * @return the locationType for this marker
     */
    open val locationType: String
        get() = this.location.properties?.locationType!!

    val wallHeight: Double?
        get() = displayRule.wallHeight?.toDouble()

    val extrusionHeight: Double?
        get() = displayRule.extrusionHeight?.toDouble()

    val wallGeometry: MPGeometry?
        get() {
            return this.wGeometry?.geometry
        }

    val extrusionGeometry: MPGeometry?
        get() {
            return this.eGeometry?.geometry
        }

    /**
     * The anchor is the label edge that faces the icon: a label on the LEFT is anchored by its
     * right side.
     */
    private fun labelPositionToAnchor(labelStylePosition: MPLabelPosition?): String {
        return when (labelStylePosition) {
            MPLabelPosition.LEFT -> "right"
            MPLabelPosition.RIGHT -> "left"
            MPLabelPosition.TOP -> "bottom"
            MPLabelPosition.BOTTOM -> "top"
            else -> "center"
        }
    }

    /**
     * Equality and hash depend only on the location id, so makers built for the same location
     * under different rules, zoom or selection are equal and collapse in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is MPViewMaker)
            return false

        return this.id == other.id
    }

    override fun hashCode(): Int {
        return this.id.hashCode()
    }

    open val isModel3DClickable: Boolean
        get() {
            return this.displayRule.isModel3DVisibleAt(this.zoom)
        }

    val isWallClickable: Boolean
        get() {
            return this.displayRule.isWallClickableAt(this.zoom);
        }

    val isExtrusionClickable: Boolean
        get() {
            return this.displayRule.isExtrusionClickableAt(this.zoom);
        }

    val isElevated2DModel: Boolean
        get() {
            return this.displayRule.isModel2DVisibleAt(this.zoom);
        }

    open val isSelectable: Boolean
        get() {
            return this.location.isLabelVisible;
        }

    /**
     * @return uri to a 3d model or null if no such model is set
     */
    val model3DUri: String?
        get() = displayRule.model3DModel

    val model3DId: String
        get() = displayRule.model3DId

    /**
     * One scale value is applied uniformly to all three axes.
     */
    val model3DScale: List<Float>
        get() {
            val scale = displayRule.model3DScale!!
            return listOf(scale, scale, scale)
        }

    val model3DRotation: List<Float>
        get() {
            return listOf(
                displayRule.model3DRotationX!!,
                displayRule.model3DRotationY!!,
                displayRule.model3DRotationZ!!
            )
        }

    /**
     * Null visibility flags count as false. Any one of icon, label or badge makes a marker.
     */
    open val hasMarker: Boolean
        get() {
            return this.displayRule.isIconVisible == true || this.displayRule.isLabelVisible == true || this.displayRule.isBadgeVisible == true
        }

    open val has2DModel: Boolean
        get() {
            // An empty model id means there is no 2D model, whatever the zoom.
            return this.displayRule.model2DImageId.isNotEmpty() && this.displayRule.isModel2DVisibleAt(this.zoom)
        }

    open val has3DModel: Boolean
        get() {
            return this.displayRule.model3DModel != null && this.displayRule.isModel3DVisibleAt(
                zoom
            )
        }
}
