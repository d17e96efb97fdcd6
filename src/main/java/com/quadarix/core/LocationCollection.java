/*
 * Tracks how a set of locations changes between updates. After each update the added list holds
 * locations new in that update, the updated list holds existing objects refreshed in place, and
 * the deleted list holds ids that vanished. A map from id to the current object is rebuilt at the
 * end of construction and of each update, and the next update compares against it. The constructor
 * treats the whole initial list as added.
 */
package com.quadarix.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class LocationCollection {
    private List<MPLocation> addedLocations = new ArrayList();
    private final List<MPLocation> updatedLocations = new ArrayList();
    private final List<String> deletedLocations = new ArrayList();
    /**
     * Holds the added and updated objects of the last pass. mergeLocations and collectDeletedIds
     * read it before rebuildIdMap replaces it.
     */
    private final HashMap<String, MPLocation> locationsIdMap = new HashMap();

    private void setAddedLocations(List<MPLocation> locations) {
        // Keeps the caller's list itself, so the clear() at the start of update empties that list
        // too.
        addedLocations = locations;
    }

    private void rebuildIdMap() {
        locationsIdMap.clear();

        for (final MPLocation addedLocation : addedLocations) {
            locationsIdMap.put(addedLocation.getLocationId(), addedLocation);
        }

        for (final MPLocation updatedLocation : updatedLocations) {
            locationsIdMap.put(updatedLocation.getLocationId(), updatedLocation);
        }
    }

    List<MPLocation> getAddedLocations() {
        return addedLocations;
    }

    List<MPLocation> getUpdatedLocations() {
        return updatedLocations;
    }

    private void initializeLocations(List<MPLocation> incomingLocations) {
        for (final MPLocation location : incomingLocations) {
            location.initialize();
        }
    }

    private void collectDeletedIds(List<MPLocation> incomingLocations) {
        for (final MPLocation location : locationsIdMap.values()) {
            // A known location counts as deleted when neither the incoming list nor this pass's
            // added list contains it. Both checks go through MPLocation.equals.
            if (!incomingLocations.contains(location)) {
                if (!addedLocations.contains(location)) {
                    deletedLocations.add(location.getLocationId());
                }
            }
        }
    }

    List<String> getDeletedLocations() {
        return deletedLocations;
    }

    private void mergeLocations(List<MPLocation> incomingLocations) {
        for (final MPLocation incoming : incomingLocations) {
            final MPLocation existing = locationsIdMap.get(incoming.getLocationId());

            if (existing != null) {
                // The existing object is refreshed in place, so anyone holding it keeps a valid
                // reference; the incoming object is discarded.
                existing.copyFrom(incoming);
                updatedLocations.add(existing);
            } else {
                addedLocations.add(incoming);
            }
        }
    }

    LocationCollection(List<MPLocation> initialLocations) {
        initializeLocations(initialLocations);
        setAddedLocations(initialLocations);
        rebuildIdMap();
    }

    void update(List<MPLocation> incomingLocations) {
        // Order matters: merging and the deletion check both read the previous map, and only
        // afterwards does rebuildIdMap drop vanished ids from it.
        addedLocations.clear();
        deletedLocations.clear();
        updatedLocations.clear();

        initializeLocations(incomingLocations);
        mergeLocations(incomingLocations);
        collectDeletedIds(incomingLocations);
        rebuildIdMap();
    }

    @Override
    public String toString() {
        return "LocationCollection{mAddedLocations=" + addedLocations + ", mUpdatedLocations="
                + updatedLocations + ", mDeletedLocations=" + deletedLocations
                + ", mLocationsIdMap=" + locationsIdMap + '}';
    }
}
