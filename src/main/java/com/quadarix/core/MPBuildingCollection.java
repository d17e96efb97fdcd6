/*
 * Holds the solution's buildings, with null turned into an empty list, and looks them up by
 * scanning that list. isEqualTo checks a newer collection against this one and, as a side effect,
 * writes a change type on each of the newer collection's buildings.
 * getBuildingClosestToCameraTarget picks a building for a map position.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPLatLngBounds;

import com.quadarix.core.models.MPLatLng;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The solution's buildings.
 */
public class MPBuildingCollection {
    final List<MPBuilding> buildings;

    MPBuildingCollection(List<MPBuilding> buildings) {
        this.buildings = buildings != null ? buildings : new ArrayList<>();
    }

    public List<MPBuilding> getBuildings() {
        return buildings;
    }

    List<MPBuilding> getBuildingList() {
        return buildings;
    }

    @Nullable
    public MPBuilding getBuilding(String id) {
        for (MPBuilding b : buildings) {
            // Case-sensitive match on id. A null id argument never matches, so the result is null.
            if (b.getId() != null && b.getId().equals(id)) return b;
        }
        return null;
    }

    @Nullable
    public MPBuilding getBuildingByAdminId(String adminId) {
        for (MPBuilding b : buildings) {
            // Unlike getBuilding, the administrative id is matched ignoring case.
            if (b.getAdministrativeId() != null && b.getAdministrativeId().equalsIgnoreCase(adminId)) return b;
        }
        return null;
    }

    public int size() {
        return buildings.size();
    }

    /**
     * As MPVenueCollection.isSameAs, for buildings.
     */
    boolean isEqualTo(MPBuildingCollection other) {
        // No early exit, so every building of the other collection gets marked. For example, with
        // this holding A and B and the other holding an unchanged A and a new C: sizes match (2
        // and 2), A gets 0, C gets 1, and the result is false.
        boolean same = other.buildings.size() == buildings.size();
        for (MPBuilding b : other.buildings) {
            MPBuilding mine = getBuilding(b.getId());
            b.dataChangeType = mine == null ? 1 : (mine.isSameAs(b) ? 0 : 2);
            same &= b.dataChangeType == 0;
        }
        return same;
    }

    void clearDataChanges() {
        for (MPBuilding b : buildings) b.dataChangeType = 0;
    }

    /**
     * The buildings whose outline's bounds overlap the given bounds.
     */
    public List<MPBuilding> getBuildingsInBounds(MPLatLngBounds bounds) {
        List<MPBuilding> result = new ArrayList<>();
        for (MPBuilding item : buildings) {
            // Buildings without an outline are skipped.
            if (item.getBounds() != null && item.getBounds().intersects(bounds)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The first of the candidates whose outline holds the target; else the one whose anchor is
     * nearest to it.
     */
    static MPBuilding getBuildingClosestToCameraTarget(MPLatLng target, List<MPBuilding> candidates) {
        MPBuilding closest = null;
        double best = Double.MAX_VALUE;
        for (MPBuilding item : candidates) {
            // A candidate whose outline holds the target wins at once, even if an earlier anchor
            // was nearer. Ties in distance keep the earlier building.
            if (item.getGeometry() != null && item.getGeometry().isInside(target)) {
                return item;
            }
            if (item.getPosition() != null) {
                double d = GeoMath.distanceMeters(target, item.getPosition().getLatLng());
                if (d < best) {
                    best = d;
                    closest = item;
                }
            }
        }
        // Null when no candidate contains the target and none has a position.
        return closest;
    }
}
