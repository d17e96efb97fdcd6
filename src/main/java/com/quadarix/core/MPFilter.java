/*
 * Search criteria are set once through Builder and then only read. The search turns them into the
 * location index's filter with toMIFilter, and logs which of them were set with
 * getFiltersUsedString. The filter keeps the very lists the Builder was given. toMIFilter copies
 * types and parents into new lists, swaps category keys for index group ids from the category
 * collection that QuadaRix returns, turns a floor into a one-floor range and turns the map area
 * into a coordinate box.
 */
package com.quadarix.core;

import com.mapspeople.micommon.MICoordinate;
import com.mapspeople.micommon.MICoordinateBounds;
import com.mapspeople.micommon.MIFilter;
import com.mapspeople.micommon.MIFloatRange;
import com.quadarix.core.models.MPLatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Which locations a search keeps: categories, types, parents (venue or building), a floor
 * (Integer.MAX_VALUE, the SDK's "no floor", keeps every floor), a map
 * area, whether unsearchable or inactive locations count, and the slice to return (skip, take;
 * take 0 returns all).
 */
public class MPFilter {
    private final List<String> categories;
    private final List<String> types;
    private final List<String> parents;
    /**
     * Null when the Builder's setFloorIndex was never called; that setter takes an int, so any
     * call boxes a value here.
     */
    private final Integer floorIndex;
    private final MPMapExtend mapExtend;
    private final boolean ignoreLocationSearchableStatus;
    private final boolean ignoreLocationActiveStatus;
    private final int take;
    private final int skip;

    private MPFilter(Builder b) {
        categories = b.categories;
        types = b.types;
        parents = b.parents;
        floorIndex = b.floorIndex;
        mapExtend = b.mapExtend;
        ignoreLocationSearchableStatus = b.ignoreLocationSearchableStatus;
        ignoreLocationActiveStatus = b.ignoreLocationActiveStatus;
        take = b.take;
        skip = b.skip;
    }

    public List<String> getCategories() {
        return categories;
    }

    public List<String> getTypes() {
        return types;
    }

    public List<String> getParents() {
        return parents;
    }

    public Integer getFloorIndex() {
        return floorIndex;
    }

    public int getTake() {
        return take;
    }

    public int getSkip() {
        return skip;
    }

    /**
     * The names of the parameters set, comma separated, for the search event log.
     */
    String getFiltersUsedString() {
        // Names are added in the order the fields are checked, and an empty list counts as unset:
        // categories ["shop"], floor 0 and take 10 give "categories,floorIndex,take". The two
        // ignore flags are never named.
        List<String> used = new ArrayList<>(8);
        if (categories != null && !categories.isEmpty()) used.add("categories");
        if (types != null && !types.isEmpty()) used.add("types");
        if (parents != null && !parents.isEmpty()) used.add("parents");
        if (floorIndex != null) used.add("floorIndex");
        if (mapExtend != null) used.add("mapExtend");
        if (take > 0) used.add("take");
        if (skip > 0) used.add("skip");
        return String.join(",", used);
    }

    MIFilter toMIFilter() {
        // Stays null without a map area, so the index filter gets no bounding box.
        MICoordinateBounds bounds = null;
        if (mapExtend != null) {
            MPLatLngBounds b = mapExtend.toLatLngBounds();
            bounds = new MICoordinateBounds(new MICoordinate(b.southwest.latitude, b.southwest.longitude),
                    new MICoordinate(b.northeast.latitude, b.northeast.longitude));
        }
        // A floor of Integer.MAX_VALUE passes no range, so every floor is kept, while floor 2
        // becomes the range 2 to 2. A null list stays null, and an empty one is passed on empty.
        return new MIFilter(
                categories != null ? categoryGroups(categories) : null,
                types != null ? new ArrayList<>(types) : null,
                parents != null ? new ArrayList<>(parents) : null,
                floorIndex != null && floorIndex != Integer.MAX_VALUE ? new MIFloatRange(floorIndex, floorIndex) : null,
                bounds, ignoreLocationSearchableStatus, ignoreLocationActiveStatus, take, skip);
    }

    /**
     * A category key becomes the id of the index group LocationIndex registered for it; a name that
     * is no category's key is handed on as given.
     */
    private static ArrayList<String> categoryGroups(List<String> keys) {
        // May be null, in which case every key is passed on unchanged.
        MPCategoryCollection all = QuadaRix.getCategories();
        ArrayList<String> groups = new ArrayList<>(keys.size());
        for (String key : keys) {
            MPCategory category = all != null ? all.getCategory(key) : null;
            // Gives one entry per key in the same order, with duplicates kept: a key whose
            // category has groupId 7 becomes "7", and an unknown name stays as written.
            groups.add(category != null ? String.valueOf(category.groupId) : key);
        }
        return groups;
    }

    /**
     * Fields start null, zero or false, so a filter built from an untouched Builder sets no
     * criteria and returns every result.
     */
    public static class Builder {
        private List<String> categories;
        private List<String> types;
        private List<String> parents;
        private Integer floorIndex;
        private MPMapExtend mapExtend;
        private boolean ignoreLocationSearchableStatus;
        private boolean ignoreLocationActiveStatus;
        private int take;
        private int skip;

        public Builder setCategories(List<String> categories) {
            this.categories = categories;
            return this;
        }

        public Builder setTypes(List<String> types) {
            this.types = types;
            return this;
        }

        public Builder setParents(List<String> parents) {
            this.parents = parents;
            return this;
        }

        public Builder setFloorIndex(int floorIndex) {
            this.floorIndex = floorIndex;
            return this;
        }

        public Builder setMapExtend(MPMapExtend mapExtend) {
            this.mapExtend = mapExtend;
            return this;
        }

        public Builder setIgnoreLocationSearchableStatus(boolean ignore) {
            this.ignoreLocationSearchableStatus = ignore;
            return this;
        }

        public Builder setIgnoreLocationActiveStatus(boolean ignore) {
            this.ignoreLocationActiveStatus = ignore;
            return this;
        }

        public Builder setTake(int take) {
            this.take = take;
            return this;
        }

        public Builder setSkip(int skip) {
            this.skip = skip;
            return this;
        }

        /**
         * Reads the fields at call time, so the Builder can be changed and built again without
         * affecting filters already built, though they share any list set on them.
         */
        public MPFilter build() {
            return new MPFilter(this);
        }
    }
}
