/*
 * Holds the display settings for one map location: top-level visibility, zoom, icon and label
 * values, plus seven nested style objects for polygon, walls, extrusion, 3D model, 2D model, label
 * style and badge. Gson fills the annotated fields from JSON through the no-arg constructor. The
 * interface getters return top-level values directly and forward nested values through a null
 * check, yielding null when a sub-object is absent. Builder gathers values from setters, from a
 * copied rule, or by layering rules with merge. Its build method hands them to the package-private
 * full constructor, so changes are made by building a new instance.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * A display rule defines how a MPLocation is visualized in a map view.
 *
 * This is the internal implementation of the display rule the IDisplayRule interface defines.
 */
class MPImmutableDisplayRule implements IDisplayRule {

    private String ruleId = UUID.randomUUID().toString();

    /**
     * Top-level values are boxed so that null can mean "not set", distinct from false or 0.
     * Builder.merge depends on this to skip unset values.
     */
    @SerializedName("visible")
    private Boolean visible;

    @SerializedName("iconVisible")
    private Boolean iconVisible;

    /**
     * Zoom bounds are stored as given; nothing in this class checks that zoomFrom is at most
     * zoomTo.
     */
    @SerializedName("zoomFrom")
    private Float zoomFrom;

    @SerializedName("zoomTo")
    private Float zoomTo;

    /**
     * The JSON key "icon" is read into iconUrl, which getIconUrl returns and Builder.setIcon sets.
     */
    @SerializedName("icon")
    private String iconUrl;

    /**
     * The JSON names imageSize and imageScale surface as getIconSize and getIconScale, and as the
     * Builder fields iconSize and iconScale.
     */
    @SerializedName("imageSize")
    private MPIconSize imageSize;

    @SerializedName("imageScale")
    private Float imageScale;

    @SerializedName("iconPlacement")
    private MPIconPlacement iconPlacement;

    @SerializedName("labelVisible")
    private Boolean labelVisible;

    @SerializedName("label")
    private String label;

    @SerializedName("labelZoomFrom")
    private Float labelZoomFrom;

    @SerializedName("labelZoomTo")
    private Float labelZoomTo;

    @SerializedName("labelMaxWidth")
    private Integer labelMaxWidth;

    @SerializedName("labelType")
    private MPLabelType labelType;

    /**
     * Each sub-rule starts as an empty instance, so a rule made by the no-arg constructor or by
     * Gson has non-null sub-objects. The exception is JSON that holds an explicit null for the
     * key, which Gson assigns to the field.
     */
    @SerializedName("polygon")
    private ShapeStyle polygonRule = new ShapeStyle();

    @SerializedName("walls")
    private WallStyle wallRule = new WallStyle();

    @SerializedName("extrusion")
    private ExtrusionStyle extrusionRule = new ExtrusionStyle();


    /**
     * Filled only from JSON. The full constructor takes no value for it, so rules made by
     * Builder.build leave it null.
     */
    @SerializedName("markerElevation")
    private Float markerElevation;

    @SerializedName("model3D")
    private ModelStyle model3DRule = new ModelStyle();

    @SerializedName("model2D")
    private ExtrusionStyle2 model2DRule = new ExtrusionStyle2();

    @SerializedName("labelStyle")
    private MPLabelStyleDisplayRule labelStyleRule = new MPLabelStyleDisplayRule();

    /**
     * Unlike the other sub-rules, the badge is stored by the full constructor exactly as passed,
     * null included, and ensureSubRules does not restore it. The badge getters therefore keep
     * their own null checks.
     */
    @SerializedName("badge")
    private MPBadgeDisplayRule badgeRule = new MPBadgeDisplayRule();

    /**
     * Default constructor needed for serialization support
     */
    MPImmutableDisplayRule() {
    }

    /**
     * Top-level arguments are stored as passed, nulls included. A null sub-rule argument is
     * ignored, so the field keeps the empty instance from its initializer. Builder.build is the
     * caller here and passes a non-null object for every sub-rule.
     */
    MPImmutableDisplayRule(final String ruleId,
                  final Boolean visible,
                  final Boolean iconVisible,
                  final Float zoomFrom,
                  final Float zoomTo,
                  final String iconUrl,
                  final MPIconSize imageSize,
                  final Float imageScale,
                  final MPIconPlacement iconPlacement,
                  final Boolean labelVisible,
                  final String label,
                  final Float labelZoomFrom,
                  final Float labelZoomTo,
                  final Integer labelMaxWidth,
                  final MPLabelType labelType,
                  final ShapeStyle polygonRule,
                  final WallStyle wallRule,
                  final ExtrusionStyle extrusionRule,
                  final ModelStyle model3DRule,
                  final ExtrusionStyle2 model2DRule,
                  final MPLabelStyleDisplayRule labelStyleRule,
                  final MPBadgeDisplayRule badgeRule) {

        // Replaces the UUID produced by the field initializer, even when the argument is null.
        this.ruleId = ruleId;

        this.visible = visible;
        this.iconVisible = iconVisible;
        this.zoomFrom = zoomFrom;
        this.zoomTo = zoomTo;
        this.iconUrl = iconUrl;
        this.imageSize = imageSize;
        this.imageScale = imageScale;
        this.iconPlacement = iconPlacement;
        this.labelVisible = labelVisible;
        this.label = label;
        this.labelZoomFrom = labelZoomFrom;
        this.labelZoomTo = labelZoomTo;
        this.labelMaxWidth = labelMaxWidth;
        this.labelType = labelType;

        // Field initializers run before this body, so skipping a null argument leaves the default
        // empty style in place rather than null.
        if(polygonRule != null ) this.polygonRule = polygonRule;
        if( wallRule != null) this.wallRule = wallRule;
        if( extrusionRule != null) this.extrusionRule = extrusionRule;
        if( model3DRule != null) this.model3DRule = model3DRule;
        if( model2DRule != null ) this.model2DRule = model2DRule;
        if( labelStyleRule != null ) this.labelStyleRule = labelStyleRule;
        // Assigned without a null check, so a null badge argument clears the default instance.
        this.badgeRule = badgeRule;
    }

    /**
     * Restores an empty instance for any of the six non-badge sub-rules that an explicit JSON null
     * cleared. After this call, the raw package-private getters such as getPolygonRule return
     * non-null for those six. Existing sub-rules are left untouched.
     */
    void ensureSubRules() {
        if ( polygonRule == null ) polygonRule = new ShapeStyle();
        if ( wallRule == null ) wallRule = new WallStyle();
        if ( extrusionRule == null ) extrusionRule = new ExtrusionStyle();
        if ( model3DRule == null ) model3DRule = new ModelStyle();
        if ( model2DRule == null ) model2DRule = new ExtrusionStyle2();
        if ( labelStyleRule == null ) labelStyleRule = new MPLabelStyleDisplayRule();
    }

    /**
     * Returns the raw badge object, which may be null. Builder.merge and the Builder copy
     * constructor use it directly.
     */
    MPBadgeDisplayRule getBadgeRule() {
        return this.badgeRule;
    }

    ExtrusionStyle getExtrusionRule(){
        return extrusionRule;
    }

    MPLabelStyleDisplayRule getLabelStyleRule() {
        return labelStyleRule;
    }

    ExtrusionStyle2 getModel2DRule() {
        return model2DRule;
    }

    ModelStyle getModel3DRule(){
        return model3DRule;
    }

    /**
     * Returns whichever id the rule holds: the initializer's UUID, the value from JSON, or the
     * value passed to the constructor.
     */
    String getRuleId() {
        return this.ruleId;
    }

    /**
     * Badge values come from the badge sub-rule. When that object is missing the result is null,
     * the same "not set" meaning as a null field inside it.
     */
    @Override
    public String getBadgeFillColor() {
        return badgeRule != null ? badgeRule.getFillColor() : null;
    }

    @Override
    public MPBadgePosition getBadgePosition() {
        return badgeRule != null ? badgeRule.getPosition() : null;
    }

    @Override
    public Integer getBadgeRadius() {
        return badgeRule != null ? badgeRule.getRadius() : null;
    }

    @Override
    public Float getBadgeScale() {
        return badgeRule != null ? badgeRule.getScale() : null;
    }

    @Override
    public String getBadgeStrokeColor() {
        return badgeRule != null ? badgeRule.getStrokeColor() : null;
    }

    @Override
    public Float getBadgeStrokeWidth() {
        return badgeRule != null ? badgeRule.getStrokeWidth() : null;
    }

    @Override
    public Float getBadgeZoomFrom() {
        return badgeRule != null ? badgeRule.getZoomFrom() : null;
    }

    @Override
    public Float getBadgeZoomTo() {
        return badgeRule != null ? badgeRule.getZoomTo() : null;
    }

    /**
     * Extrusion values are forwarded the same way, returning null when extrusionRule has been
     * cleared by JSON.
     */
    @Override
    public String getExtrusionColor() {
        return extrusionRule != null ? extrusionRule.getColor() : null;
    }

    @Override
    public Float getExtrusionHeight() {
        return extrusionRule != null ? extrusionRule.getHeight() : null;
    }

    @Override
    public Float getExtrusionLightnessFactor() {
        return extrusionRule != null ? extrusionRule.getLightnessFactor() : null;
    }

    @Override
    public Float getExtrusionZoomFrom() {
        return extrusionRule != null ? extrusionRule.getZoomFrom() : null;
    }

    @Override
    public Float getExtrusionZoomTo() {
        return extrusionRule != null ? extrusionRule.getZoomTo() : null;
    }

    @Override
    public MPIconPlacement getIconPlacement() {
        return iconPlacement;
    }

    /**
     * Reads imageScale, the field filled from the JSON key "imageScale" or from
     * Builder.setIconScale.
     */
    @Override
    public Float getIconScale() {
        return imageScale;
    }

    @Override
    public MPIconSize getIconSize() {
        return imageSize;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public Integer getLabelMaxWidth() {
        return labelMaxWidth;
    }

    /**
     * Label-style values come from labelStyleRule. This sub-rule is separate from the top-level
     * label fields such as label, labelType and labelMaxWidth.
     */
    @Override
    public Float getLabelStyleBearing() {
        return labelStyleRule != null ? labelStyleRule.getBearing() : null;
    }

    @Override
    public MPLabelGraphic getLabelStyleGraphic() {
        return labelStyleRule != null ? labelStyleRule.getGraphic() : null;
    }

    @Override
    public Integer getLabelStyleHaloBlur() {
        return labelStyleRule != null ? labelStyleRule.getHaloBlur() : null;
    }

    @Override
    public String getLabelStyleHaloColor() {
        return labelStyleRule != null ? labelStyleRule.getHaloColor() : null;
    }

    @Override
    public Integer getLabelStyleHaloWidth() {
        return labelStyleRule != null ? labelStyleRule.getHaloWidth() : null;
    }

    @Override
    public MPLabelPosition getLabelStylePosition() {
        return labelStyleRule != null ? labelStyleRule.getPosition() : null;
    }

    @Override
    public String getLabelStyleTextColor() {
        return labelStyleRule != null ? labelStyleRule.getTextColor() : null;
    }

    @Override
    public Float getLabelStyleTextOpacity() {
        return labelStyleRule != null ? labelStyleRule.getTextOpacity() : null;
    }

    @Override
    public Integer getLabelStyleTextSize() {
        return labelStyleRule != null ? labelStyleRule.getTextSize() : null;
    }

    @Override
    public MPLabelType getLabelType() {
        return labelType;
    }

    @Override
    public Float getLabelZoomFrom() {
        return labelZoomFrom;
    }

    @Override
    public Float getLabelZoomTo() {
        return labelZoomTo;
    }

    /**
     * The 2D model getters return Double for bearing, height and width, while the zoom bounds and
     * most other numeric values here are Float.
     */
    @Override
    public Double getModel2DBearing() {
        return model2DRule != null ? model2DRule.getBearing() : null;
    }

    @Override
    public Double getModel2DHeightMeters() {
        return model2DRule != null ? model2DRule.getHeightMeters() : null;
    }

    @Override
    public String getModel2DModel() {
        return model2DRule != null ? model2DRule.getModel() : null;
    }

    @Override
    public Double getModel2DWidthMeters() {
        return model2DRule != null ? model2DRule.getWidthMeters() : null;
    }

    @Override
    public Float getModel2DZoomFrom() {
        return model2DRule != null ? model2DRule.getZoomFrom() : null;
    }

    @Override
    public Float getModel2DZoomTo() {
        return model2DRule != null ? model2DRule.getZoomTo() : null;
    }

    /**
     * 3D model values are forwarded from model3DRule, null when it is missing.
     */
    @Override
    public String getModel3DModel() {
        return model3DRule != null ? model3DRule.getModel() : null;
    }

    @Override
    public Float getModel3DRotationX() {
        return model3DRule != null ? model3DRule.getRotationX() : null;
    }

    @Override
    public Float getModel3DRotationY() {
        return model3DRule != null ? model3DRule.getRotationY() : null;
    }

    @Override
    public Float getModel3DRotationZ() {
        return model3DRule != null ? model3DRule.getRotationZ() : null;
    }

    @Override
    public Float getModel3DScale() {
        return model3DRule != null ? model3DRule.getScale() : null;
    }

    @Override
    public Float getModel3DZoomFrom() {
        return model3DRule != null ? model3DRule.getZoomFrom() : null;
    }

    @Override
    public Float getModel3DZoomTo() {
        return model3DRule != null ? model3DRule.getZoomTo() : null;
    }

    /**
     * Polygon values are forwarded from polygonRule, null when it is missing.
     */
    @Override
    public String getPolygonFillColor() {
        return polygonRule != null ? polygonRule.getFillColor() : null;
    }

    @Override
    public Float getPolygonFillOpacity() {
        return polygonRule != null ? polygonRule.getFillOpacity() : null;
    }

    @Override
    public Float getPolygonLightnessFactor() {
        return polygonRule != null ? polygonRule.getLightnessFactor() : null;
    }

    @Override
    public String getPolygonStrokeColor() {
        return polygonRule != null ? polygonRule.getStrokeColor() : null;
    }

    @Override
    public Float getPolygonStrokeOpacity() {
        return polygonRule != null ? polygonRule.getStrokeOpacity() : null;
    }

    @Override
    public Float getPolygonStrokeWidth() {
        return polygonRule != null ? polygonRule.getStrokeWidth() : null;
    }

    @Override
    public Float getPolygonZoomFrom() {
        return polygonRule != null ? polygonRule.getZoomFrom() : null;
    }

    @Override
    public Float getPolygonZoomTo() {
        return polygonRule != null ? polygonRule.getZoomTo() : null;
    }

    /**
     * Wall values are forwarded from wallRule, null when it is missing.
     */
    @Override
    public String getWallColor() {
        return (wallRule != null) ? wallRule.getColor() : null;
    }

    @Override
    public Float getWallHeight() {
        return wallRule != null ? wallRule.getHeight() : null;
    }

    @Override
    public Float getWallLightnessFactor() {
        return wallRule != null ? wallRule.getLightnessFactor() : null;
    }

    @Override
    public Float getWallZoomFrom() {
        return wallRule != null ? wallRule.getZoomFrom() : null;
    }

    @Override
    public Float getWallZoomTo() {
        return wallRule != null ? wallRule.getZoomTo() : null;
    }

    @Override
    public Float getZoomFrom() {
        return zoomFrom;
    }

    @Override
    public Float getZoomTo() {
        return zoomTo;
    }

    /**
     * Returns the raw sub-object, which may be null. Builder reads sub-rules through these
     * package-private getters instead of through the flattened interface getters.
     */
    ShapeStyle getPolygonRule() {
        return polygonRule;
    }

    WallStyle getWallRule() {
        return wallRule;
    }


    /**
     * Like every nested visibility flag, this returns null rather than false when the sub-rule is
     * absent.
     */
    @Override
    public Boolean isBadgeVisible() {
        return badgeRule != null ? badgeRule.isVisible() : null;
    }

    @Override
    public Boolean isExtrusionVisible() {
        // Visibility for extrusion, 2D model, 3D model, polygon and walls is read through each
        // sub-rule's getVisible.
        return extrusionRule != null ? extrusionRule.getVisible() : null;
    }

    @Override
    public Boolean isIconVisible() {
        return iconVisible;
    }

    @Override
    public Boolean isLabelVisible() {
        return labelVisible;
    }

    @Override
    public Boolean isModel2DVisible() {
        return model2DRule != null ? model2DRule.getVisible() : null;
    }

    @Override
    public Boolean isModel3DVisible() {
        return model3DRule != null ? model3DRule.getVisible() : null;
    }

    @Override
    public Boolean isPolygonVisible() {
        return polygonRule != null ? polygonRule.getVisible() : null;
    }

    /**
     * Always reports true; no field of the rule is examined.
     */
    @Override
    public boolean isValid( ) {
        return true;
    }

    @Override
    public Boolean isVisible() {
        return visible;
    }

    @Override
    public Boolean isWallVisible() {
        return wallRule != null ? wallRule.getVisible() : null;
    }

    /**
     * Keeps each sub-rule as its own builder rather than a finished object. This lets merge layer
     * sub-rule fields one at a time, and lets build produce a fresh style object for each sub-rule
     * on every call.
     */
    public static class Builder {
        /**
         * Fixed when the builder is created; neither merge nor any setter changes it.
         */
        private final String ruleId;
        private Boolean visible;
        private Boolean iconVisible;
        private Float zoomFrom;
        private Float zoomTo;
        private String iconUrl;
        private MPIconSize iconSize;
        private Float iconScale;
        private MPIconPlacement iconPlacement;
        private Boolean labelVisible;
        private String label;
        private Float labelZoomFrom;
        private Float labelZoomTo;
        private Integer labelMaxWidth;
        private MPLabelType labelType;
        /**
         * Each sub-builder stays null until a setter, the copy constructor or merge supplies it.
         * Until then, build substitutes an empty style for that sub-rule.
         */
        private ShapeStyle.Builder polygonBuilder;
        private WallStyle.Builder wallBuilder;
        private ExtrusionStyle.Builder extrusionBuilder;
        private ModelStyle.Builder model3DBuilder;
        private ExtrusionStyle2.Builder model2DBuilder;
        private MPLabelStyleDisplayRule.Builder labelStyleBuilder;
        private MPBadgeDisplayRule.Builder badgeBuilder;

        /**
         * Takes the id as given; the no-arg constructor is the one that draws a random UUID.
         */
        public Builder(String ruleId) {
            this.ruleId = ruleId;
        }

        /**
         * Package-private variant taking a ready MPIconSize, including null, where the public
         * setIconSize builds one from width and height.
         */
        Builder setIconSize2(MPIconSize iconSize) {
            this.iconSize = iconSize;
            return this;
        }

        /**
         * Wraps the given style in a new sub-builder, discarding any values an earlier merge had
         * layered into model3DBuilder.
         */
        Builder setModel3DDisplayRule(final ModelStyle model3DRule) {
            this.model3DBuilder = new ModelStyle.Builder(model3DRule);
            return this;
        }

        /**
         * Copies every value and keeps the source rule's id, so the built rule has the same id as
         * the original.
         */
        Builder(MPImmutableDisplayRule rule) {
            this(rule.getRuleId(), rule);
        }

        /**
         * Layers the given rule over what the builder already holds: a non-null value overwrites,
         * a null one leaves the current value. For example, a builder with zoomFrom 18 and zoomTo
         * 20, merged with a rule whose zoomFrom is null and zoomTo is 21, ends with zoomFrom 18
         * and zoomTo 21. Returns this, so several rules can be chained, later ones winning.
         */
        Builder merge(MPImmutableDisplayRule rule) {

            if (rule.isVisible() != null ) this.visible = rule.isVisible();

            if ( rule.isIconVisible() != null ) this.iconVisible = rule.isIconVisible();

            if ( rule.getZoomFrom() != null ) this.zoomFrom = rule.getZoomFrom();

            if ( rule.getZoomTo() != null ) this.zoomTo = rule.getZoomTo();

            if ( rule.getIconUrl() != null ) this.iconUrl = rule.getIconUrl();

            if ( rule.getIconSize() != null ) this.iconSize = rule.getIconSize();

            if ( rule.getIconScale() != null ) iconScale = rule.getIconScale();
            if ( rule.getIconPlacement() != null ) iconPlacement = rule.getIconPlacement();

            // The label fields follow the same rule: only non-null values from the merged rule
            // replace what the builder holds.
            if ( rule.isLabelVisible() != null ) {
                labelVisible = rule.isLabelVisible();
            }
            if ( rule.getLabel() != null ) {
                label = rule.getLabel();
            }
            if ( rule.getLabelZoomFrom() != null ) {
                this.labelZoomFrom = rule.getLabelZoomFrom();
            }
            if ( rule.getLabelZoomTo() != null ) this.labelZoomTo = rule.getLabelZoomTo();
            if ( rule.getLabelMaxWidth() != null )  this.labelMaxWidth = rule.getLabelMaxWidth();
            if ( rule.getLabelType() != null ) this.labelType = rule.getLabelType();

            // A missing sub-builder is created empty before delegating, so after one merge all
            // seven sub-builders exist and build no longer falls back to default styles. The
            // field-level layering inside each sub-rule is done by that sub-builder's own merge
            // method.
            if ( this.polygonBuilder == null ) this.polygonBuilder = new ShapeStyle.Builder();
            this.polygonBuilder.merge( rule.getPolygonRule() );

            if ( this.wallBuilder == null ) this.wallBuilder = new WallStyle.Builder();
            this.wallBuilder.mergeFrom( rule.getWallRule() );

            if( this.extrusionBuilder == null) this.extrusionBuilder = new ExtrusionStyle.Builder();
            this.extrusionBuilder.mergeFrom( rule.getExtrusionRule() );

            if( this.model3DBuilder == null) this.model3DBuilder = new ModelStyle.Builder();
            this.model3DBuilder.mergeFrom( rule.getModel3DRule() );

            if (this.model2DBuilder == null ) this.model2DBuilder = new ExtrusionStyle2.Builder();
            this.model2DBuilder.mergeFrom( rule.getModel2DRule() );

            // Label style and badge are layered through their builders' overrule methods, the same
            // pattern as the other sub-rules.
            if ( labelStyleBuilder == null ) this.labelStyleBuilder = new MPLabelStyleDisplayRule.Builder();
            this.labelStyleBuilder.overrule( rule.getLabelStyleRule() );

            if ( this.badgeBuilder == null ) this.badgeBuilder = new MPBadgeDisplayRule.Builder();
            this.badgeBuilder.overrule( rule.getBadgeRule() );

            return this;
        }

        /**
         * Draws a fresh random UUID, so each builder made this way yields rules with distinct ids.
         */
        Builder() {
            this( UUID.randomUUID().toString() );
        }

        /**
         * Unlike merge, copies every top-level value as is, nulls included, so the builder mirrors
         * the source rule exactly. The id comes from the parameter, which allows a copy under a
         * different id.
         */
        public Builder(String ruleId, MPImmutableDisplayRule rule) {
            this( ruleId );
            this.visible = rule.isVisible();
            this.iconVisible = rule.isIconVisible();
            this.zoomFrom = rule.getZoomFrom();
            this.zoomTo = rule.getZoomTo();
            this.iconUrl = rule.getIconUrl();
            this.iconSize = rule.getIconSize();
            this.iconScale = rule.getIconScale();
            this.iconPlacement = rule.getIconPlacement();
            this.labelVisible = rule.isLabelVisible();
            this.label = rule.getLabel();
            this.labelZoomFrom = rule.getLabelZoomFrom();
            this.labelZoomTo = rule.getLabelZoomTo();
            this.labelMaxWidth = rule.getLabelMaxWidth();
            this.labelType = rule.getLabelType();

            // Only non-null sub-rules are wrapped in sub-builders. A missing one leaves its
            // sub-builder null, and build later supplies an empty style for it.
            if ( rule.getPolygonRule() != null ) this.polygonBuilder = new ShapeStyle.Builder( rule.getPolygonRule() );
            if ( rule.getWallRule() != null ) this.wallBuilder = new WallStyle.Builder( rule.getWallRule() );
            if( rule.getExtrusionRule() != null ) this.extrusionBuilder = new ExtrusionStyle.Builder( rule.getExtrusionRule() );
            if( rule.getModel3DRule() != null ) this.model3DBuilder = new ModelStyle.Builder( rule.getModel3DRule() );
            if ( rule.getModel2DRule() != null ) this.model2DBuilder = new ExtrusionStyle2.Builder( rule.getModel2DRule() );
            if ( rule.getLabelStyleRule() != null ) this.labelStyleBuilder = new MPLabelStyleDisplayRule.Builder( rule.getLabelStyleRule() );
            if ( rule.getBadgeRule() != null ) this.badgeBuilder = new MPBadgeDisplayRule.Builder( rule.getBadgeRule() );

        }

        /**
         * Creates a new rule on each call without resetting the builder, so one builder can
         * produce several rules. Every sub-rule argument is non-null, including the badge, because
         * each null sub-builder is replaced by an empty style.
         */
        public MPImmutableDisplayRule build() {
            return new MPImmutableDisplayRule(
                ruleId,
                visible,
                iconVisible,
                zoomFrom,
                zoomTo,
                iconUrl,
                iconSize,
                iconScale,
                iconPlacement,
                labelVisible,
                label,
                labelZoomFrom,
                labelZoomTo,
                labelMaxWidth,
                labelType,
                polygonBuilder != null ? polygonBuilder.build() : new ShapeStyle(),
                wallBuilder != null ? wallBuilder.build() : new WallStyle(),
                extrusionBuilder != null ? extrusionBuilder.build() : new ExtrusionStyle(),
                model3DBuilder != null ? model3DBuilder.build() : new ModelStyle(),
                model2DBuilder != null ? model2DBuilder.build() : new ExtrusionStyle2(),
                labelStyleBuilder != null ? labelStyleBuilder.build() : new MPLabelStyleDisplayRule(),
                badgeBuilder != null ? badgeBuilder.build() : new MPBadgeDisplayRule()
            );
        }

        /**
         * Each sub-rule setter wraps the given style in a new sub-builder, replacing any earlier
         * sub-builder along with values merged into it.
         */
        public Builder setBadgeDisplayRule( MPBadgeDisplayRule badgeDisplayRule ) {
            this.badgeBuilder = new MPBadgeDisplayRule.Builder( badgeDisplayRule );
            return this;
        }

        public Builder setExtrusionDisplayRule( final ExtrusionStyle extrusionRule ) {
            this.extrusionBuilder = new ExtrusionStyle.Builder( extrusionRule );
            return this;
        }

        /**
         * Sets the value stored in iconUrl and serialized under the JSON key "icon".
         */
        public Builder setIcon(String iconUrl ) {
            this.iconUrl = iconUrl;
            return this;
        }

        public Builder setIconPlacement( MPIconPlacement placement ) {
            this.iconPlacement = placement;
            return this;
        }

        /**
         * Stored as imageScale in the built rule and returned by getIconScale.
         */
        public Builder setIconScale( Float scale ) {
            this.iconScale = scale;

            return this;
        }

        /**
         * Builds the size from two ints, for example setIconSize(32, 48) stores a new
         * MPIconSize(32, 48). Use setIconSize2 to pass an existing size or null.
         */
        public Builder setIconSize( int width, int height ) {
            this.iconSize = new MPIconSize( width, height );
            return this;
        }

        public Builder setIconVisible( Boolean visible ) {
            this.iconVisible = visible;
            return this;
        }

        public Builder setLabel( String label ) {
            this.label = label;
            return this;
        }

        public Builder setLabelMaxWidth( Integer maxWidth ) {
            this.labelMaxWidth = maxWidth;
            return this;
        }

        public Builder setLabelStyleDisplayRule(MPLabelStyleDisplayRule labelStyleDisplayRule ) {
            this.labelStyleBuilder = new MPLabelStyleDisplayRule.Builder( labelStyleDisplayRule );
            return this;
        }

        public Builder setLabelType( MPLabelType labelType ) {
            this.labelType = labelType;
            return this;
        }

        /**
         * Boxed arguments accept null, which leaves the value unset in the built rule.
         */
        public Builder setLabelVisible( Boolean visible ) {
            this.labelVisible = visible;
            return this;
        }

        /**
         * Label zoom bounds are independent of the top-level zoomFrom and zoomTo, and no ordering
         * between them is checked.
         */
        public Builder setLabelZoomFrom( Float zoom ) {
            this.labelZoomFrom = zoom;
            return this;
        }

        public Builder setLabelZoomTo( Float zoom ) {
            this.labelZoomTo = zoom;
            return this;
        }

        public Builder setModel2DDisplayRule( final ExtrusionStyle2 model2DRule ) {
            this.model2DBuilder = new ExtrusionStyle2.Builder( model2DRule );
            return this;
        }

        public Builder setPolygonDisplayRule( ShapeStyle displayRule ) {
            this.polygonBuilder = new ShapeStyle.Builder( displayRule );
            return this;
        }

        /**
         * Sets only the top-level flag; visibility inside each sub-rule is set through that
         * sub-rule's style object.
         */
        public Builder setVisible( Boolean visible ) {
            this.visible = visible;
            return this;
        }


        public Builder setWallDisplayRule( WallStyle wallDisplayRule ) {
            this.wallBuilder = new WallStyle.Builder( wallDisplayRule );
            return this;
        }

        /**
         * No check is made against zoomTo, so callers must keep the two bounds in order
         * themselves.
         */
        public Builder setZoomFrom( Float zoomFrom ) {
            this.zoomFrom = zoomFrom;
            return this;
        }

        public Builder setZoomTo( Float zoomTo ) {
            this.zoomTo = zoomTo;
            return this;
        }

    }

}
