/*
 * Holds fixed default values in nested abstract holder classes, which cannot be instantiated
 * directly and only carry static constants. DisplayRuleManager reads several of them when it
 * builds rules. Its default rule uses the icon size, icon placement and label type. The highlight
 * badge uses the badge position. The selection rule uses the select-icon placement and size. The
 * position rule uses the location dot size and icon resource.
 */
package com.quadarix.core;

/**
 * Default values used in style creation
 */
abstract class DisplayDefaults
{
    /**
     * A single static instance, so every rule built with this constant receives the same object.
     */
    final static MPIconSize    DEFAULT_ICON_SIZE      = new MPIconSize( 20, 20 );
    final static MPLabelType     DEFAULT_LABEL_TYPE     = MPLabelType.FLOATING;
    final static MPIconPlacement DEFAULT_ICON_PLACEMENT = MPIconPlacement.CENTER;

    abstract static class ScaleDefaults
    {
        final static Float  DEFAULT_SCALE = 1.0f;
        final static String NULL_VALUE    = null;
    }

    abstract static class NullStringDefaults
    {
        final static String NULL_VALUE = null;
    }

    abstract static class GraphicLabelDefaults
    {
        /**
         * Built once when the class loads and shared by every reader of
         * GraphicLabelDefaults.GRAPHIC.
         */
        final static MPLabelGraphic   GRAPHIC  = new MPLabelGraphic( "https://cdn.example/cms/assets/graphic-labels/graphic-label-lightgray.png",
                                                          new int[][]{
                                                                  { 15, 64 }
                                                          }, new int[][]{
                                                                  { 15, 16 }
                                                          }, new int[]{ 10, 10, 69, 22 } );
        final static MPLabelPosition POSITION = MPLabelPosition.BOTTOM;
    }

    abstract static class LabelDefaults
    {
        final static BadgeCorner LABEL_ANCHOR = BadgeCorner.TOP_LEFT;
    }

    abstract static class LocationDotDefaults
    {
        final static int          ICON_RESOURCE = R.drawable.misdk_ic_my_location;
        final static MPIconSize SIZE          = new MPIconSize( 23, 23 );
    }

    abstract static class BadgeDefaults
    {
        final static MPBadgePosition POSITION = MPBadgePosition.topLeft;
    }

    abstract static class ExtrusionDefaults
    {
        final static String DEFAULT_MODEL = null;
    }

    abstract static class SelectIconDefaults
    {
        final static MPIconPlacement PLACEMENT = MPIconPlacement.ABOVE;
        final static MPIconSize      SIZE      = new MPIconSize( 24, 28 );
    }
}
