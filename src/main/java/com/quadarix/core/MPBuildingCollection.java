package com.quadarix.core;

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
            if (b.getId() != null && b.getId().equals(id)) return b;
        }
        return null;
    }

    @Nullable
    public MPBuilding getBuildingByAdminId(String adminId) {
        for (MPBuilding b : buildings) {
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
}
