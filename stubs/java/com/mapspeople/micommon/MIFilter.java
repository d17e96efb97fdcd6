/*
 * Stand-in for the native micommon location index (com.mapspeople.micommon), which is not served:
 * a plain Java replacement written from the SDK callers (LocationIndex, MPLocation, FloatRangeHolder).
 */
package com.mapspeople.micommon;

import java.util.ArrayList;

/**
 * Which locations to keep, and which slice of the ordered result to return. Null or empty lists
 * do not filter. categories are matched against the location's groups (group id, name or alias);
 * types against the "type" text; parents (venue or building) against the "venue" and "building"
 * texts or a group alias of them. take 0 returns all.
 */
public class MIFilter {
    public ArrayList<String> categories;
    public ArrayList<String> types;
    public ArrayList<String> parents;
    public MIFloatRange floorRange;
    public MICoordinateBounds bounds;
    public boolean ignoreSearchableStatus;
    public boolean ignoreActiveStatus;
    public int take;
    public int skip;

    public MIFilter() {
    }

    public MIFilter(ArrayList<String> categories, ArrayList<String> types, ArrayList<String> parents,
                    MIFloatRange floorRange, MICoordinateBounds bounds, boolean ignoreSearchableStatus,
                    boolean ignoreActiveStatus, int take, int skip) {
        this.categories = categories;
        this.types = types;
        this.parents = parents;
        this.floorRange = floorRange;
        this.bounds = bounds;
        this.ignoreSearchableStatus = ignoreSearchableStatus;
        this.ignoreActiveStatus = ignoreActiveStatus;
        this.take = take;
        this.skip = skip;
    }
}
