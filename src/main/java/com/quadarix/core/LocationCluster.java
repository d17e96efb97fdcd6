/*
 * Groups map locations into one cluster whose center is the plain average of their coordinates and
 * whose key is built from their sorted order values. Each update recomputes the center and key and
 * drops the cached representative. The representative is a synthetic location at the center that
 * stands in for the cluster when a view maker is created. Key building also sorts the member list
 * by order, and getLocations returns that live list.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

final class LocationCluster {

    /**
     * Owned by the cluster; updateLocations changes and reorders it.
     */
    private final List<MPLocation> locations;
    private MPLatLng center;
    private final MPClusterIconAdapter iconAdapter;
    private String clusterKey;
    private MPLocation representative;

    /**
     * Adds the other cluster's locations while leaving the other cluster as it is.
     */
    void merge(LocationCluster other) {
        if (other != null) {
            updateLocations(other.getLocations());
        }
    }

    String getClusterKey() {
        return clusterKey;
    }

    private MPLatLng computeCenter(List locations) {
        // An empty list gives a null center rather than averageLatLng's (0,0).
        if (locations.size() == 0) {
            return null;
        }

        return averageLatLng(locations);
    }

    void updateLocations(List newLocations) {
        // Removing before adding stops a location that is already present from being listed twice.
        locations.removeAll(newLocations);

        locations.addAll(newLocations);
        center = computeCenter(locations);
        clusterKey = buildClusterKey();
        // The cached representative depends on the old center and key, so it is cleared and
        // rebuilt lazily.
        representative = null;

        // Every member is marked visible on each update.
        for (Object locationObj : locations) {
            MPLocation location = (MPLocation) locationObj;
            location.visible = true;
        }
    }

    MPLatLngBounds getBounds() {
        MPLatLngBounds.Builder builder = new MPLatLngBounds.Builder();

        for (MPLocation location : (List<MPLocation>) getLocations()) {
            builder.include(location.getPoint().getLatLng());
        }

        return builder.build();
    }

    /**
     * Takes the arithmetic mean of lat and lng, so (10,20) and (12,24) give (11,22).
     */
    private MPLatLng averageLatLng(List locations) {
        if (locations.size() == 0) {
            return new MPLatLng(0.0d, 0.0d);
        }

        double latSum = 0;
        double lngSum = 0;

        for (Object locationObj : locations) {
            MPLocation location = (MPLocation) locationObj;
            latSum += location.getPosition().getLat();
            lngSum += location.getPosition().getLng();
        }

        int locationCount = locations.size();
        return new MPLatLng(latSum / locationCount, lngSum / locationCount);
    }

    /**
     * Returns null for an empty cluster. With an icon adapter the adapter supplies the image; the
     * location count is passed for the badge drawn when there is no image. zOrder is the current zoom.
     */
    MPViewMaker createViewMaker(MPIProjection projection, MPDisplayRule displayRule) {
        if (locations.isEmpty()) {
            return null;
        }

        float heading = 0f;
        float zOrder = projection.getZoom();
        //for the location we will use the centroid representative location
        this.representative = getRepresentative();
        MPLocation location = this.representative;

        if (iconAdapter != null) {
            return new MPClusterViewMaker(location, displayRule, zOrder, heading, null, null, iconAdapter.getImage(locations), locations.size());
        }

        return new MPClusterViewMaker(location, displayRule, zOrder, heading, null, null, null, locations.size());
    }

    private String buildClusterKey() {
        // Sorting by order makes the key independent of insertion order and leaves the shared list
        // sorted.
        Collections.sort(locations, (Comparator<MPLocation>) (l1, l2) -> compareLocations(l1, l2));

        StringBuilder builder = new StringBuilder();
        builder.append(LocationCluster.class.getSimpleName());
        builder.append("-");

        for (Object locationObj : locations) {
            MPLocation l = (MPLocation) locationObj;
            // Orders are appended in sequence, so orders 3 and 7 give "LocationCluster-37".
            builder.append(l.getOrder());
        }

        return builder.toString();
    }

    private static int compareLocations(MPLocation l1, MPLocation l2) {
        return Integer.compare(l1.getOrder(), l2.getOrder());
    }

    /**
     * Because this is true, the constructor's precondition (more than one location, no nulls) is
     * not enforced.
     */
    private static final boolean assertionsOff = true;

    LocationCluster(List locations, MPClusterIconAdapter iconAdapter) {
        if (!assertionsOff && (locations.size() <= 1 || locations.contains(null))) {
            throw new AssertionError();
        }

        // Starts empty so that updateLocations runs the same dedupe, center, key and visibility
        // steps as later updates.
        this.locations = new ArrayList();
        this.iconAdapter = iconAdapter;
        updateLocations(locations);
    }

    MPLatLng getCenter() {
        return center;
    }

    List<MPLocation> getLocations() {
        return locations;
    }

    MPLocation getRepresentative() {
        // Built lazily and cached until the next updateLocations.
        if (this.representative == null) {
            // Floor and type come from the first location, which after sorting is the one with the
            // lowest order.
            int floorIndex = locations.get(0) != null ? ((MPLocation) locations.get(0)).getFloorIndex() : 0;
            // The cluster key serves as the identifier, so the representative follows the current
            // members.
            this.representative = (MPLocation) (new MPLocation.Builder(clusterKey)
                    .setFloorIndex(floorIndex)
                    .setPosition(new MPPoint(getCenter().getLat(), getCenter().getLng(), floorIndex))
                    .build());

            // Gets a random order value from a UUID hash. It is marked excluded, with kind
            // "cluster" and the first member's type, or "clusterWithNoType" when that member is
            // null.
            this.representative.setOrder(UUID.randomUUID().hashCode());
            this.representative.excluded = true;

            this.representative.getProperties().kind = "cluster";
            this.representative.getProperties().type = locations.get(0) != null ? ((MPLocation) locations.get(0)).getType() : "clusterWithNoType";

        }

        return this.representative;
    }
}
