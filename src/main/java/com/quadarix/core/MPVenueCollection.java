package com.quadarix.core;

import com.quadarix.core.models.MPLatLngBounds;

import com.quadarix.core.models.MPLatLng;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The solution's venues.
 */
public class MPVenueCollection {
    private final List<MPVenue> venues;

    MPVenueCollection(List<MPVenue> venues) {
        this.venues = venues != null ? venues : new ArrayList<>();
    }

    public List<MPVenue> getVenues() {
        return venues;
    }

    List<MPVenue> getVenueList() {
        return venues;
    }

    @Nullable
    public MPVenue getVenue(String id) {
        for (MPVenue v : venues) {
            if (v.getId() != null && v.getId().equals(id)) return v;
        }
        return null;
    }

    /**
     * The venue whose route graph has the given id (ignoring case).
     */
    @Nullable
    MPVenue getVenueByGraphId(String graphId) {
        for (MPVenue v : venues) {
            if (v.getGraphId() != null && v.getGraphId().equalsIgnoreCase(graphId)) return v;
        }
        return null;
    }

    /**
     * The venue whose administrative id is the given name.
     */
    @Nullable
    public MPVenue getVenueByName(String name) {
        for (MPVenue v : venues) {
            if (v.getAdministrativeId() != null && v.getAdministrativeId().equalsIgnoreCase(name)) return v;
        }
        return null;
    }

    @Nullable
    public MPVenue getDefaultVenue() {
        return venues.isEmpty() ? null : venues.get(0);
    }

    public int size() {
        return venues.size();
    }

    /**
     * True when the other collection holds the same venues. Otherwise the other collection's
     * venues are marked: 0 when this collection holds them unchanged, 2 when it holds them changed,
     * 1 when they are new.
     */
    boolean isSameAs(MPVenueCollection other) {
        boolean same = other.venues.size() == venues.size();
        for (MPVenue v : other.venues) {
            MPVenue mine = getVenue(v.getId());
            v.dataChangeType = mine == null ? 1 : (mine.isSameAs(v) ? 0 : 2);
            same &= v.dataChangeType == 0;
        }
        return same;
    }

    void clearDataChanges() {
        for (MPVenue v : venues) v.dataChangeType = 0;
    }

    /**
     * The venues whose outline's bounds overlap the given bounds.
     */
    public List<MPVenue> getVenuesInBounds(MPLatLngBounds bounds) {
        List<MPVenue> result = new ArrayList<>();
        for (MPVenue item : venues) {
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
    static MPVenue getVenueClosestToCameraTarget(MPLatLng target, List<MPVenue> candidates) {
        MPVenue closest = null;
        double best = Double.MAX_VALUE;
        for (MPVenue item : candidates) {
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
        return closest;
    }
}
