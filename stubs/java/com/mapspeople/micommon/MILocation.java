/*
 * Stand-in for the native micommon location index (com.mapspeople.micommon), which is not served:
 * a plain Java replacement written from the SDK callers (LocationIndex, MPLocation, FloatRangeHolder).
 */
package com.mapspeople.micommon;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * A location as the index sees it. It is known by its order (the SDK's numeric id); two
 * MILocations with the same order are the same location.
 */
public class MILocation {
    public final int order;
    public final int inheritedOrder;
    public final ArrayList<String> aliases;
    /** Ids of the groups (categories, venues, buildings) the location belongs to. */
    public final ArrayList<Integer> categories;
    public final EnumSet<MILocationStatus> status;
    public final MIBaseType baseType;
    public final ArrayList<MITextProperty> textProperties;
    public final MIGeometry geometry;
    public final float floor;
    public final int type;
    public final int rank;
    public final boolean hasBuildingName;

    public MILocation(int order, int inheritedOrder, ArrayList<String> aliases, ArrayList<Integer> categories,
                      EnumSet<MILocationStatus> status, MIBaseType baseType, ArrayList<MITextProperty> textProperties,
                      MIGeometry geometry, float floor, int type, int rank, boolean hasBuildingName) {
        this.order = order;
        this.inheritedOrder = inheritedOrder;
        this.aliases = aliases != null ? aliases : new ArrayList<>(0);
        this.categories = categories != null ? categories : new ArrayList<>(0);
        this.status = status;
        this.baseType = baseType;
        this.textProperties = textProperties != null ? textProperties : new ArrayList<>(0);
        this.geometry = geometry;
        this.floor = floor;
        this.type = type;
        this.rank = rank;
        this.hasBuildingName = hasBuildingName;
    }

    /** The value of the first text property with this key, case-insensitive; null if none. */
    String text(String key) {
        for (MITextProperty p : textProperties) {
            if (p.key != null && p.key.equalsIgnoreCase(key)) {
                return p.value;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MILocation && ((MILocation) o).order == order;
    }

    @Override
    public int hashCode() {
        return order;
    }
}
