/*
 * Wraps a display rule and resolves each of its values through a chain of parent rules. A getter
 * returns the wrapped rule's value. Where that is null and inheriting is on, it asks the parent,
 * which in turn asks its own parent. Parents are held weakly and read at each call, so a rule can
 * be re-parented, or lose a collected parent, between calls. Icons are made lazily: the first
 * getIconId call hands the rule's icon to IconCache, whose callback stores the cache id and
 * redraws the active map. The zoom checks at the end combine the resolved visibility flags and
 * zoom ranges into a yes or no for each part of a location.
 */
package com.quadarix.core;

import androidx.annotation.Nullable;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

/**
 * A display rule as the map applies it: a rule's own values, each unset value taken from the
 * parent rule (location rule, then its type rule, then the main rule, then the default rule).
 */
public class MPDisplayRule implements IDisplayRule {
    /**
     * The source of this rule's own values; a getter falls back to the parent only where this
     * returns null.
     */
    private final IDisplayRule rule;
    /**
     * When non-null, this is reported by getId in place of any id the wrapped rule carries.
     */
    private final String name;
    /**
     * Held weakly, so this rule does not keep its parent alive; once the parent is collected,
     * get() returns null and lookups stop at this rule.
     */
    private WeakReference<MPDisplayRule> parentReference;
    /**
     * Fixed at construction; when false, parent() returns null whatever the reference holds, so
     * every lookup ends at the wrapped rule.
     */
    private final boolean inherits;
    /**
     * Set here only through setIcon; when set, it takes precedence over the wrapped rule's icon
     * URL in getIconId.
     */
    private IconSpec iconSpec;
    /**
     * Volatile because the cache callback in makeIcon writes it while getIconId reads it without a
     * lock, possibly from another thread.
     */
    private volatile String iconId;
    /**
     * Guarded by this rule's monitor; true from the moment a request is sent until that request
     * fails, so one icon is requested once.
     */
    private boolean iconRequested;

    /**
     * Inherits, but starts with an empty reference, so nothing is inherited until
     * setParentReference supplies a parent.
     */
    MPDisplayRule(IDisplayRule rule) {
        this(rule, null, new WeakReference<>(null), true);
    }

    MPDisplayRule(IDisplayRule rule, WeakReference<MPDisplayRule> parent) {
        this(rule, null, parent, true);
    }

    MPDisplayRule(IDisplayRule rule, String name, WeakReference<MPDisplayRule> parent) {
        this(rule, name, parent, true);
    }

    /**
     * With inherits false the rule stands alone: unset values stay unset.
     */
    MPDisplayRule(IDisplayRule rule, WeakReference<MPDisplayRule> parent, boolean inherits) {
        this(rule, null, parent, inherits);
    }

    private MPDisplayRule(IDisplayRule rule, String name, WeakReference<MPDisplayRule> parent, boolean inherits) {
        this.rule = rule;
        this.name = name;
        // A null parent becomes an empty reference, so parent() can always call get() without a
        // null check.
        this.parentReference = parent != null ? parent : new WeakReference<>(null);
        this.inherits = inherits;
    }

    /**
     * Read on every lookup rather than cached, so a parent set later, or one that has been
     * collected, takes effect at the next getter call.
     */
    @Nullable
    private MPDisplayRule parent() {
        return inherits ? parentReference.get() : null;
    }

    WeakReference<MPDisplayRule> getParentReference() {
        return parentReference;
    }

    /**
     * Replaces the parent for all later lookups, including the parent fallback in getIconId.
     */
    void setParentReference(WeakReference<MPDisplayRule> parentReference) {
        this.parentReference = parentReference;
    }

    /**
     * The rule's name, or the id of the rule it wraps.
     */
    public String getId() {
        // A name given at construction wins even when the wrapped rule has its own id. Otherwise a
        // wrapped MPDisplayRule is asked recursively, which may end at its own name or at its
        // wrapped immutable rule's id.
        if (name != null) return name;
        if (rule instanceof MPImmutableDisplayRule) return ((MPImmutableDisplayRule) rule).getRuleId();
        if (rule instanceof MPDisplayRule) return ((MPDisplayRule) rule).getId();
        return null;
    }

    /**
     * Sets the icon to a drawable resource, tinted with the colour (0 for none).
     */
    public void setIcon(int resourceId, int tint) {
        // Clearing the stored id and the request flag makes the next getIconId call request this
        // new icon instead of returning the old one. Until the cache answers, the parent's icon
        // stands in.
        this.iconSpec = new IconSpec(resourceId, tint);
        iconId = null;
        iconRequested = false;
    }

    IconSpec getIconSpec() {
        return iconSpec;
    }

    /**
     * The id IconCache keeps the rule's icon under: its own (set, or from its icon URL), else its
     * parent's. The own icon is handed to the cache at the first call; until the cache has made it
     * the parent's stands in, and the map is drawn again once it is made.
     */
    String getIconId() {
        // An icon set through setIcon wins over any icon URL on the wrapped rule.
        IconSpec own = iconSpec;
        // Only the wrapped rule's own URL is read here, not the inherited getIconUrl, so a URL set
        // on a parent is made by that parent under its id. A wrapped MPDisplayRule is skipped
        // because its own getIconId handles its URL in the next step.
        if (own == null && !(rule instanceof MPDisplayRule) && rule.getIconUrl() != null) own = new IconSpec(rule.getIconUrl());
        // makeIcon returns the stored id, which stays null until the cache's callback has set it.
        String id = own != null ? makeIcon(own) : rule instanceof MPDisplayRule ? ((MPDisplayRule) rule).getIconId() : null;
        // Example: a location rule whose own icon is still being made returns its type rule's id,
        // or the main rule's if the type rule has none. With no id anywhere in the chain, the
        // result is null.
        return id == null && parent() != null ? parent().getIconId() : id;
    }

    private String makeIcon(IconSpec spec) {
        // The check and the set share one lock, so two threads calling at once send a single
        // request; the cache call itself runs outside the lock.
        synchronized (this) {
            // Already requested: return whatever id has arrived, which is still null while the
            // request is pending.
            if (iconRequested) return iconId;
            iconRequested = true;
        }
        // The size is resolved through the parents like any value, so the default applies only
        // when no rule in the chain sets one. The size is converted from dp to pixels before the
        // cache is asked.
        MPIconSize size = getIconSize() != null ? getIconSize() : DisplayDefaults.DEFAULT_ICON_SIZE;
        int width = CollectionUtils.dpToPx(size.getWidth());
        int height = CollectionUtils.dpToPx(size.getHeight());
        StringResultCallback made = (id, error) -> {
            // A failed request clears the flag so the next getIconId call tries again; iconId
            // keeps its previous value, null for a first request.
            if (id == null) {
                synchronized (this) {
                    iconRequested = false;
                }
                return;
            }
            iconId = id;
            // With no active map control there is nothing to redraw; the id is still kept for the
            // next draw.
            MapControl mapControl = QuadaRix.getInternal().getActiveMapControlInstance();
            if (mapControl != null) mapControl.getController().refreshMap();
        };
        IconCache cache = IconCache.getInstance();
        // The sources are tried in a fixed order: URL, bitmap, drawable, then resource id. The
        // icon scale passed is the inherited one and is null when no rule in the chain sets it.
        if (spec.url != null) cache.requestIconFromUrl(spec.url, width, height, BitmapUtils.ImageFitMode.CONTAIN, getIconScale(), made);
        else if (spec.bitmap != null) cache.createBitmapIconSizedAsync(spec.bitmap, width, height, getIconScale(), made);
        else if (spec.drawable != null) cache.createIconFromDrawable(spec.drawable, spec.tint, getIconScale(), made);
        else cache.createIconAsync(spec.resourceId, spec.tint, getIconScale(), made);
        // Returns only an id the callback has already stored; this request's result arrives later,
        // through the callback.
        return iconId;
    }

    String getRuleId() {
        return getId();
    }

    /**
     * Every value getter below follows this shape: the wrapped rule's value if non-null, else the
     * parent's resolved value, which falls back further up the chain. Example: the location rule
     * leaves the badge fill colour unset and its type rule sets it, so the type rule's colour is
     * returned. If no rule sets it, or inherits is false, the result is null.
     */
    @Override
    public String getBadgeFillColor() {
        String v = rule.getBadgeFillColor();
        if (v == null && parent() != null) {
            v = parent().getBadgeFillColor();
        }
        return v;
    }

    @Override
    public MPBadgePosition getBadgePosition() {
        MPBadgePosition v = rule.getBadgePosition();
        if (v == null && parent() != null) {
            v = parent().getBadgePosition();
        }
        return v;
    }

    @Override
    public Integer getBadgeRadius() {
        Integer v = rule.getBadgeRadius();
        if (v == null && parent() != null) {
            v = parent().getBadgeRadius();
        }
        return v;
    }

    @Override
    public Float getBadgeScale() {
        Float v = rule.getBadgeScale();
        if (v == null && parent() != null) {
            v = parent().getBadgeScale();
        }
        return v;
    }

    @Override
    public String getBadgeStrokeColor() {
        String v = rule.getBadgeStrokeColor();
        if (v == null && parent() != null) {
            v = parent().getBadgeStrokeColor();
        }
        return v;
    }

    @Override
    public Float getBadgeStrokeWidth() {
        Float v = rule.getBadgeStrokeWidth();
        if (v == null && parent() != null) {
            v = parent().getBadgeStrokeWidth();
        }
        return v;
    }

    @Override
    public Float getBadgeZoomFrom() {
        Float v = rule.getBadgeZoomFrom();
        if (v == null && parent() != null) {
            v = parent().getBadgeZoomFrom();
        }
        return v;
    }

    @Override
    public Float getBadgeZoomTo() {
        Float v = rule.getBadgeZoomTo();
        if (v == null && parent() != null) {
            v = parent().getBadgeZoomTo();
        }
        return v;
    }

    @Override
    public String getExtrusionColor() {
        String v = rule.getExtrusionColor();
        if (v == null && parent() != null) {
            v = parent().getExtrusionColor();
        }
        return v;
    }

    @Override
    public Float getExtrusionHeight() {
        Float v = rule.getExtrusionHeight();
        if (v == null && parent() != null) {
            v = parent().getExtrusionHeight();
        }
        return v;
    }

    @Override
    public Float getExtrusionLightnessFactor() {
        Float v = rule.getExtrusionLightnessFactor();
        if (v == null && parent() != null) {
            v = parent().getExtrusionLightnessFactor();
        }
        return v;
    }

    @Override
    public Float getExtrusionZoomFrom() {
        Float v = rule.getExtrusionZoomFrom();
        if (v == null && parent() != null) {
            v = parent().getExtrusionZoomFrom();
        }
        return v;
    }

    @Override
    public Float getExtrusionZoomTo() {
        Float v = rule.getExtrusionZoomTo();
        if (v == null && parent() != null) {
            v = parent().getExtrusionZoomTo();
        }
        return v;
    }

    @Override
    public MPIconPlacement getIconPlacement() {
        MPIconPlacement v = rule.getIconPlacement();
        if (v == null && parent() != null) {
            v = parent().getIconPlacement();
        }
        return v;
    }

    /**
     * makeIcon also passes this to IconCache, so a scale set only on a parent applies to this
     * rule's own icon.
     */
    @Override
    public Float getIconScale() {
        Float v = rule.getIconScale();
        if (v == null && parent() != null) {
            v = parent().getIconScale();
        }
        return v;
    }

    /**
     * makeIcon sizes icons from this resolved value, so a child's icon takes a size set only on a
     * parent.
     */
    @Override
    public MPIconSize getIconSize() {
        MPIconSize v = rule.getIconSize();
        if (v == null && parent() != null) {
            v = parent().getIconSize();
        }
        return v;
    }

    /**
     * Resolved through the chain, unlike the direct rule.getIconUrl read in getIconId.
     */
    @Override
    public String getIconUrl() {
        String v = rule.getIconUrl();
        if (v == null && parent() != null) {
            v = parent().getIconUrl();
        }
        return v;
    }

    @Override
    public String getLabel() {
        String v = rule.getLabel();
        if (v == null && parent() != null) {
            v = parent().getLabel();
        }
        return v;
    }

    @Override
    public Integer getLabelMaxWidth() {
        Integer v = rule.getLabelMaxWidth();
        if (v == null && parent() != null) {
            v = parent().getLabelMaxWidth();
        }
        return v;
    }

    @Override
    public Float getLabelStyleBearing() {
        Float v = rule.getLabelStyleBearing();
        if (v == null && parent() != null) {
            v = parent().getLabelStyleBearing();
        }
        return v;
    }

    @Override
    public MPLabelGraphic getLabelStyleGraphic() {
        MPLabelGraphic v = rule.getLabelStyleGraphic();
        if (v == null && parent() != null) {
            v = parent().getLabelStyleGraphic();
        }
        return v;
    }

    @Override
    public Integer getLabelStyleHaloBlur() {
        Integer v = rule.getLabelStyleHaloBlur();
        if (v == null && parent() != null) {
            v = parent().getLabelStyleHaloBlur();
        }
        return v;
    }

    @Override
    public String getLabelStyleHaloColor() {
        String v = rule.getLabelStyleHaloColor();
        if (v == null && parent() != null) {
            v = parent().getLabelStyleHaloColor();
        }
        return v;
    }

    @Override
    public Integer getLabelStyleHaloWidth() {
        Integer v = rule.getLabelStyleHaloWidth();
        if (v == null && parent() != null) {
            v = parent().getLabelStyleHaloWidth();
        }
        return v;
    }

    @Override
    public MPLabelPosition getLabelStylePosition() {
        MPLabelPosition v = rule.getLabelStylePosition();
        if (v == null && parent() != null) {
            v = parent().getLabelStylePosition();
        }
        return v;
    }

    @Override
    public String getLabelStyleTextColor() {
        String v = rule.getLabelStyleTextColor();
        if (v == null && parent() != null) {
            v = parent().getLabelStyleTextColor();
        }
        return v;
    }

    @Override
    public Float getLabelStyleTextOpacity() {
        Float v = rule.getLabelStyleTextOpacity();
        if (v == null && parent() != null) {
            v = parent().getLabelStyleTextOpacity();
        }
        return v;
    }

    @Override
    public Integer getLabelStyleTextSize() {
        Integer v = rule.getLabelStyleTextSize();
        if (v == null && parent() != null) {
            v = parent().getLabelStyleTextSize();
        }
        return v;
    }

    @Override
    public MPLabelType getLabelType() {
        MPLabelType v = rule.getLabelType();
        if (v == null && parent() != null) {
            v = parent().getLabelType();
        }
        return v;
    }

    /**
     * isLabelVisibleAt falls back from these label ends to the rule's zoom ends, one end at a
     * time.
     */
    @Override
    public Float getLabelZoomFrom() {
        Float v = rule.getLabelZoomFrom();
        if (v == null && parent() != null) {
            v = parent().getLabelZoomFrom();
        }
        return v;
    }

    @Override
    public Float getLabelZoomTo() {
        Float v = rule.getLabelZoomTo();
        if (v == null && parent() != null) {
            v = parent().getLabelZoomTo();
        }
        return v;
    }

    @Override
    public Double getModel2DBearing() {
        Double v = rule.getModel2DBearing();
        if (v == null && parent() != null) {
            v = parent().getModel2DBearing();
        }
        return v;
    }

    @Override
    public Double getModel2DHeightMeters() {
        Double v = rule.getModel2DHeightMeters();
        if (v == null && parent() != null) {
            v = parent().getModel2DHeightMeters();
        }
        return v;
    }

    @Override
    public String getModel2DModel() {
        String v = rule.getModel2DModel();
        if (v == null && parent() != null) {
            v = parent().getModel2DModel();
        }
        return v;
    }

    @Override
    public Double getModel2DWidthMeters() {
        Double v = rule.getModel2DWidthMeters();
        if (v == null && parent() != null) {
            v = parent().getModel2DWidthMeters();
        }
        return v;
    }

    @Override
    public Float getModel2DZoomFrom() {
        Float v = rule.getModel2DZoomFrom();
        if (v == null && parent() != null) {
            v = parent().getModel2DZoomFrom();
        }
        return v;
    }

    @Override
    public Float getModel2DZoomTo() {
        Float v = rule.getModel2DZoomTo();
        if (v == null && parent() != null) {
            v = parent().getModel2DZoomTo();
        }
        return v;
    }

    @Override
    public String getModel3DModel() {
        String v = rule.getModel3DModel();
        if (v == null && parent() != null) {
            v = parent().getModel3DModel();
        }
        return v;
    }

    @Override
    public Float getModel3DRotationX() {
        Float v = rule.getModel3DRotationX();
        if (v == null && parent() != null) {
            v = parent().getModel3DRotationX();
        }
        return v;
    }

    @Override
    public Float getModel3DRotationY() {
        Float v = rule.getModel3DRotationY();
        if (v == null && parent() != null) {
            v = parent().getModel3DRotationY();
        }
        return v;
    }

    @Override
    public Float getModel3DRotationZ() {
        Float v = rule.getModel3DRotationZ();
        if (v == null && parent() != null) {
            v = parent().getModel3DRotationZ();
        }
        return v;
    }

    @Override
    public Float getModel3DScale() {
        Float v = rule.getModel3DScale();
        if (v == null && parent() != null) {
            v = parent().getModel3DScale();
        }
        return v;
    }

    @Override
    public Float getModel3DZoomFrom() {
        Float v = rule.getModel3DZoomFrom();
        if (v == null && parent() != null) {
            v = parent().getModel3DZoomFrom();
        }
        return v;
    }

    @Override
    public Float getModel3DZoomTo() {
        Float v = rule.getModel3DZoomTo();
        if (v == null && parent() != null) {
            v = parent().getModel3DZoomTo();
        }
        return v;
    }

    @Override
    public String getPolygonFillColor() {
        String v = rule.getPolygonFillColor();
        if (v == null && parent() != null) {
            v = parent().getPolygonFillColor();
        }
        return v;
    }

    @Override
    public Float getPolygonFillOpacity() {
        Float v = rule.getPolygonFillOpacity();
        if (v == null && parent() != null) {
            v = parent().getPolygonFillOpacity();
        }
        return v;
    }

    @Override
    public Float getPolygonLightnessFactor() {
        Float v = rule.getPolygonLightnessFactor();
        if (v == null && parent() != null) {
            v = parent().getPolygonLightnessFactor();
        }
        return v;
    }

    @Override
    public String getPolygonStrokeColor() {
        String v = rule.getPolygonStrokeColor();
        if (v == null && parent() != null) {
            v = parent().getPolygonStrokeColor();
        }
        return v;
    }

    @Override
    public Float getPolygonStrokeOpacity() {
        Float v = rule.getPolygonStrokeOpacity();
        if (v == null && parent() != null) {
            v = parent().getPolygonStrokeOpacity();
        }
        return v;
    }

    @Override
    public Float getPolygonStrokeWidth() {
        Float v = rule.getPolygonStrokeWidth();
        if (v == null && parent() != null) {
            v = parent().getPolygonStrokeWidth();
        }
        return v;
    }

    @Override
    public Float getPolygonZoomFrom() {
        Float v = rule.getPolygonZoomFrom();
        if (v == null && parent() != null) {
            v = parent().getPolygonZoomFrom();
        }
        return v;
    }

    @Override
    public Float getPolygonZoomTo() {
        Float v = rule.getPolygonZoomTo();
        if (v == null && parent() != null) {
            v = parent().getPolygonZoomTo();
        }
        return v;
    }

    @Override
    public String getWallColor() {
        String v = rule.getWallColor();
        if (v == null && parent() != null) {
            v = parent().getWallColor();
        }
        return v;
    }

    @Override
    public Float getWallHeight() {
        Float v = rule.getWallHeight();
        if (v == null && parent() != null) {
            v = parent().getWallHeight();
        }
        return v;
    }

    @Override
    public Float getWallLightnessFactor() {
        Float v = rule.getWallLightnessFactor();
        if (v == null && parent() != null) {
            v = parent().getWallLightnessFactor();
        }
        return v;
    }

    @Override
    public Float getWallZoomFrom() {
        Float v = rule.getWallZoomFrom();
        if (v == null && parent() != null) {
            v = parent().getWallZoomFrom();
        }
        return v;
    }

    @Override
    public Float getWallZoomTo() {
        Float v = rule.getWallZoomTo();
        if (v == null && parent() != null) {
            v = parent().getWallZoomTo();
        }
        return v;
    }

    @Override
    public Float getZoomFrom() {
        Float v = rule.getZoomFrom();
        if (v == null && parent() != null) {
            v = parent().getZoomFrom();
        }
        return v;
    }

    @Override
    public Float getZoomTo() {
        Float v = rule.getZoomTo();
        if (v == null && parent() != null) {
            v = parent().getZoomTo();
        }
        return v;
    }

    @Override
    public Boolean isBadgeVisible() {
        Boolean v = rule.isBadgeVisible();
        if (v == null && parent() != null) {
            v = parent().isBadgeVisible();
        }
        return v;
    }

    @Override
    public Boolean isExtrusionVisible() {
        Boolean v = rule.isExtrusionVisible();
        if (v == null && parent() != null) {
            v = parent().isExtrusionVisible();
        }
        return v;
    }

    @Override
    public Boolean isIconVisible() {
        Boolean v = rule.isIconVisible();
        if (v == null && parent() != null) {
            v = parent().isIconVisible();
        }
        return v;
    }

    @Override
    public Boolean isLabelVisible() {
        Boolean v = rule.isLabelVisible();
        if (v == null && parent() != null) {
            v = parent().isLabelVisible();
        }
        return v;
    }

    @Override
    public Boolean isModel2DVisible() {
        Boolean v = rule.isModel2DVisible();
        if (v == null && parent() != null) {
            v = parent().isModel2DVisible();
        }
        return v;
    }

    @Override
    public Boolean isModel3DVisible() {
        Boolean v = rule.isModel3DVisible();
        if (v == null && parent() != null) {
            v = parent().isModel3DVisible();
        }
        return v;
    }

    @Override
    public Boolean isPolygonVisible() {
        Boolean v = rule.isPolygonVisible();
        if (v == null && parent() != null) {
            v = parent().isPolygonVisible();
        }
        return v;
    }

    /**
     * Not inherited: validity belongs to the wrapped rule alone.
     */
    @Override
    public boolean isValid() {
        return rule.isValid();
    }

    /**
     * Null when no rule in the chain sets it; the zoom checks below treat null as hidden.
     */
    @Override
    public Boolean isVisible() {
        Boolean v = rule.isVisible();
        if (v == null && parent() != null) {
            v = parent().isVisible();
        }
        return v;
    }

    @Override
    public Boolean isWallVisible() {
        Boolean v = rule.isWallVisible();
        if (v == null && parent() != null) {
            v = parent().isWallVisible();
        }
        return v;
    }

    /** The icon's width in pixels, or null without an icon size. */
    public Integer getIconWidth() {
        MPIconSize size = getIconSize();
        return size != null ? size.getWidth() : null;
    }

    /**
     * Uses the resolved size, so a height set only on a parent is returned; null when no rule in
     * the chain sets a size.
     */
    public Integer getIconHeight() {
        MPIconSize size = getIconSize();
        return size != null ? size.getHeight() : null;
    }

    /**
     * Whether the zoom lies in [from, to]; an unset end does not limit it.
     */
    private static boolean inRange(Float from, Float to, float zoom) {
        // Both ends are inclusive. Example: from 16 and to 20 accept 16, 18 and 20, but not 15.5
        // or 21. From 16 with to unset accepts any zoom from 16 up.
        return (from == null || zoom >= from) && (to == null || zoom <= to);
    }

    /**
     * Whether the location is shown at all at this zoom: visible and within the rule's zoom range.
     * Every part below also needs this.
     */
    public boolean isVisibleAt(float zoom) {
        // Boolean.TRUE.equals treats an unset visibility as false, so a chain that never sets it
        // hides the location at every zoom.
        return Boolean.TRUE.equals(isVisible()) && inRange(getZoomFrom(), getZoomTo(), zoom);
    }

    public boolean isIconVisibleAt(float zoom) {
        return isVisibleAt(zoom) && Boolean.TRUE.equals(isIconVisible());
    }

    public boolean isMarkerVisibleAt(float zoom) {
        // The icon flag is not checked against a zoom range of its own, while the label is.
        // Because isVisibleAt comes first, a label range reaching past the rule's range cannot
        // show the marker. Example: rule zoom 17 to 22, label zoom 15 to 18, zoom 16:
        // isLabelVisibleAt is true, but the marker is hidden.
        return isVisibleAt(zoom) && (Boolean.TRUE.equals(isIconVisible()) || isLabelVisibleAt(zoom));
    }

    public boolean isMarkerClickableAt(float zoom) {
        // Clickable exactly when the marker is visible.
        return isMarkerVisibleAt(zoom);
    }

    /**
     * The label keeps to its own zoom range where the rule sets one, else to the rule's.
     */
    public boolean isLabelVisibleAt(float zoom) {
        // Each end falls back on its own. Example: label from set to 18, label to unset, rule zoom
        // 15 to 21: the label shows from 18 to 21.
        Float from = getLabelZoomFrom() != null ? getLabelZoomFrom() : getZoomFrom();
        Float to = getLabelZoomTo() != null ? getLabelZoomTo() : getZoomTo();
        return Boolean.TRUE.equals(isVisible()) && Boolean.TRUE.equals(isLabelVisible()) && inRange(from, to, zoom);
    }

    public boolean isPolygonVisibleAt(float zoom) {
        // The polygon's range does not fall back to the rule's zoom range: an unset polygon end is
        // open, and the rule's own zoom range is not checked here.
        return Boolean.TRUE.equals(isVisible()) && Boolean.TRUE.equals(isPolygonVisible()) && inRange(getPolygonZoomFrom(), getPolygonZoomTo(), zoom);
    }

    /**
     * A building outline is the outline rule's polygon.
     */
    public boolean isOutlineVisibleAt(float zoom) {
        return isPolygonVisibleAt(zoom);
    }

    public boolean isWallVisibleAt(float zoom) {
        // Same shape as the polygon check: only the wall's own range limits it.
        return Boolean.TRUE.equals(isVisible()) && Boolean.TRUE.equals(isWallVisible()) && inRange(getWallZoomFrom(), getWallZoomTo(), zoom);
    }

    public boolean isWallClickableAt(float zoom) {
        return isWallVisibleAt(zoom);
    }

    public boolean isExtrusionVisibleAt(float zoom) {
        // Same shape again, with the extrusion's own zoom range.
        return Boolean.TRUE.equals(isVisible()) && Boolean.TRUE.equals(isExtrusionVisible()) && inRange(getExtrusionZoomFrom(), getExtrusionZoomTo(), zoom);
    }

    public boolean isExtrusionClickableAt(float zoom) {
        return isExtrusionVisibleAt(zoom);
    }

    public boolean isModel2DVisibleAt(float zoom) {
        // The 2D and 3D model checks follow the polygon pattern, each with its own zoom range.
        return Boolean.TRUE.equals(isVisible()) && Boolean.TRUE.equals(isModel2DVisible()) && inRange(getModel2DZoomFrom(), getModel2DZoomTo(), zoom);
    }

    public boolean isModel3DVisibleAt(float zoom) {
        return Boolean.TRUE.equals(isVisible()) && Boolean.TRUE.equals(isModel3DVisible()) && inRange(getModel3DZoomFrom(), getModel3DZoomTo(), zoom);
    }

    /**
     * The 2D model's image id is its URL; empty when the rule has no 2D model.
     */
    public String getModel2DImageId() {
        String model = getModel2DModel();
        return model != null ? model : "";
    }

    /**
     * The 3D model's id is its URL; empty when the rule has no 3D model.
     */
    public String getModel3DId() {
        String model = getModel3DModel();
        return model != null ? model : "";
    }

    /**
     * The graphic label's image id is the URL of its background image; labels of another type have none.
     */
    public String getLabelGraphicImageId() {
        // Both the label type and the graphic are resolved through the chain. A child of a
        // graphic-label parent gets the parent's graphic unless it sets another label type, in
        // which case the result is null.
        MPLabelGraphic graphic = getLabelType() == MPLabelType.GRAPHIC ? getLabelStyleGraphic() : null;
        return graphic != null ? graphic.getBackgroundImage() : null;
    }

    /**
     * An icon given as a URL, drawable or bitmap, optionally tinted.
     */
    static class IconSpec {
        /**
         * Each constructor fills one of the four sources and leaves the other three null; tint is
         * 0 for the URL and bitmap forms.
         */
        final String url;
        final Drawable drawable;
        /**
         * Boxed so that null marks a spec with no resource id.
         */
        final Integer resourceId;
        final Bitmap bitmap;
        final int tint;

        IconSpec(String url) {
            this(url, null, null, null, 0);
        }

        IconSpec(Drawable drawable, int tint) {
            this(null, drawable, null, null, tint);
        }

        IconSpec(int resourceId, int tint) {
            this(null, null, resourceId, null, tint);
        }

        IconSpec(Bitmap bitmap) {
            this(null, null, null, bitmap, 0);
        }

        private IconSpec(String url, Drawable drawable, Integer resourceId, Bitmap bitmap, int tint) {
            this.url = url;
            this.drawable = drawable;
            this.resourceId = resourceId;
            this.bitmap = bitmap;
            this.tint = tint;
        }
    }
}
