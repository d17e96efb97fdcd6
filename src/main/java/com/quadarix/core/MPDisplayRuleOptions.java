/*
 * Collects display-rule settings through chained setters and turns them into an
 * MPImmutableDisplayRule in buildDisplayRule(). Base icon, label, zoom and visibility settings go
 * straight into one display-rule builder made in the constructor. Polygon, wall, extrusion, 2D
 * model, 3D model, label style and badge settings each go into their own builder, created by the
 * first setter call for that group. buildDisplayRule() attaches only the groups that were touched
 * and then builds the base rule. Icons set from a Drawable, an int or a Bitmap are kept in
 * iconRule instead of in the built rule.
 */
package com.quadarix.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class MPDisplayRuleOptions {
    /**
     * Created once and reused by every buildDisplayRule() call, so settings from earlier calls
     * carry over.
     */
    private final MPImmutableDisplayRule.Builder displayRuleBuilder;

    /**
     * Each setIcon overload replaces this spec, and buildDisplayRule() does not read it.
     */
    MPDisplayRule.IconSpec iconRule;

    /**
     * Each group builder stays null until one of its setters runs, and while null the group is
     * left off the built rule.
     */
    private ExtrusionStyle.Builder extrusionBuilder;
    private MPBadgeDisplayRule.Builder badgeBuilder;
    private ModelStyle.Builder model3DBuilder;
    private ShapeStyle.Builder polygonBuilder;
    private MPLabelStyleDisplayRule.Builder labelStyleBuilder;
    private WallStyle.Builder wallBuilder;
    private ExtrusionStyle2.Builder model2DBuilder;

    /**
     * The colour string is stored as given; the int overload below converts to a hex string first.
     */
    public MPDisplayRuleOptions setExtrusionColor(String extrusionColor) {
        getExtrusionBuilder().setColor(extrusionColor);

        return this;
    }

    /**
     * The only icon setter that writes both the base builder and iconRule. The other overloads
     * change iconRule alone, so a later Drawable, int or Bitmap icon leaves this string icon in
     * the built rule.
     */
    public MPDisplayRuleOptions setIcon(String icon) {
        displayRuleBuilder.setIcon(icon);
        iconRule = new MPDisplayRule.IconSpec(icon);

        return this;
    }

    // region SugarDefinitions

    public MPDisplayRuleOptions setPolygonFillColor(String polygonFillColor) {
        // Creates the polygon builder on first use, so setting any single polygon value, even just
        // the fill colour, adds a polygon rule to the result.
        getPolygonBuilder().setFillColor(polygonFillColor);

        return this;
    }

    public MPDisplayRuleOptions setPolygonStrokeColor(String polygonStrokeColor) {
        getPolygonBuilder().setStrokeColor(polygonStrokeColor);

        return this;
    }

    /**
     * Any wall setter, this one included, makes buildDisplayRule() attach a wall rule.
     */
    public MPDisplayRuleOptions setWallColor(String wallColor) {
        getWallBuilder().setColor(wallColor);

        return this;
    }

    /**
     * The int overloads convert the colour to a hex string with CollectionUtils. They write the same
     * field as the String overloads, so the last call wins.
     */
    public MPDisplayRuleOptions setExtrusionColor(int extrusionColor) {
        getExtrusionBuilder().setColor(CollectionUtils.toHexColor(extrusionColor));

        return this;
    }

    public MPDisplayRuleOptions setPolygonFillColor(int polygonFillColor) {
        getPolygonBuilder().setFillColor(CollectionUtils.toHexColor(polygonFillColor));

        return this;
    }

    public MPDisplayRuleOptions setPolygonStrokeColor(int polygonStrokeColor) {
        getPolygonBuilder().setStrokeColor(CollectionUtils.toHexColor(polygonStrokeColor));

        return this;
    }

    public MPDisplayRuleOptions setWallColor(int wallColor) {
        getWallBuilder().setColor(CollectionUtils.toHexColor(wallColor));

        return this;
    }

    public MPDisplayRuleOptions setIcon(Drawable icon) {
        iconRule = new MPDisplayRule.IconSpec(icon, 0);

        return this;
    }

    public MPDisplayRuleOptions setIcon(Drawable icon, int color) {
        iconRule = new MPDisplayRule.IconSpec(icon, color);

        return this;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
     * colour fails here and leaves iconRule unchanged; the same holds for setIcon(int, String).
     */
    public MPDisplayRuleOptions setIcon(Drawable icon, String color) {
        iconRule = new MPDisplayRule.IconSpec(icon, Color.parseColor(color));

        return this;
    }

    public MPDisplayRuleOptions setIcon(int icon) {
        iconRule = new MPDisplayRule.IconSpec(icon, 0);

        return this;
    }

    public MPDisplayRuleOptions setIcon(int icon, int color) {
        iconRule = new MPDisplayRule.IconSpec(icon, color);

        return this;
    }

    public MPDisplayRuleOptions setIcon(int icon, String color) {
        iconRule = new MPDisplayRule.IconSpec(icon, Color.parseColor(color));

        return this;
    }

    /**
     * The bitmap spec takes no colour value.
     */
    public MPDisplayRuleOptions setIcon(Bitmap bitmap) {
        iconRule = new MPDisplayRule.IconSpec(bitmap);

        return this;
    }

    /**
     * The badge setters all write one lazily created badge builder, which buildDisplayRule() puts
     * on the rule it returns.
     */
    public MPDisplayRuleOptions setBadgeFillColor(
            String fillColor
    ) {
        getBadgeBuilder().setFillColor(fillColor);

        return this;
    }

    public MPDisplayRuleOptions setBadgePosition(
            MPBadgePosition badgePosition
    ) {
        getBadgeBuilder().setBadgePosition(badgePosition);

        return this;
    }

    public MPDisplayRuleOptions setBadgeRadius(
            int badgeRadius
    ) {
        // No badge value is checked here; each goes to the badge builder as given.
        getBadgeBuilder().setRadius(badgeRadius);

        return this;
    }

    public MPDisplayRuleOptions setBadgeScale(
            float scale
    ) {
        getBadgeBuilder().setScale(scale);

        return this;
    }

    public MPDisplayRuleOptions setBadgeStrokeColor(
            String strokeColor
    ) {
        getBadgeBuilder().setStrokeColor(strokeColor);

        return this;
    }

    public MPDisplayRuleOptions setBadgeStrokeWidth(
            float strokeWidth
    ) {
        getBadgeBuilder().setStrokeWidth(strokeWidth);

        return this;
    }

    public MPDisplayRuleOptions setBadgeVisible(
            boolean badgeVisible
    ) {
        getBadgeBuilder().setVisible(badgeVisible);

        return this;
    }

    public MPDisplayRuleOptions setBadgeZoomFrom(
            float badgeZoomFrom
    ) {
        // The badge zoom range is kept apart from setZoomFrom and setZoomTo, which set the base
        // rule's range.
        getBadgeBuilder().setZoomFrom(badgeZoomFrom);

        return this;
    }

    public MPDisplayRuleOptions setBadgeZoomTo(
            float badgeZoomTo
    ) {
        getBadgeBuilder().setZoomTo(badgeZoomTo);

        return this;
    }

    public MPDisplayRuleOptions setExtrusionHeight(
            float extrusionHeight
    ) {
        // Height, lightness factor, visibility and zoom bounds all land in the same extrusion
        // builder as setExtrusionColor.
        getExtrusionBuilder().setHeight(extrusionHeight);

        return this;
    }

    public MPDisplayRuleOptions setExtrusionLightnessFactor(
            float lightnessFactor
    ) {
        getExtrusionBuilder().setLightnessFactor(lightnessFactor);

        return this;
    }

    public MPDisplayRuleOptions setExtrusionVisible(
            boolean visible
    ) {
        getExtrusionBuilder().setVisible(visible);

        return this;
    }

    public MPDisplayRuleOptions setExtrusionZoomFrom(
            float extrusionZoomFrom
    ) {
        getExtrusionBuilder().setZoomFrom(extrusionZoomFrom);

        return this;
    }

    public MPDisplayRuleOptions setExtrusionZoomTo(
            float extrusionZoomTo
    ) {
        getExtrusionBuilder().setZoomTo(extrusionZoomTo);

        return this;
    }

    // endregion SugarDefinitions

    public MPDisplayRuleOptions setIconPlacement(MPIconPlacement iconPlacement) {
        // Base icon settings write displayRuleBuilder directly and create no group builder.
        displayRuleBuilder.setIconPlacement(iconPlacement);

        return this;
    }

    public MPDisplayRuleOptions setIconScale(float iconScale) {
        displayRuleBuilder.setIconScale(iconScale);

        return this;
    }

    public MPDisplayRuleOptions setIconSize(int width, int height) {
        // Width and height are wrapped into one MPIconSize before they reach the builder.
        displayRuleBuilder.setIconSize2(new MPIconSize(width, height));

        return this;
    }

    public MPDisplayRuleOptions setIconVisible(boolean iconVisible) {
        displayRuleBuilder.setIconVisible(iconVisible);

        return this;
    }

    public MPDisplayRuleOptions setLabel(String label) {
        // Label text, max width, type, visibility and zoom bounds belong to the base rule; only
        // the setLabelStyle values go to the label style builder.
        displayRuleBuilder.setLabel(label);

        return this;
    }

    public MPDisplayRuleOptions setLabelMaxWidth(int labelMaxWidth) {
        displayRuleBuilder.setLabelMaxWidth(labelMaxWidth);

        return this;
    }

    /**
     * The label style settings are collected apart from the base label settings and built into a
     * label style rule at build time.
     */
    public MPDisplayRuleOptions setLabelStyleBearing(
            float bearing
    ) {
        getLabelStyleBuilder().setBearing(bearing);

        return this;
    }

    public MPDisplayRuleOptions setLabelStyleGraphic(
            MPLabelGraphic graphic
    ) {
        getLabelStyleBuilder().setGraphic(graphic);

        return this;
    }

    public MPDisplayRuleOptions setLabelStyleHaloBlur(
            int haloBlur
    ) {
        getLabelStyleBuilder().setHaloBlur(haloBlur);

        return this;
    }

    public MPDisplayRuleOptions setLabelStyleHaloColor(
            String haloColor
    ) {
        getLabelStyleBuilder().setHaloColor(haloColor);

        return this;
    }

    public MPDisplayRuleOptions setLabelStyleHaloWidth(
            int haloWidth
    ) {
        getLabelStyleBuilder().setHaloWidth(haloWidth);

        return this;
    }

    public MPDisplayRuleOptions setLabelStylePosition(
            MPLabelPosition position
    ) {
        getLabelStyleBuilder().setPosition(position);

        return this;
    }

    public MPDisplayRuleOptions setLabelStyleTextColor(
            String textColor
    ) {
        getLabelStyleBuilder().setTextColor(textColor);

        return this;
    }

    public MPDisplayRuleOptions setLabelStyleTextOpacity(
            float textOpacity
    ) {
        getLabelStyleBuilder().setTextOpacity(textOpacity);

        return this;
    }

    public MPDisplayRuleOptions setLabelStyleTextSize(
            int textSize
    ) {
        getLabelStyleBuilder().setTextSize(textSize);

        return this;
    }

    public MPDisplayRuleOptions setLabelType(MPLabelType labelType) {
        displayRuleBuilder.setLabelType(labelType);

        return this;
    }

    public MPDisplayRuleOptions setLabelVisible(boolean labelVisible) {
        displayRuleBuilder.setLabelVisible(labelVisible);

        return this;
    }

    public MPDisplayRuleOptions setLabelZoomFrom(float labelZoomFrom) {
        displayRuleBuilder.setLabelZoomFrom(labelZoomFrom);

        return this;
    }

    public MPDisplayRuleOptions setLabelZoomTo(float labelZoomTo) {
        displayRuleBuilder.setLabelZoomTo(labelZoomTo);

        return this;
    }

    public MPDisplayRuleOptions setModel2DBearing(
            double bearing
    ) {
        // 2D model values go to an ExtrusionStyle2 builder, which is attached as the model 2D
        // rule. Bearing and the sizes are doubles, while its zoom bounds are floats.
        getModel2DBuilder().setBearing(bearing);

        return this;
    }

    public MPDisplayRuleOptions setModel2DHeightMeters(
            double heightMeters
    ) {
        getModel2DBuilder().setHeightMeters(heightMeters);

        return this;
    }

    public MPDisplayRuleOptions setModel2DModel(
            String model
    ) {
        getModel2DBuilder().setModel(model);

        return this;
    }

    public MPDisplayRuleOptions setModel2DVisible(
            boolean visible
    ) {
        getModel2DBuilder().setVisible(visible);

        return this;
    }

    public MPDisplayRuleOptions setModel2DWidthMeters(
            double widthMeters
    ) {
        getModel2DBuilder().setWidthMeters(widthMeters);

        return this;
    }

    public MPDisplayRuleOptions setModel2DZoomFrom(
            float zoomFrom
    ) {
        getModel2DBuilder().setZoomFrom(zoomFrom);

        return this;
    }

    public MPDisplayRuleOptions setModel2DZoomTo(
            float zoomTo
    ) {
        getModel2DBuilder().setZoomTo(zoomTo);

        return this;
    }

    public MPDisplayRuleOptions setModel3DModel(
            String model
    ) {
        // 3D model values go to a ModelStyle builder, which is attached as the model 3D rule.
        getModel3DBuilder().setModel(model);

        return this;
    }

    public MPDisplayRuleOptions setModel3DRotationX(
            Float rotationX
    ) {
        // The 3D setters take boxed Float and Boolean, so a null is passed through to the model
        // builder as is.
        getModel3DBuilder().setRotationX(rotationX);

        return this;
    }

    public MPDisplayRuleOptions setModel3DRotationY(
            Float rotationY
    ) {
        getModel3DBuilder().setRotationY(rotationY);

        return this;
    }

    public MPDisplayRuleOptions setModel3DRotationZ(
            Float rotationZ
    ) {
        getModel3DBuilder().setRotationZ(rotationZ);

        return this;
    }

    public MPDisplayRuleOptions setModel3DScale(
            Float scale
    ) {
        getModel3DBuilder().setScale(scale);

        return this;
    }

    public MPDisplayRuleOptions setModel3DVisible(
            Boolean visible
    ) {
        getModel3DBuilder().setVisible(visible);

        return this;
    }

    public MPDisplayRuleOptions setModel3DZoomFrom(
            Float zoomFrom
    ) {
        getModel3DBuilder().setZoomFrom(zoomFrom);

        return this;
    }

    public MPDisplayRuleOptions setModel3DZoomTo(
            Float zoomTo
    ) {
        getModel3DBuilder().setZoomTo(zoomTo);

        return this;
    }

    public MPDisplayRuleOptions setPolygonFillOpacity(
            float fillOpacity
    ) {
        // Opacity, lightness factor, stroke width, visibility and zoom bounds share the polygon
        // builder with the polygon colour setters.
        getPolygonBuilder().setFillOpacity(fillOpacity);

        return this;
    }

    public MPDisplayRuleOptions setPolygonLightnessFactor(
            float lightnessFactor
    ) {
        getPolygonBuilder().setLightnessFactor(lightnessFactor);

        return this;
    }

    public MPDisplayRuleOptions setPolygonStrokeOpacity(
            float strokeOpacity
    ) {
        getPolygonBuilder().setStrokeOpacity(strokeOpacity);

        return this;
    }

    public MPDisplayRuleOptions setPolygonStrokeWidth(
            float strokeWidth
    ) {
        getPolygonBuilder().setStrokeWidth(strokeWidth);

        return this;
    }

    public MPDisplayRuleOptions setPolygonVisible(
            boolean visible
    ) {
        getPolygonBuilder().setVisible(visible);

        return this;
    }

    public MPDisplayRuleOptions setPolygonZoomFrom(
            float zoomFrom
    ) {
        getPolygonBuilder().setZoomFrom(zoomFrom);

        return this;
    }

    public MPDisplayRuleOptions setPolygonZoomTo(
            float zoomTo
    ) {
        getPolygonBuilder().setZoomTo(zoomTo);

        return this;
    }

    public MPDisplayRuleOptions setVisible(boolean visible) {
        // Sets the base rule's visibility, which is separate from group flags such as
        // setPolygonVisible.
        displayRuleBuilder.setVisible(visible);

        return this;
    }

    public MPDisplayRuleOptions setWallHeight(
            float height
    ) {
        getWallBuilder().setHeight(height);

        return this;
    }

    public MPDisplayRuleOptions setWallLightnessFactor(
            float lightnessFactor
    ) {
        getWallBuilder().setLightnessFactor(lightnessFactor);

        return this;
    }

    public MPDisplayRuleOptions setWallVisible(
            boolean visible
    ) {
        getWallBuilder().setVisible(visible);

        return this;
    }

    public MPDisplayRuleOptions setWallZoomFrom(
            float zoomFrom
    ) {
        getWallBuilder().setZoomFrom(zoomFrom);

        return this;
    }

    public MPDisplayRuleOptions setWallZoomTo(
            float zoomTo
    ) {
        getWallBuilder().setZoomTo(zoomTo);

        return this;
    }

    public MPDisplayRuleOptions setZoomFrom(float zoomFrom) {
        // These zoom bounds apply to the base rule; each group keeps its own bounds in its own
        // builder.
        displayRuleBuilder.setZoomFrom(zoomFrom);

        return this;
    }

    public MPDisplayRuleOptions setZoomTo(float zoomTo) {
        displayRuleBuilder.setZoomTo(zoomTo);

        return this;
    }

    public MPDisplayRuleOptions(
    ) {
        // The base builder exists from construction, so the base setters need no null check.
        displayRuleBuilder = new MPImmutableDisplayRule.Builder("");
    }

    /**
     * All seven lazy getters work the same way: the first call creates the builder and later calls
     * return that same builder, so setters accumulate.
     */
    private MPBadgeDisplayRule.Builder getBadgeBuilder() {
        if (badgeBuilder == null) {
            badgeBuilder = new MPBadgeDisplayRule.Builder();
        }

        return badgeBuilder;
    }

    private ExtrusionStyle.Builder getExtrusionBuilder() {
        if (extrusionBuilder == null) {
            extrusionBuilder = new ExtrusionStyle.Builder();
        }

        return extrusionBuilder;
    }

    private MPLabelStyleDisplayRule.Builder getLabelStyleBuilder() {
        if (labelStyleBuilder == null) {
            labelStyleBuilder = new MPLabelStyleDisplayRule.Builder();
        }

        return labelStyleBuilder;
    }

    private ExtrusionStyle2.Builder getModel2DBuilder() {
        if (model2DBuilder == null) {
            model2DBuilder = new ExtrusionStyle2.Builder();
        }

        return model2DBuilder;
    }

    private ModelStyle.Builder getModel3DBuilder() {
        if (model3DBuilder == null) {
            model3DBuilder = new ModelStyle.Builder();
        }

        return model3DBuilder;
    }

    private ShapeStyle.Builder getPolygonBuilder() {
        if (polygonBuilder == null) {
            polygonBuilder = new ShapeStyle.Builder();
        }

        return polygonBuilder;
    }

    private WallStyle.Builder getWallBuilder() {
        if (wallBuilder == null) {
            wallBuilder = new WallStyle.Builder();
        }

        return wallBuilder;
    }

    /**
     * Each call builds every touched group again from its builder and sets it on the shared base
     * builder before building, so a second call reflects any setters run in between.
     */
    MPImmutableDisplayRule buildDisplayRule() {
        // A group is attached only if it was touched, so untouched groups keep whatever the base
        // builder holds for them.
        if (polygonBuilder != null) {
            displayRuleBuilder.setPolygonDisplayRule(
                    polygonBuilder.build()
            );
        }

        if (wallBuilder != null) {
            displayRuleBuilder.setWallDisplayRule(
                    wallBuilder.build()
            );
        }

        if (extrusionBuilder != null) {
            displayRuleBuilder.setExtrusionDisplayRule(
                    extrusionBuilder.build()
            );
        }

        if (model2DBuilder != null) {
            displayRuleBuilder.setModel2DDisplayRule(
                    model2DBuilder.build()
            );
        }

        if (model3DBuilder != null) {
            displayRuleBuilder.setModel3DDisplayRule(
                    model3DBuilder.build()
            );
        }

        if (labelStyleBuilder != null) {
            displayRuleBuilder.setLabelStyleDisplayRule(
                    labelStyleBuilder.build()
            );
        }

        if (badgeBuilder != null) {
            displayRuleBuilder.setBadgeDisplayRule(
                    badgeBuilder.build()
            );
        }

        return displayRuleBuilder.build();
    }
}
