/*
 * Indexes derived geometries by their id so callers can test for one and fetch it by id. Several
 * maps, such as those of one floor's tiles, are combined by merge. It skips null maps and copies
 * every remaining map's entries into one new map under the given identifier. Where two maps hold
 * the same id, the map later in the list wins.
 */
package com.quadarix.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class GeometryMap {
    private final String identifier;
    private final HashMap geometries;

    GeometryMap(List<MPDerivedGeometry> geometry, String identifier) {
        this.identifier = identifier;
        geometries = new HashMap();

        if (geometry != null) {
            for (final MPDerivedGeometry derivedGeometry : geometry) {
                // If the list holds the same id twice, the geometry that comes last replaces the
                // earlier one.
                geometries.put(derivedGeometry.id, derivedGeometry);
            }
        }
    }

    boolean hasGeometry(String aId) {
        return geometries.containsKey(aId);
    }

    static GeometryMap merge(List<GeometryMap> tileGeometry, String floorId) {
        final List<GeometryMap> nonNullGeometries = new ArrayList();

        for (final GeometryMap level : tileGeometry) {
            if (level != null) {
                nonNullGeometries.add(level);
            }
        }

        return new GeometryMap(nonNullGeometries, floorId, 0);
    }

    // The int parameter only tells this merging constructor apart from the geometry list one.
    GeometryMap(List<GeometryMap> levels, String identifier, int merged) {
        this.identifier = identifier;
        geometries = new HashMap();

        for (final GeometryMap level : levels) {
            // Each putAll overwrites ids already copied from earlier levels, which is why the last
            // level wins on duplicates.
            geometries.putAll(level.geometries);
        }
    }

    MPDerivedGeometry getGeometry(String aId) {
        return (MPDerivedGeometry) geometries.get(aId);
    }
}
