// Stand-in for the Mapbox Maps SDK (not served by any registry): the layer property types, with
// their style values.
package com.mapbox.maps.extension.style.layers.properties.generated

/**
 * These property types are plain enums here, while in the Mapbox SDK they are classes holding
 * named constants, so enum-only calls such as values(), ordinal or a when over all cases work only
 * against this stub.
 */
enum class CirclePitchAlignment(val value: String) { MAP("map"), VIEWPORT("viewport") }
enum class CirclePitchScale(val value: String) { MAP("map"), VIEWPORT("viewport") }
enum class ClipLayerTypes(val value: String) { MODEL("model"), SYMBOL("symbol") }
enum class IconPitchAlignment(val value: String) { MAP("map"), VIEWPORT("viewport"), AUTO("auto") }
enum class IconRotationAlignment(val value: String) { MAP("map"), VIEWPORT("viewport"), AUTO("auto") }
enum class IconTextFit(val value: String) { NONE("none"), WIDTH("width"), HEIGHT("height"), BOTH("both") }
enum class LineCap(val value: String) { BUTT("butt"), ROUND("round"), SQUARE("square") }
enum class LineJoin(val value: String) { BEVEL("bevel"), ROUND("round"), MITER("miter"), NONE("none") }
enum class ModelType(val value: String) { COMMON_3D("common-3d"), LOCATION_INDICATOR("location-indicator") }
enum class SymbolPlacement(val value: String) { POINT("point"), LINE("line"), LINE_CENTER("line-center") }
enum class SymbolZOrder(val value: String) { AUTO("auto"), VIEWPORT_Y("viewport-y"), SOURCE("source") }
enum class TextAnchor(val value: String) {
    CENTER("center"), LEFT("left"), RIGHT("right"), TOP("top"), BOTTOM("bottom"),
    TOP_LEFT("top-left"), TOP_RIGHT("top-right"), BOTTOM_LEFT("bottom-left"), BOTTOM_RIGHT("bottom-right")
}
enum class TextJustify(val value: String) { AUTO("auto"), LEFT("left"), CENTER("center"), RIGHT("right") }
enum class TextPitchAlignment(val value: String) { MAP("map"), VIEWPORT("viewport"), AUTO("auto") }
enum class TextRotationAlignment(val value: String) { MAP("map"), VIEWPORT("viewport"), VIEWPORT_GLYPH("viewport-glyph"), AUTO("auto") }
enum class Visibility(val value: String) { VISIBLE("visible"), NONE("none") }
