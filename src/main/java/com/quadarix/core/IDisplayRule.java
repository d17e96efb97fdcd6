/*
 * Each getter gives one value of a display rule, grouped by sub-rule: badge, extrusion, icon,
 * label and label style, 2D model, 3D model, polygon and wall, plus overall visibility and zoom.
 * Every value except isValid is a boxed type, so it can be left unset. isValid is the one check
 * that always answers yes or no.
 */
package com.quadarix.core;

/**
 * The values a display rule gives: visibility, zoom range, icon, label, label style and the
 * polygon, wall, extrusion, 2D/3D model and badge sub-rules. A null value means "not set here".
 */
public interface IDisplayRule {
    /**
     * Badge values, with a zoom range of their own next to the overall one.
     */
    String getBadgeFillColor();

    MPBadgePosition getBadgePosition();

    Integer getBadgeRadius();

    Float getBadgeScale();

    String getBadgeStrokeColor();

    Float getBadgeStrokeWidth();

    Float getBadgeZoomFrom();

    Float getBadgeZoomTo();

    /**
     * Extrusion values come in the same shape as the wall values: colour, height, lightness factor
     * and a zoom range.
     */
    String getExtrusionColor();

    Float getExtrusionHeight();

    Float getExtrusionLightnessFactor();

    Float getExtrusionZoomFrom();

    Float getExtrusionZoomTo();

    /**
     * The icon is given by URL, with scale, size and placement kept separately.
     */
    MPIconPlacement getIconPlacement();

    Float getIconScale();

    MPIconSize getIconSize();

    String getIconUrl();

    String getLabel();

    Integer getLabelMaxWidth();

    /**
     * Label style values are separate from the label text and its maximum width above.
     */
    Float getLabelStyleBearing();

    MPLabelGraphic getLabelStyleGraphic();

    Integer getLabelStyleHaloBlur();

    String getLabelStyleHaloColor();

    Integer getLabelStyleHaloWidth();

    MPLabelPosition getLabelStylePosition();

    String getLabelStyleTextColor();

    Float getLabelStyleTextOpacity();

    Integer getLabelStyleTextSize();

    MPLabelType getLabelType();

    Float getLabelZoomFrom();

    Float getLabelZoomTo();

    /**
     * The 2D model's bearing and size in metres are Double, while its zoom bounds are Float like
     * every other zoom value here.
     */
    Double getModel2DBearing();

    Double getModel2DHeightMeters();

    String getModel2DModel();

    Double getModel2DWidthMeters();

    Float getModel2DZoomFrom();

    Float getModel2DZoomTo();

    /**
     * The 3D model has a rotation per axis and one uniform scale.
     */
    String getModel3DModel();

    Float getModel3DRotationX();

    Float getModel3DRotationY();

    Float getModel3DRotationZ();

    Float getModel3DScale();

    Float getModel3DZoomFrom();

    Float getModel3DZoomTo();

    /**
     * Polygon fill and stroke each have their own colour and opacity.
     */
    String getPolygonFillColor();

    Float getPolygonFillOpacity();

    Float getPolygonLightnessFactor();

    String getPolygonStrokeColor();

    Float getPolygonStrokeOpacity();

    Float getPolygonStrokeWidth();

    Float getPolygonZoomFrom();

    Float getPolygonZoomTo();

    String getWallColor();

    Float getWallHeight();

    Float getWallLightnessFactor();

    Float getWallZoomFrom();

    Float getWallZoomTo();

    /**
     * The overall zoom range, next to which each sub-rule has its own From/To pair.
     */
    Float getZoomFrom();

    Float getZoomTo();

    /**
     * Visibility flags are Boolean, not boolean, so "not set" differs from false.
     */
    Boolean isBadgeVisible();

    Boolean isExtrusionVisible();

    Boolean isIconVisible();

    Boolean isLabelVisible();

    Boolean isModel2DVisible();

    Boolean isModel3DVisible();

    Boolean isPolygonVisible();

    /**
     * The only primitive result in the interface.
     */
    boolean isValid();

    Boolean isVisible();

    Boolean isWallVisible();
}
